/*
 * Reads manifest and device facts through AppContext, which must be set first.
 */
package platform.device.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import app.common.tools.util.AppContext;

public class DeviceInfo {

    /** A meta-data value of the application in its manifest, or null when it has none. */
    public static String getMetaData(String key) {
        Context context = AppContext.getContext();
        try {
            // GET_META_DATA is what fills metaData; without this flag it stays null.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Manifest numbers arrive as Integer or Float, so String.valueOf turns them into text
            // such as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        // Needs the Wi-Fi system service; the value comes straight from the current connection
        // info.
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
