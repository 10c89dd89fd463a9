package c.b.a.b;

import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/** File helpers. */
public class k {

    public static File a(String path) {
        return new File(path);
    }

    /** Creates the file and its folders when they are not there. */
    public static void b(File file) {
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            m.a(6, "--FileUtil", new Object[]{"create file failed " + file, e});
        }
    }

    /** Deletes a folder with all it holds. */
    public static void c(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    c(child);
                } else {
                    child.delete();
                }
            }
        }
        folder.delete();
    }

    /** The free bytes at a path, 0 for an empty path. */
    public static long c(String path) {
        if (a_2.a((CharSequence) path)) {
            return 0;
        }
        return new StatFs(path).getAvailableBytes();
    }
}
