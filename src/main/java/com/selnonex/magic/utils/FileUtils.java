package com.selnonex.magic.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the request cache.
 */
public class FileUtils {

    /** Root of the external storage, ending with a separator. */
    public static final String SDRootPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Returns the file at path, creating it and its missing folders first. */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
