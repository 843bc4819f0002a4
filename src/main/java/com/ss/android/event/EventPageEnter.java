/*
 * A page_enter event naming the activity as page and, when given, the fragment as sub_page.
 * enter_from adds each map entry as a parameter (a null map adds nothing) and returns the event
 * for chaining before report().
 */
package com.ss.android.event;

import java.util.Map;

/**
 * Reported when a page (an activity, or a fragment in it) comes to the front.
 */
public class EventPageEnter extends EventBase {

    public EventPageEnter(String page) {
        super("page_enter");
        set("page", page);
    }

    public EventPageEnter(String fragment, String activity) {
        super("page_enter");
        set("page", activity);
        set("sub_page", fragment);
    }

    /**
     * Adds where the user came from, one parameter per entry.
     */
    public EventPageEnter enter_from(Map<String, Object> from) {
        if (from != null) {
            for (Map.Entry<String, Object> entry : from.entrySet()) {
                set(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }
}
