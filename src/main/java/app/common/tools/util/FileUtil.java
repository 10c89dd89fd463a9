/*
 * Small filesystem helpers: creating a file together with its folders, deleting a folder tree
 * depth first, and reading free space through StatFs.
 */
package app.common.tools.util;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** File helpers. */
public class FileUtil {

    /** Creates the file and its folders when they are not there. */
    public static void createFile(File file) {
        // The path must have a parent folder, because getParentFile() is used directly. An
        // existing file is left as it is, since createNewFile does not overwrite.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            // A failed create is only logged, so callers get no signal of it.
            LogUtil.log(Log.ERROR, "--FileUtil", "create file failed " + file, e);
        }
    }

    /** Deletes a folder with all it holds. */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        // listFiles gives null for a path that is not a folder or cannot be read; the final delete
        // below still runs in that case.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        folder.delete();
    }

    /** The free bytes at a path, 0 for an empty path. */
    public static long getAvailableSize(String path) {
        if (TextUtil.isEmpty(path)) {
            return 0;
        }
        return new StatFs(path).getAvailableBytes();
    }
}
