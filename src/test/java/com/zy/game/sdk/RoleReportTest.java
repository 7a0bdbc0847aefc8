/*
 * Checks two ways a game role is reported. ThirdPlatform.subData takes a JSON role and sends it to
 * the SDK server and to the channel platform; the results are read back through server.getRole and
 * the logs tagged TFSDK and ChannelPlatformSdk. SdkManager.reportGameRole takes a GameRoleInfo and
 * a listener; it answers refusals or failures with 222 or 232, and throws when an argument is
 * null.
 */
package com.zy.game.sdk;


import com.lormetra.platform.ThirdPlatform;
import com.zy.game.sdk.data.bean.GameRoleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.*;

public class RoleReportTest extends SdkTestBase {

    @Test
    public void subDataReportsTheRoleToServerAndPlatform() throws Exception {
        initSdk();
        String account = visitorLogin().getString("account");
        ThirdPlatform.getInstance().subData(role(3, "r3"));
        // The upload is asynchronous; the TFSDK success log marks its end.
        waitFor(() -> tfsdkLogs().contains("角色上传成功 :角色信息上报成功"));
        // JSON keys are mapped to server fields (CP_ServerID → serverId, roleID → roleId); the
        // TreeMap sorts keys so the string is stable.
        assertEquals("{roleId=r3, roleLevel=9, roleName=勇者, serverId=s1, serverName=一服}",
                new TreeMap<>(server.getRole(account)).toString());
        assertEquals("[r3]", committedRoles().toString());
        // 没有角色创建时间也照样上报
        JSONObject noTime = role(2, "r2");
        noTime.remove("roleCreateTime");
        ThirdPlatform.getInstance().subData(noTime);
        assertEquals("[r3, r2]", committedRoles().toString());
    }

    @Test
    public void subDataReportsOnlyForTypes2To4() throws Exception {
        initSdk();
        // Types 1 to 5 are sent, and only 2, 3 and 4 are committed.
        for (int type = 1; type <= 5; type++) {
            ThirdPlatform.getInstance().subData(role(type, "r" + type));
        }
        assertEquals("[r2, r3, r4]", committedRoles().toString());
    }

    @Test
    public void refusedOrFailedReportGives232() throws Exception {
        initSdk();
        // While logged out the refusal is 232 with a not-logged-in message; after server.stop the
        // failed request is also 232.
        assertEquals("用户未登录", report().await(232));
        server.stop();
        report().await(232);
    }

    @Test
    public void reportBeforeInitGives222AndNullsThrow() throws Exception {
        // Before init the 222 arrives synchronously.
        assertEquals("[222]", report().codes.toString());
        GameRoleInfo info = new GameRoleInfo();
        // A null listener and a null role info must each throw SDKCallbackListenerNullException;
        // fail() runs if neither throws.
        for (Object[] args : new Object[][] {{info, null}, {null, new Recorder()}}) {
            try {
                SdkManager.defaultSDK().reportGameRole(activity, (GameRoleInfo) args[0], (Recorder) args[1]);
                fail();
            } catch (SDKCallbackListenerNullException expected) {
            }
        }
    }

    private Recorder report() throws Exception {
        GameRoleInfo info = new GameRoleInfo();
        info.setRoleId("r1");
        Recorder recorder = new Recorder();
        SdkManager.defaultSDK().reportGameRole(activity, info, recorder);
        return recorder;
    }

    private static JSONObject role(int dataType, String roleId) throws Exception {
        return new JSONObject().put("dataType", dataType).put("CP_ServerID", "s1").put("CP_ServerName", "一服")
                .put("roleID", roleId).put("roleName", "勇者").put("roleLevel", "9").put("roleCreateTime", "1700000000");
    }

    private static List<String> tfsdkLogs() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TFSDK")) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /** Role ids the platform stand-in was handed. */
    private static List<String> committedRoles() {
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelPlatformSdk")) {
            if (item.msg.startsWith("commitGameRole roleId=")) {
                // Splitting on "=" or space turns "commitGameRole roleId=r3 …" into
                // ["commitGameRole", "roleId", "r3", …], so index 2 is the id.
                ids.add(item.msg.split("[= ]")[2]);
            }
        }
        return ids;
    }
}
