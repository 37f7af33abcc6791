/*
 * Holds the settings of one mirror-cast session as mutable fields: screen size, two distances,
 * separate capture modes for video and audio, an optional nested config object for each, and a
 * status code with a description. Callers fill it through setters and read it back through
 * getters, and no method checks the values or relates them to each other. The two nested classes
 * carry codec and stream parameters. toString prints all of this unless type is 0.
 */
package com.beltenor.engine.entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class MirrorCastEntity {
    /**
     * The default of 0 makes toString print only the type; any other value prints every field.
     */
    private int type;

    private int screenWidth;

    private int screenHeight;

    private int distanceY;

    private int distanceX;

    /**
     * Both capture modes default to 1, while the other int fields of the outer class default to 0.
     */
    private int videoCaptureMode = 1;

    /**
     * Starts null and may stay null; toString then prints "videoConfig=null".
     */
    @Nullable
    private VideoConfigEntity videoConfig;

    private int audioCaptureMode = 1;

    @Nullable
    private AudioConfigEntity audioConfig;

    private int status;

    /**
     * Never null, because it starts as a string and setDesc throws on null.
     */
    @NotNull
    private String desc = "";

    /**
     * A non-static inner class, so each instance needs an enclosing MirrorCastEntity and is
     * created as outer.new VideoConfigEntity(); the codec defaults to 1 and the other five values
     * to 0 until set.
     */
    public final class VideoConfigEntity {

        private int videoCodec = 1;

        private int videoSize;

        private int videoFps;

        private int videoBitrate;

        private int encodeHeight;

        private int encodeWidth;

        public int getEncodeHeight() {
            return encodeHeight;
        }

        public void setEncodeHeight(int encodeHeight) {
            this.encodeHeight = encodeHeight;
        }

        public int getEncodeWidth() {
            return encodeWidth;
        }

        public void setEncodeWidth(int encodeWidth) {
            this.encodeWidth = encodeWidth;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
        }

        public int getVideoCodec() {
            return videoCodec;
        }

        public void setVideoCodec(int videoCodec) {
            this.videoCodec = videoCodec;
        }

        public int getVideoFps() {
            return videoFps;
        }

        public void setVideoFps(int videoFps) {
            this.videoFps = videoFps;
        }

        public int getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }

        @NotNull
        @Override
        public String toString() {
            return "VideoConfigEntity(videoCodec=" + this.videoCodec + ", videoSize=" + this.videoSize + ", videoFps=" + this.videoFps + ", videoBitrate=" + this.videoBitrate + ", encodeHeight=" + this.encodeHeight + ", encodeWidth=" + this.encodeWidth + ')';
        }
    }

    /**
     * Also an inner class that needs an enclosing instance; sample rate, bit depth and channel
     * count are final at 48000, 16 and 2 and have getters only, while the codec defaults to 5 and
     * can be changed.
     */
    public final class AudioConfigEntity {

        private int audioCodec = 5;

        private final int sampleRate = 48000;

        private final int bitDepth = 16;

        /**
         * No method of this class assigns it; its initial value is 0.
         */
        private int audioBitrate;

        private final int channelCount = 2;

        public int getAudioBitrate() {
            return audioBitrate;
        }

        public int getAudioCodec() {
            return audioCodec;
        }

        public void setAudioCodec(int audioCodec) {
            this.audioCodec = audioCodec;
        }

        public int getBitDepth() {
            return bitDepth;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        @NotNull
        @Override
        public String toString() {
            return "AudioConfigEntity(audioCodec=" + this.audioCodec + ", sampleRate=" + this.sampleRate + ", bitDepth=" + this.bitDepth + ", audioBitrate=" + this.audioBitrate + ", channelCount=" + this.channelCount + ')';
        }
    }

    public int getAudioCaptureMode() {
        return audioCaptureMode;
    }

    @Nullable
    public AudioConfigEntity getAudioConfig() {
        return audioConfig;
    }

    @NotNull
    public String getDesc() {
        return desc;
    }

    public int getDistanceX() {
        return distanceX;
    }

    public int getDistanceY() {
        return distanceY;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getVideoCaptureMode() {
        return videoCaptureMode;
    }

    @Nullable
    public VideoConfigEntity getVideoConfig() {
        return videoConfig;
    }

    public void setAudioCaptureMode(int audioCaptureMode) {
        this.audioCaptureMode = audioCaptureMode;
    }

    /**
     * Stores the given object as is, so passing null clears the audio config.
     */
    public void setAudioConfig(@Nullable AudioConfigEntity audioConfigEntity) {
        this.audioConfig = audioConfigEntity;
    }

    public void setDesc(@NotNull String desc) {
        // Kotlin's parameter check throws on null before the field is written, which keeps the
        // non-null rule on desc.
        Intrinsics.checkParameterIsNotNull(desc, "<set-?>");
        this.desc = desc;
    }

    public void setDistanceX(int distanceX) {
        this.distanceX = distanceX;
    }

    public void setDistanceY(int distanceY) {
        this.distanceY = distanceY;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoCaptureMode(int videoCaptureMode) {
        this.videoCaptureMode = videoCaptureMode;
    }

    public void setVideoConfig(@Nullable VideoConfigEntity videoConfigEntity) {
        this.videoConfig = videoConfigEntity;
    }

    @NotNull
    public String toString() {
        // Short form for the default type: with type 0 the result is exactly
        // "MirrorCastEntity(type=0)", whatever the other fields hold.
        if (type == 0) {
            return "MirrorCastEntity(type=" + type + ')';
        }
        StringBuilder sb = new StringBuilder("MirrorCastEntity(type=");
        sb.append(this.type);
        sb.append(", screenWidth=");
        sb.append(this.screenWidth);
        sb.append(", screenHeight=");
        sb.append(this.screenHeight);
        sb.append(", distanceY=");
        sb.append(this.distanceY);
        sb.append(", distanceX=");
        sb.append(this.distanceX);
        sb.append(", videoCaptureMode=");
        sb.append(this.videoCaptureMode);
        sb.append(", videoConfig=");
        // StringBuilder.append(Object) writes "null" for a missing config, and otherwise the
        // nested toString, such as "VideoConfigEntity(videoCodec=1, videoSize=0, ...)".
        sb.append(this.videoConfig);
        sb.append(", audioCaptureMode=");
        sb.append(this.audioCaptureMode);
        sb.append(", audioConfig=");
        sb.append(this.audioConfig);
        sb.append(", status=");
        sb.append(this.status);
        // desc is wrapped in single quotes, so a desc of "ok" ends the text with ", desc='ok')".
        sb.append(", desc='");
        return sb.append(this.desc).append("')").toString();
    }
}
