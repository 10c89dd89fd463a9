/*
 * Holds a static context that stays null until AppUtil.ensureInit runs, so every getContext caller
 * needs it to be set first.
 */
package app.common.tools.util;

import android.content.Context;

/**
 * The application context that the common tools work with; AppUtil.ensureInit() sets it.
 */
public class AppContext {

    public static Context context;

    public static Context getContext() {
        return context;
    }
}
