/*
 * Tests the share module through the SDK event bus. Each test launches the game and registers a
 * collector; a ShareEvent is posted, and the test either counts the requests logged by the WeChat
 * SDK or waits for a ShareResultEvent. A share handed on to WeChat gets no result until an answer
 * comes back, which answer drives by sending the SDK's response to the game package and building
 * the page from the intent that starts.
 */
package com.garvobex.seasdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garvobex.seasdk.btcore.common.constant.StatusCode;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.ShareEvent;
import com.garvobex.seasdk.btcore.common.event.ShareResultEvent;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.seasdk.share.wx.WxShare;
import com.garvobex.seasdk.share.wx.WxShareActivity;
import com.jalsania.Game;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /** Collects share results, as the game's SDK side does. */
    public static class Results {
        /**
         * A blocking queue lets share wait for a result posted from another thread.
         */
        final BlockingQueue<ShareResultEvent> events = new LinkedBlockingQueue<>();

        @Subscribe
        public void onResult(ShareResultEvent event) {
            events.add(event);
        }
    }

    private Activity game;
    private final Results results = new Results();

    @Before
    public void setUp() {
        game = Game.launch().get();
        SdkEventManager.register(results);
    }

    private ShareResultEvent share(int platform, ShareObject object) throws InterruptedException {
        SdkEventManager.postEvent(new ShareEvent(platform, object));
        // poll returns null when no result arrives within five seconds.
        return results.events.poll(5, TimeUnit.SECONDS);
    }

    private void assertFailed(int platform, ShareResultEvent result) {
        assertEquals(StatusCode.SHARE_FAIL, result.getStatusCode());
        assertEquals(platform, result.getPlatform());
    }

    private String image() throws Exception {
        File file = new File(game.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 300 by 200 PNG in the cache dir, so image and web-page shares have a file
            // they can read.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static long sendReqs() {
        // Counts lines starting with sendReq under the SDK's log tag; the log keeps growing
        // through a test, so callers compare counts before and after.
        return Game.logs("MicroMsg.SDK.WXApiImplV10").stream().filter(m -> m.startsWith("sendReq")).count();
    }

    /** Posts a share and waits for it to reach the WeChat SDK; one at a time, as a player shares. */
    private static void shareToWeChat(int platform, ShareObject object) throws InterruptedException {
        long before = sendReqs();
        SdkEventManager.postEvent(new ShareEvent(platform, object));
        // await runs the main looper in 10 ms steps, up to 1000 of them; the assert then requires
        // exactly one new request, so a share sent twice fails.
        Game.await(() -> sendReqs() > before);
        assertEquals(before + 1, sendReqs());
    }

    @Test
    public void textWebAndImageSharesAreHandedToWeChat() throws Exception {
        String image = image();
        // Type 1 text on platform 3, type 0 web page with a thumbnail on 4, then type 2 image on
        // 3.
        shareToWeChat(3, new ShareObject(1, 3, "hello", null, null, null));
        shareToWeChat(4, new ShareObject(0, 4, "page", "about", "http://localhost/", image));
        shareToWeChat(3, new ShareObject(2, 3, null, null, null, image));
        // Shares handed to the SDK post no result of their own.
        assertNull(results.events.poll());
    }

    @Test
    public void sharesThatCannotBeMadeFail() throws Exception {
        // Empty text, a missing image file, an empty URL and a missing thumbnail each fail.
        assertFailed(3, share(3, new ShareObject(1, 3, "", null, null, null)));
        assertFailed(4, share(4, new ShareObject(2, 4, null, null, null, "/no/such/image.png")));
        assertFailed(4, share(4, new ShareObject(0, 4, "page", null, "", null)));
        assertFailed(3, share(3, new ShareObject(0, 3, "page", null, "http://localhost/", "/no/such/thumb.png")));
        // Type 9 is unknown; the result carries the object's platform 4, not the event's 3.
        assertFailed(4, share(3, new ShareObject(9, 4, "unknown type", null, null, null)));
        // A WxShare made directly, outside the module, still reports its failure on the bus, with
        // platform 3.
        new WxShare().shareText(0, "never registered, as without an app id");
        assertFailed(3, results.events.poll(5, TimeUnit.SECONDS));
    }

    /** The page WeChat opens with its answer to a share, as WeChat sends it. */
    private WxShareActivity answer(String transaction, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        // The answer is addressed to the game package's wxapi.WXEntryActivity; the intent that
        // send starts is then used to build WxShareActivity.
        args.targetClassName = game.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(game, args);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WxShareActivity.class, intent).setup().get();
    }

    @Test
    public void weChatAnswersReachTheGameAndClosePage() {
        // The tests pair a transaction starting with 0 with platform 3 and one starting with 1
        // with platform 4; errCode 0 succeeds and -2 fails.
        WxShareActivity page = answer("0text", 0);
        // The result is queued by the time the page is set up, so poll doesn't wait.
        ShareResultEvent result = results.events.poll();
        assertEquals(StatusCode.SHARE_SUCCESS, result.getStatusCode());
        assertEquals(3, result.getPlatform());
        // The page closes itself once it has passed the answer on.
        assertTrue(page.isFinishing());

        answer("1img", 0);
        assertEquals(4, results.events.poll().getPlatform());
        answer("1webPage", -2);
        assertFailed(4, results.events.poll());
    }
}
