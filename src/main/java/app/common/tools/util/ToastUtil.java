/*
 * Looks up a string resource id by name and posts a long toast to the main looper, so callers on a
 * download thread still reach the UI.
 */
package app.common.tools.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Messages to the user. */
public class ToastUtil {

    /** Shows the string resource of that name, from any thread. */
    public static void show(String name) {
        final Context context = AppContext.getContext();
        // The lookup runs on the calling thread and needs AppContext to be set.
        final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, id, Toast.LENGTH_LONG).show();
            }
        });
    }
}
