// Stand-in for the Umeng analytics SDK's MobclickAgent: keeps the events it is given in a list and
// sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    /** One recorded event: its id and a copy of its attributes. */
    public static final class Event {
        public final String eventId;
        public final Map<String, Object> attributes;

        Event(String eventId, Map<String, Object> attributes) {
            this.eventId = eventId;
            this.attributes = attributes;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        EVENTS.add(new Event(eventId, attributes == null ? new HashMap<>() : new HashMap<>(attributes)));
    }

    /** Called when the app's process ends; nothing is left to send. */
    public static void onKillProcess(Context context) {
    }
}
