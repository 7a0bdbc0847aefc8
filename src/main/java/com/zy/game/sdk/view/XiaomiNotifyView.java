/*
 * Builds the content of a one-time device notice dialog shown during initialisation. Its close
 * button dismisses the notice and then calls InitView.close, which completes initialisation
 * whenever the notice was shown.
 */
package com.zy.game.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.widget.SdkDialog;

/**
 * 小米设备提示界面
 */

public class XiaomiNotifyView {
    private Context mContext;
    private SdkDialog dialog;
    // UI
    private View mainView;
    private ImageView iv_cancel;
    private InitView initView;

    /**
     * Constructor.
     * <p>
     * @param context           The context.
     * @param dialog            The dialog.
     * @param initView          The init view to close.
     */
    public XiaomiNotifyView(Context context, SdkDialog dialog, InitView initView) {
        this.mContext = context;
        this.dialog = dialog;
        this.initView = initView;
        initViews();
    }


    /**
     * initViews.
     */
    private void initViews() {
        mainView = View.inflate(mContext, UtilResources.getLayoutId("zy_xiaomi_notify"), null);

        iv_cancel = mainView.findViewById(UtilResources.getId("zy_notify_close"));

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dismissed first, then close starts the two-second delay before the
                // splash dialog goes and success is reported.
                dialog.dismiss();
                initView.close();
            }
        });

    }

    public View getMainView() {
        return mainView;
    }

}
