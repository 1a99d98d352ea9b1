/*
 * Converts a property map into a JSONObject and sends it, with the event name, to the shared
 * analytics SDK from ThinkingDataUtil.
 */
package com.melvilia.develop.utils.thinkingdata;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 埋点事件
 */
public class ThinkingDataEvent {

    public static void eventTrack(String eventName) {
        // Having no properties sends an empty JSONObject rather than null.
        eventTrack(eventName, null);
    }

    /**
     * @param properties 事件属性, 值为 null 时记为 JSON null
     */
    public static void eventTrack(String eventName, Map<String, ?> properties) {
        JSONObject props = new JSONObject();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                // Entries with a null key are dropped, because JSONObject names must be non-null.
                if (entry.getKey() == null) {
                    continue;
                }
                try {
                    props.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                } catch (JSONException ignored) {
                    // 非法数值(NaN/Infinity)不记录
                }
            }
        }
        ThinkingDataUtil.getInstance().getSdk().track(eventName, props);
    }
}
