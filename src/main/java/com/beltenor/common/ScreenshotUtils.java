/*
 * Turns screen content into bitmaps and stores them as PNG images in the shared Pictures
 * collection. A SurfaceView is copied asynchronously through PixelCopy, and the result goes to a
 * BitmapCallback on the main thread. A plain View is drawn synchronously. saveBitmap inserts a
 * MediaStore image row, streams the PNG into it and deletes the row if writing fails.
 */
package com.beltenor.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotUtils {
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);

        void onFailure(String error);
    }

    /**
     * Call only after layout, because Bitmap.createBitmap throws IllegalArgumentException for a
     * zero width or height. Every PixelCopy result other than SUCCESS is reported with the same
     * message.
     */
    public static void captureSurfaceView(SurfaceView surfaceView, BitmapCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);

        PixelCopy.request(surfaceView, bitmap, copyResult -> {
            if (copyResult == PixelCopy.SUCCESS) {
                callback.onBitmapReady(bitmap);
            } else {
                callback.onFailure("Failed to capture SurfaceView");
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Runs on the caller's thread. View.draw does not render a SurfaceView's separate surface, so
     * use captureSurfaceView for that content.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String fileName) {
        return saveBitmapMediaStore(context, bitmap, dir, fileName);
    }

    // Android 10+ MediaStore property
    private static boolean saveBitmapMediaStore(Context context, Bitmap bitmap, String dir, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // For example, dir "Shots" stores the image under "Pictures/Shots".
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dir);

        // A null uri means no row was created, so there is nothing to delete.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (uri == null) {
            return false;
        }

        try (OutputStream fos = resolver.openOutputStream(uri)) {
            if (fos != null) {
                // PNG is lossless, so the quality value 100 is ignored.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the stream is null, compress fails or an IOException occurs. Deleting the
        // row keeps an empty image out of the collection.
        resolver.delete(uri, null, null);
        return false;
    }

    private static boolean saveBitmapLegacy(Context context, Bitmap bitmap, String dir, String fileName) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return false;
            }
        }

        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (success) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
