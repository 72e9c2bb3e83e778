// Stand-in for the unavailable ad SDK's tracker: sends nothing, records each event for tests and logs it.
package com.inappertising.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModernTracker {
    private static final ModernTracker INSTANCE = new ModernTracker();

    /** Every event sent, in order. */
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static class TrackEvent {
        public static final String CONVERSION = "CONVERSION";
    }

    public static class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static ModernTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void sendEvent(String name, Map<String, String> params) {
        Event event = new Event(name, params == null ? null : new HashMap<>(params));
        Log.i("ModernTracker", "sendEvent " + event);
        events.add(event);
    }
}
