/*
 * Produces thumbnails from video files named by path and writes them out as JPEG.
 * getVideoThumbnail takes the mini-size frame from getVideoThumbnailByUtils and crops it to the
 * requested size. getVideoThumbnailByRetriever instead picks a frame near a given time.
 */
package com.beltenor.common;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频缩略图工具类
 */
public class VideoThumbnailUtils {
    
    /**
     * 获取视频缩略图
     * @param videoPath 视频文件路径
     * @param width 缩略图宽度
     * @param height 缩略图高度
     * @return 缩略图Bitmap，失败返回null
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap thumbnail = getVideoThumbnailByUtils(videoPath);
        if (thumbnail != null) {
            // extractThumbnail scales and center-crops to exactly width by height.
            // OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so that bitmap must not be
            // reused.
            return ThumbnailUtils.extractThumbnail(thumbnail, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return null;
    }
    
    /**
     * 使用MediaMetadataRetriever获取视频缩略图
     * @param videoPath 视频文件路径
     * @param timeUs 时间位置（微秒）
     * @return 缩略图Bitmap，失败返回null
     */
    public static Bitmap getVideoThumbnailByRetriever(String videoPath, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest timeUs rather than the exact
            // frame. timeUs is in microseconds, so 2 seconds is 2000000.
            Bitmap bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs on both success and failure, so the retriever's native resources are always
                // freed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 使用ThumbnailUtils获取视频缩略图
     * @param videoPath 视频文件路径
     * @return 缩略图Bitmap，失败返回null
     */
    public static Bitmap getVideoThumbnailByUtils(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }
    
    /**
     * 保存缩略图到文件
     * @param bitmap 缩略图Bitmap
     * @param outputPath 输出路径
     * @return 是否保存成功
     */
    public static boolean saveThumbnailToFile(Bitmap bitmap, String outputPath) {
        if (bitmap == null) {
            return false;
        }
        
        // Opening the stream truncates any existing file at outputPath. The result is the success
        // flag returned by compress.
        try (FileOutputStream fos = new FileOutputStream(outputPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
