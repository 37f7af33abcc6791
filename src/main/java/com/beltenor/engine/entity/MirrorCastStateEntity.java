/*
 * Carries one state or control message of a mirror-cast session: a parameter type string, an
 * optional device list, play and control codes, optional video and audio configs, and a status
 * with a description. It is a plain mutable holder: setters store values as given and getters
 * return them, and only the two String setters refuse null. Its nested config classes match those
 * of MirrorCastEntity, except that the video one has no encode width or height. toString always
 * prints every field.
 */
package com.beltenor.engine.entity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class MirrorCastStateEntity {

    /**
     * Never null: it starts as a string and setParameterType throws on null.
     */
    @NotNull
    private String parameterType = "";

    @Nullable
    private List<BtPairEntity> deviceList;

    /**
     * playState, controlState and controlMode default to 1, while controlResult, state and status
     * default to 0.
     */
    private int playState = 1;

    private int controlResult;

    private int controlState = 1;

    private int controlMode = 1;

    @Nullable
    private VideoConfigEntity videoConfig;

    @Nullable
    private AudioConfigEntity audioConfig;

    private int state;

    private int status;

    @NotNull
    private String desc = "";

    /**
     * An inner class that needs an enclosing MirrorCastStateEntity instance; the codec defaults to
     * 1, and size, fps and bitrate default to 0.
     */
    public final class VideoConfigEntity {

        private int videoCodec = 1;

        private int videoSize;

        private int videoFps;

        private int videoBitrate;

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
            return "VideoConfigEntity(videoCodec=" + this.videoCodec + ", videoSize=" + this.videoSize + ", videoFps=" + this.videoFps + ", videoBitrate=" + this.videoBitrate + ')';
        }
    }

    /**
     * An inner class with sample rate 48000, bit depth 16 and two channels fixed as finals, a
     * codec of 5 by default that can be changed, and a bitrate that no method here assigns.
     */
    public final class AudioConfigEntity {

        private int audioCodec = 5;

        private final int sampleRate = 48000;

        private final int bitDepth = 16;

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

    @Nullable
    public AudioConfigEntity getAudioConfig() {
        return audioConfig;
    }

    public int getControlMode() {
        return controlMode;
    }

    public int getControlResult() {
        return controlResult;
    }

    public int getControlState() {
        return controlState;
    }

    @NotNull
    public String getDesc() {
        return desc;
    }

    @Nullable
    public List<BtPairEntity> getDeviceList() {
        return deviceList;
    }

    @NotNull
    public String getParameterType() {
        return parameterType;
    }

    public int getPlayState() {
        return playState;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public VideoConfigEntity getVideoConfig() {
        return videoConfig;
    }

    public void setAudioConfig(@Nullable AudioConfigEntity audioConfigEntity) {
        this.audioConfig = audioConfigEntity;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public void setControlResult(int controlResult) {
        this.controlResult = controlResult;
    }

    public void setControlState(int controlState) {
        this.controlState = controlState;
    }

    public void setDesc(@NotNull String desc) {
        Intrinsics.checkParameterIsNotNull(desc, "<set-?>");
        this.desc = desc;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * through getDeviceList and toString.
     */
    public void setDeviceList(@Nullable List<BtPairEntity> list) {
        this.deviceList = list;
    }

    public void setParameterType(@NotNull String parameterType) {
        // Same null check as setDesc: a null argument throws and leaves the old value in place.
        Intrinsics.checkParameterIsNotNull(parameterType, "<set-?>");
        this.parameterType = parameterType;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoConfig(@Nullable VideoConfigEntity videoConfigEntity) {
        this.videoConfig = videoConfigEntity;
    }

    @NotNull
    public String toString() {
        // Unlike MirrorCastEntity.toString there is no short form; parameterType and desc are
        // single-quoted, and the list and configs go through StringBuilder.append(Object).
        StringBuilder sb = new StringBuilder("MirrorCastStateEntity(parameterType='");
        sb.append(this.parameterType);
        sb.append("', deviceList=");
        // A null list prints as "null"; otherwise the list's own toString is used.
        sb.append(this.deviceList);
        sb.append(", playState=");
        sb.append(this.playState);
        sb.append(", controlResult=");
        sb.append(this.controlResult);
        sb.append(", controlState=");
        sb.append(this.controlState);
        sb.append(", controlMode=");
        sb.append(this.controlMode);
        sb.append(", videoConfig=");
        sb.append(this.videoConfig);
        sb.append(", audioConfig=");
        sb.append(this.audioConfig);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", desc='");
        return sb.append(this.desc).append("')").toString();
    }
}
