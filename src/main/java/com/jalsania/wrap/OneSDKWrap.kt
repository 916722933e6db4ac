package com.jalsania.wrap

import android.app.Activity
import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType
import com.garvobex.seasdk.btcore.common.event.LifecycleEvent
import com.garvobex.seasdk.btcore.common.event.SdkEventManager
import com.garvobex.seasdk.share.ShareManager

object OneSDKWrap {

    /**
     * Registers the share module, then tells it the game activity exists so it binds WeChat to it.
     */
    @JvmStatic
    fun init(activity: Activity) {
        ShareManager.getInstance()
        SdkEventManager.postEvent(LifecycleEvent(LifecycleEventType.onGameActivityCreate, activity))
    }
}
