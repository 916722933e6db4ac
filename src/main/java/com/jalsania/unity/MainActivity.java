/*
 * Hosts the Unity player in a fullscreen, keep-screen-on activity and passes its lifecycle,
 * new-intent, activity-result, permission and focus callbacks to the SDK manager singleton, then
 * to helper wrappers for notifications, screenshot detection, QR scanning and permissions. Two
 * flags hold the shared state: one makes sure screenshot detection starts in onResume and ends in
 * onStop only once per visible period, and the other keeps view resizing off until
 * FinishInitStartUp has been called. The back button goes to the SDK's exit flow, and a back key
 * release can be taken by the web bridge.
 */
package com.jalsania.unity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.fendatro.pjalx.UnityPlayerActivity;
import com.jalsania.android.qrcode.scanner.QRCodeScannerWrap;
import com.jalsania.android.screenshot.detector.ScreenshotDetectorWrap;
import com.jalsania.android.webview.bridge.unity.UnityWebBridge;
import com.jalsania.wrap.NotificationLocalWrap;
import com.jalsania.wrap.OneSDKWrap;
import com.jalsania.wrap.PermissionUtilWrap;
import com.garvobex.onesdk.BtOneSDKManager;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends UnityPlayerActivity implements EasyPermissions.PermissionCallbacks {

	private static final String TAG = "testalxalx";

	/**
	 * Set only by FinishInitStartUp and never cleared; until then, onResume and focus gains leave
	 * view sizes alone.
	 */
	boolean finishInitStartUp = false;
	/**
	 * True from the detector start in onResume until the end in onStop, so repeated resumes never
	 * start it twice.
	 */
	boolean hasStartScreenShotDetector = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//保持屏幕常亮
		keepScreenOn();

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

		// Display cutout mode exists from API 28, so older devices keep the default and do not
		// draw into the notch area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		initLocalNotification();

		BtOneSDKManager.showTransitionDialog(this);
		OneSDKWrap.init(this);
	}

	private void keepScreenOn()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initLocalNotification()
	{
		NotificationLocalWrap.init(true);
		NotificationLocalWrap.startSchedule(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		BtOneSDKManager.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BtOneSDKManager.getInstance().onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BtOneSDKManager.getInstance().onStop(this);

		// Resetting the flag lets the next onResume start the detector again: resume starts it,
		// stop ends it, resume starts it again.
		if(hasStartScreenShotDetector){
			hasStartScreenShotDetector = false;
			ScreenshotDetectorWrap.end();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BtOneSDKManager.getInstance().onNewIntent(this,intent);
	}

	@Override
	protected void onDestroy() {
		// Unlike the other callbacks, the SDK hook runs before super here; after super, a
		// finishing activity also kills its own process.
		BtOneSDKManager.getInstance().onDestroy(this);
		super.onDestroy();

		//如果是真正关闭应用
		if (isFinishing()) {
			//杀掉进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BtOneSDKManager.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BtOneSDKManager.getInstance().onResume(this);

		NotificationLocalWrap.clearNotificationBar("");

		//截屏检测
		if(!hasStartScreenShotDetector){
			hasStartScreenShotDetector = true;
			ScreenshotDetectorWrap.start(this);
		}

		if(finishInitStartUp){
			setLayoutParams();
		}
	}

	/**
	 * From now on each onResume and each focus gain calls setLayoutParams.
	 */
	public void FinishInitStartUp(){
		Log.i(TAG, "FinishInitStartUp");

		finishInitStartUp = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BtOneSDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

		// The QR scanner wrapper sees every result after the SDK does and gets the raw request
		// code to match its own.
		QRCodeScannerWrap.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Whatever context the SDK builds around newBase becomes this activity's base context.
		super.attachBaseContext(BtOneSDKManager.getInstance().attachBaseContext(newBase));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BtOneSDKManager.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);

		// Passing this as the callback makes EasyPermissions report back through
		// onPermissionsGranted and onPermissionsDenied below.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		PermissionUtilWrap.onPermissionsUtilWrapGranted(requestCode, perms);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		PermissionUtilWrap.onPermissionsUtilWrapDenied(requestCode, perms);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the SDK's exit flow alone decides whether the activity closes.
		BtOneSDKManager.getInstance().sdkExit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		BtOneSDKManager.getInstance().onWindowFocusChanged(this,hasFocus);

		if(hasFocus && finishInitStartUp){
			setLayoutParams();
		}
	}

	/**
	 * Forces landscape sizes on the Unity view and shrinks the login and web bridge views slightly
	 * below them. Example: a parent of 1080x2340 is swapped to 2340x1080, and with a factor of 3
	 * the matching children get 2337x1077.
	 */
	private void setLayoutParams(){
		//仅适配Android 8.0及以上
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			//绘图视图
			int w = mUnityPlayer.getView().getWidth();
			int h = mUnityPlayer.getView().getHeight();

			// The parent's size wins over the Unity view's own size when a parent exists.
			ViewGroup parent = (ViewGroup) mUnityPlayer.getView().getParent();
			if(parent != null){
				w = parent.getWidth();
				h = parent.getHeight();
			}

			if(w > 0 && h > 0){
				if(w < h){
					int t = w;
					w = h;
					h = t;
				}

				// The existing LayoutParams object is changed in place, so the new size is only
				// seen once a layout pass reads it.
				mUnityPlayer.getView().getLayoutParams().width = w;
				mUnityPlayer.getView().getLayoutParams().height = h;
			}

			//登录界面
			if(getWindow() != null && getWindow().getDecorView() != null){
				ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
				int count = decorView.getChildCount();
				//随机缩小1~5像素
				int factor = (int)(Math.random() * 5) + 1;

				int resID = getResources().getIdentifier("login_layout", "string", getPackageName());
				String loginLayoutName = getResources().getString(resID);

				// The factor is drawn once per call: Math.random()*5 lies in [0,5), the cast gives
				// 0 to 4, and +1 gives 1 to 5 pixels.
				for (int i=0; i<count; ++i) {
					View child = decorView.getChildAt(i);

					if(child != null){
						// A child counts as the login layout when its full class name equals the
						// string resource read above.
						boolean isLoginLayout = child.getClass().getName().equals(loginLayoutName);
						// Only WebViews tagged with the exact string "UnityWebBridge" are resized.
						boolean isWebBridge = child instanceof WebView && "UnityWebBridge".equals(child.getTag());

						//调整登录界面和网页视图的大小
						if(isLoginLayout || isWebBridge){
							child.getLayoutParams().width = w - factor;
							child.getLayoutParams().height = h - factor;
						}
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the web bridge takes the back key, it is consumed here and Unity never sees the key
		// release.
		if (keyCode == KeyEvent.KEYCODE_BACK && UnityWebBridge.interceptBack()) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
