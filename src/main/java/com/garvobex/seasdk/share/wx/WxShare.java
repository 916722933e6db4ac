/*
 * Builds WeChat share requests for text, images and web pages and hands them to the WeChat SDK.
 * regToWx must run first to create the IWXAPI. Each share method checks for that API, validates
 * its input, fills a WXMediaMessage and sends a SendMessageToWX.Req whose scene is the target and
 * whose transaction starts with that target. A validation failure becomes a ShareManager failure
 * for platform 3 or 4, while the outcome of a sent request arrives later through WxShareActivity.
 */
package com.garvobex.seasdk.share.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.garvobex.seasdk.share.ShareHelper;
import com.garvobex.seasdk.share.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享工具类
 *
 */
public class WxShare {
    private static final String LOG_TAG = "BtsdkLog_WxShare";

    /**
     * Thumbnails are scaled to a fixed 150 x 150 pixels whatever the aspect ratio of the source.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Stays null when no app id is configured, which makes every share method fail at once.
     */
    private IWXAPI api;

    public void regToWx(final Activity activity) {
        final String appId = ShareHelper.getInstance().getWxAppId(activity);
        if (TextUtils.isEmpty(appId)) {
            Log.w(LOG_TAG, "没配微信app_id");
            return;
        }
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        // Each time WeChat broadcasts this refresh action, the receiver registers the same app id
        // again; the receiver is registered on the given activity's context.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * @param target 0 / 1
     * @param text   分享的文字
     */
    public void shareText(int target, String text) {
        if (api == null) {
            Log.w(LOG_TAG, "没注册到微信");
            shareFailed(target);
            return;
        }

        if (TextUtils.isEmpty(text)) {
            Log.w(LOG_TAG, "分享的文字为空");
            shareFailed(target);
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction begins with the scene digit, e.g. "0text" or "1text"; WxShareActivity
        // reads it back to choose platform 3 or 4.
        req.transaction = target + "text";
        req.message = msg;
        req.scene = target;// 目标 0-WX Com Ses(会话) 1-WX Com TIME(朋友圈)
        api.sendReq(req);
    }

    /**
     * 内部分享，缩略图默认为 所分享的图片
     *
     * @param target 0 / 1
     * @param imgUrl 图片路径
     */
    public void shareImg(int target, String imgUrl) {
        if (api == null) {
            Log.w(LOG_TAG, "没注册到微信");
            shareFailed(target);
            return;
        }
        // Only existence is checked here; a file that exists but can't be decoded is caught by the
        // null check after decodeFile.
        File file = new File(imgUrl);
        if (!file.exists()) {
            Log.e(LOG_TAG, "图片不存在");
            shareFailed(target);
            return;
        }

        WXImageObject imageObject = new WXImageObject();
        // The full image travels by path, while thumbData carries a separately scaled copy encoded
        // as PNG.
        imageObject.setImagePath(imgUrl);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap bmp = BitmapFactory.decodeFile(imgUrl);
        if (bmp == null) {
            Log.e(LOG_TAG, "图片无法读取");
            shareFailed(target);
            return;
        }
        // The decoded bitmap is stretched to the square thumbnail size, so a 1080 x 720 photo
        // becomes 150 x 150.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = target + "img";
        req.message = msg;
        req.scene = target;// 目标 0-WX Com Ses(会话) 1-WX Com TIME(朋友圈)
        api.sendReq(req);
    }

    /**
     * @param target    0 / 1
     * @param webpage   网页链接
     * @param title     显示标题
     * @param des       显示子标题
     * @param thumbpath 缩略图路径
     */
    public void shareWeb(int target, String webpage, String title, String des, String thumbpath) {
        if (api == null) {
            Log.w(LOG_TAG, "没注册到微信");
            shareFailed(target);
            return;
        }
        if (TextUtils.isEmpty(webpage)) {
            Log.w(LOG_TAG, "网页url为空");
            shareFailed(target);
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpage;
        // Title and description may be null or empty; only the URL is checked.
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = des;
        // The thumbnail is optional; with no path the message carries no thumbData, and a path that
        // can't be read fails the share.
        if (!TextUtils.isEmpty(thumbpath)) {
            Bitmap bmp = BitmapFactory.decodeFile(thumbpath);
            if (bmp == null) {
                Log.e(LOG_TAG, "缩略图无法读取");
                shareFailed(target);
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = target + "webPage";
        req.message = mediaMessage;
        req.scene = target;// 目标 0-WX Com Ses(会话) 1-WX Com TIME(朋友圈)
        api.sendReq(req);
    }

    /**
     * Targets other than the two scenes post no event at all.
     */
    private void shareFailed(int target) {
        // 场景 0/1 对应分享平台 3/4
        switch (target) {
            case SendMessageToWX.Req.WXSceneSession:
                ShareManager.getInstance().shareFailed(3);
                break;
            case SendMessageToWX.Req.WXSceneTimeline:
                ShareManager.getInstance().shareFailed(4);
                break;
        }
    }

    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; compression must finish before
        // recycle, because a recycled bitmap can no longer be compressed.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // The bytes are copied out before close, and closing a ByteArrayOutputStream has no
        // effect, so a close error cannot lose the result.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
