/*
 * Writes app events to the log. Every entry point funnels into track, which logs "event=<id>"
 * followed by the values as rendered by Arrays.toString.
 */
package app.cloud.game.client.base.net;

import android.util.Log;

import app.common.tools.util.LogUtil;

import java.util.Arrays;

/**
 * Records the app's events, an id with its values, in the log under the tag "EventTracker".
 */
public class EventTracker {

    public static void track(int eventId, String... values) {
        // For example, track(7, "a", "b") logs "event=7 [a, b]", because LogUtil joins its parts
        // with a space.
        LogUtil.log(Log.INFO, "EventTracker", "event=" + eventId, Arrays.toString(values));
    }

    public static void trackValue(int eventId, String value) {
        track(eventId, value);
    }

    public static void trackValues(int eventId, String... values) {
        track(eventId, values);
    }
}
