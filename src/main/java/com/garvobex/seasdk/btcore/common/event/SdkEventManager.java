package com.garvobex.seasdk.btcore.common.event;

import com.garvobex.seasdk.share.UbEventBusIndex;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's one event bus, which finds the share module's subscribers through UbEventBusIndex.
 */
public class SdkEventManager {
    private static final EventBus EVENT_BUS = EventBus.builder().addIndex(new UbEventBusIndex()).build();

    public static void register(Object subscriber) {
        EVENT_BUS.register(subscriber);
    }

    public static void postEvent(Object event) {
        EVENT_BUS.post(event);
    }
}
