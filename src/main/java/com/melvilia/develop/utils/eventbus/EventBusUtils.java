/*
 * Routes register, unregister and post through the default EventBus. The isRegistered checks turn
 * a second register, which would otherwise throw, and an unmatched unregister into no-ops.
 */
package com.melvilia.develop.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装: 重复注册 / 未注册时注销都直接忽略
 * (基类会自动注册, 部分子类又自己注册一次).
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unRegister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
