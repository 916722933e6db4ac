/*
 * Builds one UnityPlayer in onCreate, makes it the whole content view with input focus, and passes
 * pause, resume, destroy and window focus changes on to it. Every later callback uses
 * mUnityPlayer, so each relies on onCreate having run first. In onDestroy the player is destroyed
 * before super.onDestroy, the reverse of the super-first order in onPause and onResume.
 */
package com.fendatro.pjalx;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that hosts the Unity player view and tells it of the lifecycle.
 */
public class UnityPlayerActivity extends Activity {
    // ViewUtilWrap.setLayoutParam reads this field by name.
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
