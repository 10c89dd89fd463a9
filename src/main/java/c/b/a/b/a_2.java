package c.b.a.b;

import app.common.tools.util.TextUtil;

/** Text helpers. */
public class a_2 {

    /** Whether the text is empty. */
    public static boolean a(CharSequence text) {
        return TextUtil.isEmpty(text);
    }

    /** Whether the two texts are equal. */
    public static boolean a(CharSequence a, CharSequence b) {
        return TextUtil.isEqual(a, b);
    }

    /** The download file path of a URL. */
    public static String a(String url) {
        return TextUtil.toFilePath(url);
    }
}
