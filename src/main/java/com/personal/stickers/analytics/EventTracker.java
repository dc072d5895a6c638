package com.personal.stickers.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends analytics events to Umeng. A null context (e.g. a detached fragment) drops the event.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(Context context, String eventId) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * Event with a label, e.g. the pack name.
     */
    public static void trackEventWithLabel(Context context, String eventId, String label) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }

    /**
     * Event with one attribute, sent as {"value": value}.
     */
    public static void trackEventWithValue(Context context, String eventId, String value) {
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("value", value == null ? "" : value);
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
