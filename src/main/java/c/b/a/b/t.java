package c.b.a.b;

import android.webkit.URLUtil;

/** URL helpers. */
public class t {

    /** Whether the text is an http or https URL. */
    public static boolean a(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
