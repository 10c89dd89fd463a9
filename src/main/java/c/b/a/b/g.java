package c.b.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.common.tools.util.AppContext;

/** Messages to the user. */
public class g {

    /** Shows the string resource of that name, from any thread. */
    public static void b(String name) {
        final Context context = AppContext.getContext();
        final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, id, Toast.LENGTH_LONG).show();
            }
        });
    }
}
