package c.b.a.b;

import app.common.tools.util.PrefsUtil;

/** The download's preferences file. */
public class u {

    public final PrefsUtil prefs = PrefsUtil.of("sp_download");

    public static u a() {
        return new u();
    }

    public String b(String key) {
        return prefs.getString(key);
    }

    public void a(String key, String value) {
        prefs.put(key, value);
    }

    public void a(String key, boolean value) {
        prefs.put(key, value);
    }
}
