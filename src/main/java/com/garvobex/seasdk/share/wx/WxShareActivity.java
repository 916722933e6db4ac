/*
 * Receives WeChat's callback after a share. onCreate hands the launching intent to the WeChat SDK,
 * which calls onReq or onResp on this activity. onResp turns the response into a ShareManager
 * success or failure event and then closes the activity.
 */
package com.garvobex.seasdk.share.wx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.garvobex.seasdk.share.ShareHelper;
import com.garvobex.seasdk.share.ShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享的回调页面
 *
 */
public class WxShareActivity extends Activity implements IWXAPIEventHandler {
    private static final String LOG_TAG = "BtsdkLog_WxShare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, ShareHelper.getInstance().getWxAppId(this));
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(LOG_TAG, "getType = " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(LOG_TAG, "onReq getType = " + baseResp.getType());
        Log.d(LOG_TAG, "errCode = " + baseResp.errCode);
        Log.d(LOG_TAG, "errStr = " + baseResp.errStr);
        Log.d(LOG_TAG, "transaction = " + baseResp.transaction);

        // transaction 以场景开头：0-会话(平台3) 1-朋友圈(平台4)
        int platform = baseResp.transaction.contains("0") ? 3 : 4;
        // The platform above follows the transaction, e.g. "0img" gives 3 and "1webPage" gives 4;
        // success needs both a send-message response type and ERR_OK, so a cancel or any error
        // code counts as failure.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ShareManager.getInstance().shareSuccess(platform);
        } else {
            ShareManager.getInstance().shareFailed(platform);
        }
        // Closes this callback screen once the result event has been posted.
        finish();
    }
}
