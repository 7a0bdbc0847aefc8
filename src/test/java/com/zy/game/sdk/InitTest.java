package com.zy.game.sdk;

import com.zy.game.sdk.data.InitDataContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestBase {

    @Test
    public void initShowsTheSplashAndGives101() throws Exception {
        SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), initListener);
        assertTrue(latestDialog().isShowing());
        initListener.await(101);
        assertTrue(InitDataContainer.getInstance().isInitSuc());
        assertEquals(1, SdkManager.defaultSDK().getLiulianSdkSetting().getLockFloatingCannelStatus());
        assertEquals("[101]", initListener.codes.toString());
    }
}
