// Stand-in for the maker's utility library (eaglecs.lib): UtilStorage, the app's storage folders.
package eaglecs.lib.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All paths sit under one base folder: the app's external files dir, or its internal files dir
 * when there is no external one.
 */
public class UtilStorage {

    private static File getBaseDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base;
    }

    /**
     * The folder subPath under the base folder, made when create is true. Null when the base has
     * less than minBytes free.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String subPath, long minBytes, boolean create) {
        File base = getBaseDir(context);
        if (base.getUsableSpace() < minBytes) {
            return null;
        }
        File dir = new File(base, subPath);
        if (create) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file name in subPath under the base folder, or null when it is not there.
     */
    public static File getCacheFile(Context context, String subPath, String name) {
        File file = new File(new File(getBaseDir(context), subPath), name);
        if (file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * The file rootPath/folder/name under the base folder; the folder is made, and the file too
     * when createFile is true. Null when the base has less than minBytes free.
     */
    public static File createCacheFile(Context context, long minBytes, String rootPath, String folder, String name,
                                       boolean createFile) {
        File dir = getStorageDirByMinFreeSpace(context, rootPath + File.separator + folder, minBytes, true);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        if (createFile) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    /**
     * Copies the asset file or folder at assetPath to destDir/assetPath, e.g. the asset
     * "data/data.zip" goes to destDir/data/data.zip.
     */
    public static void copyFileOrDir(AssetManager assetManager, Context context, String assetPath, String destDir) {
        try {
            String[] children = assetManager.list(assetPath);
            if (children == null || children.length == 0) {
                copyFile(assetManager, assetPath, destDir);
            } else {
                new File(destDir, assetPath).mkdirs();
                for (String child : children) {
                    copyFileOrDir(assetManager, context, assetPath + "/" + child, destDir);
                }
            }
        } catch (IOException e) {
            Log.e("UtilStorage", "copyFileOrDir: " + e);
        }
    }

    private static void copyFile(AssetManager assetManager, String assetPath, String destDir) throws IOException {
        File out = new File(destDir, assetPath);
        out.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (InputStream in = assetManager.open(assetPath); OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
