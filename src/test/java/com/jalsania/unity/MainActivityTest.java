/*
 * Drives MainActivity through Game.launch and checks its start-up state. That state covers the
 * Unity player as the content view, the keep-screen-on and fullscreen flags, the short-edges
 * cutout mode, lifecycle calls logged under "OneSDK" and a receiver for the refresh action in the
 * filter string. Other tests cover the screenshot observer's lifetime, clearing notifications on
 * resume, landscape sizing after FinishInitStartUp, the UnityWebBridge web view and the back key,
 * permission results sent to the game, and the ViewUtilWrap safe area and layout calls.
 */
package com.jalsania.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalsania.Game;
import com.jalsania.android.webview.bridge.unity.UnityWebBridge;
import com.jalsania.wrap.ViewUtilWrap;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static View gameView(MainActivity activity) {
        // The game view is taken as the first child of the content frame.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void pressBack(MainActivity activity) {
        // Sends both the down and the up event, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void appStartsWithUnityViewFullscreenAndShareBound() {
        MainActivity activity = Game.launch().get();

        assertTrue(gameView(activity) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertTrue(Game.logs("OneSDK").containsAll(Arrays.asList("showTransitionDialog", "onStart", "onResume")));
        boolean wxBound = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Scans every registered receiver; a single filter with the action is enough to pass.
            wxBound |= wrapper.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue(wxBound);
    }

    @Test
    public void lifecycleTellsSdkClearsBarAndRunsScreenshotDetection() {
        ActivityController<MainActivity> controller = Game.launch();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Launch should leave exactly one observer on the external images URI.
        assertEquals(1, shadowOf(context.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

        controller.pause();
        // Posts a notification while paused so that the resume after it can be seen clearing the
        // bar.
        notifications.notify(1, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        controller.resume();
        assertEquals(0, shadowOf(notifications).size());

        controller.pause().stop().destroy();
        // Destroy must remove the observer that launch registered.
        assertTrue(shadowOf(context.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertTrue(Game.logs("OneSDK").containsAll(Arrays.asList("onPause", "onStop", "onDestroy")));
    }

    @Test
    public void finishInitStartUpSizesGameAndWebViewToLandscape() {
        MainActivity activity = Game.launch().get();
        UnityWebBridge.open("{\"url\":\"http://localhost/\"}");
        // The web view is opened first so that FinishInitStartUp and the focus change size it
        // along with the game view.
        activity.FinishInitStartUp();
        activity.onWindowFocusChanged(true);

        View game = gameView(activity);
        View parent = (View) game.getParent();
        // Landscape is forced whatever the parent's orientation: width takes the larger side and
        // height the smaller, e.g. a 480x800 parent gives w=800, h=480.
        int w = Math.max(parent.getWidth(), parent.getHeight());
        int h = Math.min(parent.getWidth(), parent.getHeight());
        assertTrue(h > 0 && w > h);
        assertEquals(w, game.getLayoutParams().width);
        assertEquals(h, game.getLayoutParams().height);
        View web = activity.getWindow().getDecorView().findViewWithTag("UnityWebBridge");
        // The web view is smaller than the game by the same margin on both axes, between 1 and 5,
        // e.g. w=800 with a web width of 797 gives 3, so its height must be 477.
        int factor = w - web.getLayoutParams().width;
        assertTrue(factor >= 1 && factor <= 5);
        assertEquals(h - factor, web.getLayoutParams().height);
        UnityWebBridge.interceptBack();
    }

    @Test
    public void webViewOpensOverTheGameAndBackGoesBackThenClosesIt() {
        MainActivity activity = Game.launch().get();
        UnityWebBridge.open("{\"url\":\"http://localhost/a\"}");
        WebView web = activity.getWindow().getDecorView().findViewWithTag("UnityWebBridge");
        // The web view is added straight to the decor view, above the game's content.
        assertSame(activity.getWindow().getDecorView(), web.getParent());
        assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(true);
        // While the page can go back, back navigates inside the web view.
        pressBack(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history left, back removes the web view, and the activity keeps running.
        pressBack(activity);
        assertNull(web.getParent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutWebViewExitsThroughTheSdk() {
        MainActivity activity = Game.launch().get();
        // With no web view open, back goes out through the SDK's exit and finishes the activity.
        pressBack(activity);
        assertTrue(Game.logs("OneSDK").contains("sdkExit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultsReachTheGameAsGrantedAndDenied() throws Exception {
        MainActivity activity = Game.launch().get();
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        List<JSONObject> messages = Game.messages("key_permission");
        assertEquals(2, messages.size());
        // The two messages may come in either order, so they are told apart by their granted flag;
        // each carries the request code and its own permissions.
        JSONObject granted = messages.get(0).getBoolean("granted") ? messages.get(0) : messages.get(1);
        JSONObject denied = granted == messages.get(0) ? messages.get(1) : messages.get(0);
        assertEquals(7, granted.getInt("requestCode"));
        assertEquals(Manifest.permission.CAMERA, granted.getJSONArray("permissions").getString(0));
        assertFalse(denied.getBoolean("granted"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, denied.getJSONArray("permissions").getString(0));
    }

    @Test
    public void safeAreaRelayoutAndLayoutParamCalls() throws Exception {
        MainActivity activity = Game.launch().get();
        ViewUtilWrap.initViewUtils();
        View decor = activity.getWindow().getDecorView();
        JSONObject rect = new JSONObject(ViewUtilWrap.getSafeArea("{}"));
        // With no cutouts, the safe area spans the whole decor view.
        assertEquals(decor.getWidth(), rect.getInt("right"));
        assertEquals(decor.getHeight(), rect.getInt("bottom"));

        ViewUtilWrap.setLayoutParam("{\"width\":300,\"height\":200}");
        assertEquals(300, gameView(activity).getLayoutParams().width);
        assertEquals(200, gameView(activity).getLayoutParams().height);
        // Clears pending layout work so that the counter below sees only the forced pass.
        ShadowLooper.idleMainLooper();

        int[] layouts = {0};
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        ViewUtilWrap.forceDecorViewRequestLayout("{}");
        // Advances the clock 100 ms while idling, so that work posted with a delay up to then also
        // runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(layouts[0] > 0);
    }
}
