/*
 * Recursive helpers to size a folder, empty a folder, and write base64 data to a file that must
 * lie under a given folder.
 */
package com.raldenor.txsdk.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file or a missing or unreadable path; a file counts
            // its length and anything else counts 0.
            return dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File file : files) {
            size += getDirSize(file);
        }
        return size;
    }

    /** Deletes what the folder holds; the folder stays. */
    public static void clearFolder(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first, because File.delete fails on a folder that is not empty.
            clearFolder(file);
            file.delete();
        }
    }

    /** Writes the base64 data, decoded, into the file at path, which must lie inside dir. */
    public static void writeFileByString(File dir, String path, String data) {
        File file = new File(path);
        try {
            // Canonical paths resolve ".." and links. The added separator keeps a sibling such as
            // /x/save2 from passing for /x/save. A path outside dir is logged and nothing is
            // written.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("outside " + dir);
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(data, Base64.DEFAULT));
            }
        } catch (IOException | IllegalArgumentException e) {
            // Also reached on bad base64 (IllegalArgumentException); nothing is rethrown to the
            // caller.
            MyLogger.e("writeFileByString " + path + ": " + e);
        }
    }
}
