/*
 * Mixed helpers: null-aware text checks, the SDK level, an IMEI lookup, JSON reads that fall back
 * to defaults, and mapping a download URL to a file in the app's download folder.
 */
package app.common.tools.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        // contentEquals compares characters across CharSequence types, so "ab" and a StringBuilder
        // holding "ab" count as equal. Two nulls are equal; null and "" are not.
        return a == null ? b == null : b != null && a.toString().contentEquals(b);
    }

    public static int getSdk() {
        return Build.VERSION.SDK_INT;
    }

    /** The IMEI of a SIM slot, or "" when the app may not read it. */
    public static String getImei(Context context, int slot) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
            // A null IMEI also becomes "", so this method never returns null.
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The int under key in a JSON object, 0 when the text or the key is absent. */
    public static int getJsonInt(String json, String key) {
        JSONObject object = isEmpty(json) ? null : JSON.parseObject(json);
        // getIntValue yields 0 for a missing key: {"a":3} gives 3 for key "a" and 0 for key "b".
        return object == null ? 0 : object.getIntValue(key);
    }

    /** The value under key in a JSON object, as text for type 4, or def when absent. */
    public static Object getJsonValue(String json, String key, Object def, byte type) {
        JSONObject object = isEmpty(json) ? null : JSON.parseObject(json);
        Object value = object == null ? null : object.get(key);
        // A key that is present with a JSON null value also returns def.
        if (value == null) {
            return def;
        }
        // Only type 4 converts, so a stored 20000 comes back as "20000"; any other type returns
        // the parsed object itself.
        return type == 4 ? String.valueOf(value) : value;
    }

    /** Where the package downloaded from url is kept: the app's download folder, under the URL's file name. */
    public static String toFilePath(String url) {
        String name = url.replaceAll("[?#].*", "");
        File folder = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(folder, name.substring(name.lastIndexOf('/') + 1)).getAbsolutePath();
    }
}
