/*
 * Joins the message parts with spaces and prints them at the given priority; print and error
 * always use the tag "MCG".
 */
package app.common.tools.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "MCG";

    public static void log(int priority, String tag, Object... msg) {
        StringBuilder builder = new StringBuilder();
        for (Object part : msg) {
            // Each part is appended through append(Object), so the parts "a", null and 3 print as
            // "a null 3" once the trailing space is trimmed.
            builder.append(part).append(' ');
        }
        Log.println(priority, tag, builder.toString().trim());
    }

    public static void print(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void error(String msg) {
        log(Log.ERROR, TAG, msg);
    }
}
