package c.b.a.b;

import android.util.Log;

import app.common.tools.util.LogUtil;

/** Logging, as LogUtil does it. */
public class m {

    public static void a(int priority, String tag, Object[] msg) {
        LogUtil.log(priority, tag, msg);
    }

    public static void a(Object[] msg) {
        LogUtil.log(Log.DEBUG, "MCG", msg);
    }
}
