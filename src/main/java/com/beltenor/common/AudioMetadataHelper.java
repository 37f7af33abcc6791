/*
 * Reads the title, artist, album and embedded cover image of an audio file with
 * MediaMetadataRetriever and returns them with the path in a simple holder. When there is no title
 * tag, the file name without its last extension is used instead. Any failure gives null, and the
 * retriever is released on every path.
 */
package com.beltenor.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class AudioMetadataHelper {
    /**
     * The fields are public and mutable. artist and album are null when the tags are missing, and
     * albumArt is null when there is no picture or it cannot be decoded.
     */
    public static class AudioMetadata {
        public String title;
        public String artist;
        public String album;
        public Bitmap albumArt;
        public String filePath;

        public AudioMetadata(String title, String artist, String album, Bitmap albumArt, String filePath) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.albumArt = albumArt;
            this.filePath = filePath;
        }
    }

    public static AudioMetadata getMetadata(String filePath) {
        AudioMetadata metadata = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // 设置数据源
            retriever.setDataSource(filePath);

            // 提取元数据
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

            // 如果没有标题元数据，使用文件名
            if (title == null || title.isEmpty()) {
                // For example, "/music/a.live.mp3" becomes "a.live.mp3" and then "a.live". The
                // check dotIndex > 0 leaves a name such as ".mp3" whole.
                title = filePath.substring(filePath.lastIndexOf('/') + 1);
                int dotIndex = title.lastIndexOf('.');
                if (dotIndex > 0) {
                    title = title.substring(0, dotIndex);
                }
            }

            // 提取专辑封面
            Bitmap albumArt = null;
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null) {
                // decodeByteArray returns null when the bytes are not a decodable image.
                albumArt = BitmapFactory.decodeByteArray(art, 0, art.length);
            }

            // 构建音频元数据对象
            metadata = new AudioMetadata(title, artist, album, albumArt, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 确保资源被释放
            try {
                // In finally so that native resources are freed even when reading fails. release()
                // declares IOException in the SDK this code is built against.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return metadata;
    }
}
