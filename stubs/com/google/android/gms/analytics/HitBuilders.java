/*
 * Stand-in for Google Analytics' HitBuilders: screen-view and event hits as maps of fields, which
 * the Tracker stand-in logs.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hits are maps keyed "type", "category", "action", "label" and "value", whereas the library's
 * builders key these fields by measurement-protocol parameter names.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new LinkedHashMap<String, String>();

        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mHit);
        }
    }
}
