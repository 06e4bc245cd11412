/*
 * Writes a bitmap as a quality-100 JPEG into Pictures/folderName/fileName, creating any missing
 * folders, and returns the absolute path, or "" when it writes nothing. scanFile hands a file's
 * path to MediaScannerConnection with a ScanCompletedLogger callback. The tests save a file and
 * then expect that path among the scanned paths.
 */
package com.albelio.hd.phone11.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import app.decoration.ScanCompletedLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves wallpapers into the public Pictures directory and has the media scanner add them to the
 * gallery.
 */
public final class GallerySaver {

    /**
     * Writes the bitmap as a JPEG into Pictures/folderName/fileName and returns the file's absolute
     * path, or "" on failure or when the file exists and replace is false.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String folderName, String fileName, boolean replace) {
        try {
            File parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
            if (!parentDir.exists()) {
                // The result of mkdirs is ignored. If the folder cannot be made, opening the
                // stream below throws, and the catch returns "".
                parentDir.mkdirs();
            }
            File file = new File(parentDir, fileName);
            // Callers get the same "" here as on an exception, so a skipped write looks like a
            // failed one.
            if (file.exists() && !replace) {
                return "";
            }
            FileOutputStream fileOutPutStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutPutStream);
            fileOutPutStream.flush();
            fileOutPutStream.close();
            // The absolute path is the string scanFile later passes to the scanner.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Has the media scanner scan the file so that it shows in the gallery.
     */
    public static void scanFile(Context context, File file) {
        // Passing null MIME types lets the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new ScanCompletedLogger());
    }
}
