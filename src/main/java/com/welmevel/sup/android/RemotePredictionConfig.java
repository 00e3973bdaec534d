/*
 * Holds one entry of the remote prediction event map as a plain bean with setters for filling in
 * and Guava's toStringHelper for logs. The prediction tests show its fields at work: when the
 * remote flag named by name is a true boolean, the event is logged to Analytics.
 */
package com.welmevel.sup.android;

import com.google.common.base.MoreObjects;

/**
 * One entry of the remote prediction config event map.
 */
public class RemotePredictionConfig {

    /**
     * The remote config key whose value decides whether the event is logged.
     */
    private String name;
    private String event;
    /**
     * The value type of that key; the tests show "boolean" works and "number" is reported as
     * unsupported.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // For example, it gives RemotePredictionConfig{name=flag_a, event=ev_a, type=boolean}.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("event", event)
                .add("type", type)
                .toString();
    }
}
