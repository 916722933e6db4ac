package com.garvobex.seasdk.btcore.common.constant;

/**
 * Lifecycle moments of the game that the SDK modules are told of.
 */
public enum LifecycleEventType {
    onGameActivityCreate
}
