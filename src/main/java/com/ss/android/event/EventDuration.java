/*
 * A page_duration event whose page parameter names the activity and, when a fragment is given,
 * whose sub_page names the fragment. enter_from copies each map entry in as a further parameter,
 * so a map key equal to page replaces the page already set.
 */
package com.ss.android.event;

import java.util.Map;

/**
 * Reported when a page (an activity, or a fragment in it) is left, with how long it was shown.
 */
public class EventDuration extends EventBase {

    public EventDuration(String page) {
        super("page_duration");
        set("page", page);
    }

    public EventDuration(String fragment, String activity) {
        super("page_duration");
        set("page", activity);
        set("sub_page", fragment);
    }

    /**
     * Adds where the user came from and the stay time, one parameter per entry.
     */
    public EventDuration enter_from(Map<String, Object> from) {
        if (from != null) {
            for (Map.Entry<String, Object> entry : from.entrySet()) {
                set(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }
}
