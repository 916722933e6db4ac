/*
 * Routes share requests from the SDK event bus to WeChat and reports the outcomes back as result
 * events. One lazily created instance registers itself with SdkEventManager. When the game
 * activity is created, it builds a WxShare bound to that activity. Each later ShareEvent picks a
 * WeChat scene from its platform code and a message kind from its share type. WxShare and the
 * WeChat callback activity call back into shareSuccess and shareFailed, which post a
 * ShareResultEvent carrying the platform code.
 */
package com.garvobex.seasdk.share;

import android.util.Log;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;
import com.garvobex.seasdk.btcore.common.constant.StatusCode;
import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.ShareEvent;
import com.garvobex.seasdk.btcore.common.event.ShareResultEvent;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.seasdk.share.wx.WxShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享管理类
 *
 */

public class ShareManager {
    private static final String LOG_TAG = "BtsdkLog_share";

    /**
     * Replaced with a new instance on every onGameActivityCreate event; shareToWx uses whichever
     * instance was set last.
     */
    private WxShare mWxShare;

    private ShareManager() {
        SdkEventManager.register(this);
    }

    private static class SingletonHolder {
        private static final ShareManager sInstance = new ShareManager();
    }

    /**
     * The holder class loads only on the first call, so construction and bus registration happen
     * once, lazily, with class loading providing thread safety.
     */
    public static ShareManager getInstance() {
        return SingletonHolder.sInstance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(LifecycleEvent event) {
        LifecycleEventType lifecycleEventType = event.getLifecycleEventType();
        switch (lifecycleEventType) {
            case onGameActivityCreate:
                mWxShare = new WxShare();
                mWxShare.regToWx(event.getActivity());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onShareEvent(ShareEvent event) {
        Log.d(LOG_TAG, "onShareEvent : " + event.getShareObject());
        ShareObject shareObject = event.getShareObject();
        if (shareObject == null) {
            Log.e(LOG_TAG, "ShareObject为空");
        } else {
            // Platform 3 maps to the chat scene and 4 to Moments; any other code falls through
            // with no WeChat call and no result event.
            switch (event.getPlatform()) {
                case 3: // 微信会话
                    shareToWx(shareObject, SendMessageToWX.Req.WXSceneSession);
                    break;
                case 4: // 微信朋友圈
                    shareToWx(shareObject, SendMessageToWX.Req.WXSceneTimeline);
                    break;
            }
        }
    }


    private void shareToWx(ShareObject shareObject, int scene) {
        // Type 0 sends a web page, 1 sends the title as plain text, and 2 sends the image at
        // imgPath; any other type is reported as failed under the object's own platform code.
        switch (shareObject.getShareType()) {
            case 0: // 网页
                mWxShare.shareWeb(scene, shareObject.getShareUrl(), shareObject.getTitle(), shareObject.getDes(), shareObject.getImgPath());
                break;
            case 2: // 图片
                mWxShare.shareImg(scene, shareObject.getImgPath());
                break;
            case 1: // 文字
                mWxShare.shareText(scene, shareObject.getTitle());
                break;
            default:
                shareFailed(shareObject.getSharePlatform());
                break;
        }
    }

    public void shareFailed(int platform) {
        Log.d(LOG_TAG, "shareFailed : " + platform);
        SdkEventManager.postEvent(new ShareResultEvent.Builder()
                .platform(platform)
                .statusCode(StatusCode.SHARE_FAIL)
                .build());
    }

    public void shareSuccess(int platform) {
        Log.d(LOG_TAG, "shareSuccess : " + platform);
        SdkEventManager.postEvent(new ShareResultEvent.Builder()
                .platform(platform)
                .statusCode(StatusCode.SHARE_SUCCESS)
                .build());
    }
}
