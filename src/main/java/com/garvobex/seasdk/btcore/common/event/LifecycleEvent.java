/*
 * Pairs a lifecycle moment with the activity it happened in, as one immutable object posted on the
 * SDK event bus; both values are fixed by the constructor and nothing checks them for null.
 */
package com.garvobex.seasdk.btcore.common.event;

import android.app.Activity;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;

/**
 * Posted when the game activity reaches a lifecycle moment.
 */
public class LifecycleEvent {
    private final LifecycleEventType lifecycleEventType;
    private final Activity activity;

    public LifecycleEvent(LifecycleEventType lifecycleEventType, Activity activity) {
        this.lifecycleEventType = lifecycleEventType;
        this.activity = activity;
    }

    public LifecycleEventType getLifecycleEventType() {
        return lifecycleEventType;
    }

    public Activity getActivity() {
        return activity;
    }
}
