/*
 * Copies MicroApp.instance into AppContext, so it works only after MicroApp.onCreate has set
 * instance.
 */
package app.common.tools.util;

import com.micro.cloud.game.MicroApp;

public class AppUtil {

    /**
     * Makes the common tools ready: binds AppContext to the running application. Calling it again
     * changes nothing.
     */
    public static void ensureInit() {
        AppContext.context = MicroApp.instance;
    }
}
