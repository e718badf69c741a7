package com.netease.nrtc.internal;

/** Result of a login or re-login of the media engine: 200 = ok, 101 = timeout. */
public class LoginResInfo {
    /**
     * 200 means ok and 101 means timeout. Any other value is kept exactly as the engine passed it.
     */
    private final long code;
    /**
     * publicIp and the two file names are not checked. toString prints a null one as "null" and
     * does not fail.
     */
    private final String publicIp;
    private final boolean highQualitySupported;
    private final String audioFile;
    private final String videoFile;

    /**
     * Immutable: every field is set once here and none has a setter.
     */
    public LoginResInfo(long code, String publicIp, boolean highQualitySupported, String audioFile, String videoFile) {
        this.code = code;
        this.publicIp = publicIp;
        this.highQualitySupported = highQualitySupported;
        this.audioFile = audioFile;
        this.videoFile = videoFile;
    }

    public long getCode() {
        return code;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public boolean isHighQualitySupported() {
        return highQualitySupported;
    }

    /** Server-side recording file of the audio, if any. */
    public String getAudioFile() {
        return audioFile;
    }

    /** Server-side recording file of the video, if any. */
    public String getVideoFile() {
        return videoFile;
    }

    @Override
    public String toString() {
        return "LoginResInfo{code=" + code + ", publicIp=" + publicIp + ", highQuality=" + highQualitySupported
                + ", audioFile=" + audioFile + ", videoFile=" + videoFile + "}";
    }
}
