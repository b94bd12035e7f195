/*
 * Keeps bitmaps in a fixed folder under external storage. saveBitmap writes a JPEG there and
 * returns its path. deleteFile removes a single file or a whole directory tree.
 */
package com.syremex.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的临时图片
 */
public class FileUtils {

    public static String path = Environment.getExternalStorageDirectory().getPath();
    public static String tempParentFile = "/fcbtemp/";

    /**
     * 把图片存成临时目录下的 JPEG, 返回它的路径
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(path + tempParentFile);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only logged, and the path is still returned although the file may
            // be incomplete or missing.
            LogUtil.e("saveBitmap: ", e.toString());
        }
        return file.getAbsolutePath();
    }

    /**
     * 删除文件, 目录连同其中的文件
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are removed
        // first because a directory that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
