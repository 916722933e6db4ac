/*
 * Static EventBus subscriber index listing ShareManager's two subscriber methods with their event
 * types and thread modes. An EventBus built with this index can find those methods without
 * scanning the class by reflection.
 */
package com.garvobex.seasdk.share;

import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.ShareEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus 订阅者索引，用于静态注册
 *
 */
public class UbEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The method names, event classes and thread modes must stay in step with the @Subscribe
        // methods in ShareManager; the true flag tells EventBus to check superclasses as well.
        putIndex(new SimpleSubscriberInfo(com.garvobex.seasdk.share.ShareManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLifecycleEvent", LifecycleEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareEvent", ShareEvent.class, ThreadMode.ASYNC),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
