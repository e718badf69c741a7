/*
 * Declares the engine surface as an abstract class. Apart from versionCode, which returns a
 * built-in constant, every method is abstract, so a subclass supplies all channel, media and
 * setting behavior. Most methods return an int, state queries return booleans, and a few declare
 * unchecked exceptions in their signatures.
 */
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

import javax.microedition.khronos.egl.EGLContext;

/** The RTC engine's public API: join and leave a channel, publish and subscribe, audio, video and settings. */
public abstract class IRtcEngine {
    /**
     * Fixed at 1011 and returned unchanged by versionCode, so a version check is a plain integer
     * comparison against this number.
     */
    private static final int VERSION_CODE = 1011;

    /** Build version of this library; the native part must report the same. */
    public static int versionCode() {
        return VERSION_CODE;
    }

    public abstract int disableVideo();

    /**
     * IllegalStateException is unchecked, so listing it does not force callers to catch it.
     */
    public abstract int dispose() throws IllegalStateException;

    public abstract int enableVideo();

    public abstract RtcParameters getParameters(RtcParameters parameters);

    public abstract int getRole();

    public abstract boolean isAutoPublishVideo();

    public abstract boolean isAutoSubscribeAudio();

    public abstract boolean isAutoSubscribeVideo();

    public abstract boolean isMicrophoneMute();

    public abstract boolean isSpeakerphoneOn();

    /**
     * startTime comes as a separate argument because RtcConfig has no start-time field; the
     * declared RuntimeException is unchecked.
     */
    public abstract int joinChannel(RtcConfig config, long startTime) throws RuntimeException;

    public abstract int leaveChannel();

    public abstract boolean localAudioStreamMuted();

    public abstract boolean localVideoStreamMuted();

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int muteRemoteAudioStream(long uid, boolean mute);

    public abstract int muteRemoteVideoStream(long uid, boolean mute);

    public abstract int pauseAudioMixing();

    /**
     * Takes an int id, as preloadAudioEffect and stopPlayAudioEffect do.
     */
    public abstract int playAudioEffect(int id, int loopCount, boolean mixToOpponent, float volume);

    public abstract void preloadAudioEffect(int id, String path);

    public abstract int publishVideo();

    /**
     * Both declared exceptions are unchecked. The buffer's format is given by samples, sampleRate,
     * channels and bytesPerSample, since a byte array carries none.
     */
    public abstract int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels,
            int bytesPerSample, boolean mix) throws NullPointerException, IllegalArgumentException;

    public abstract int pushExternalAudioMixingStream(byte[] data, int samples, int sampleRate, int channels);

    public abstract boolean remoteAudioStreamMuted(long uid);

    public abstract boolean remoteVideoStreamMuted(long uid);

    public abstract int resumeAudioMixing();

    public abstract int seekAudioMixing(long position);

    public abstract void selectAudioDevice(int device);

    /**
     * Returns void; the outcome goes to the passed IRtcRoomServerHandler through onResult(code,
     * message).
     */
    public abstract void setAsMainArea(long uid, IRtcRoomServerHandler handler);

    public abstract int setAudioMixingPlaybackVolume(float volume);

    public abstract int setAudioMixingSendVolume(float volume);

    /**
     * Sets one autoSubscribe flag here, while isAutoSubscribeAudio and isAutoSubscribeVideo read
     * subscription back separately for audio and video.
     */
    public abstract int setAutoPublish(boolean autoPublishVideo, boolean autoSubscribe);

    public abstract int setChannelProfile(int profile);

    public abstract int setExternalAudioMixingStream(boolean enable, boolean asSource, boolean asSink);

    public abstract int setExternalAudioSource(boolean enable);

    public abstract int setMicrophoneMute(boolean mute);

    /**
     * Declares IllegalArgumentException, the same unchecked type that RtcParameters.setObject
     * throws when a known key gets a value of the wrong class.
     */
    public abstract void setParameters(RtcParameters parameters) throws IllegalArgumentException;

    public abstract int setPlayCapturedAudioVolume(float volume);

    public abstract int setRole(int role);

    public abstract int setSpeakerphoneOn(boolean on);

    public abstract int setVideoQualityStrategy(int strategy);

    public abstract int setupLocalVideoRenderer(IVideoRender render, int renderMode, boolean mirror);

    public abstract int setupRemoteVideoRenderer(IVideoRender render, long uid, int renderMode, boolean mirror);

    public abstract int setupVideoCapturer(IVideoCapturer capturer);

    public abstract int startAVRecording(long uid);

    public abstract int startAudioMixing(String path, boolean loop, boolean replace, int cycle, float volume);

    public abstract int startAudioRecording();

    public abstract int startPlayCapturedAudio();

    public abstract int startVideoPreview();

    public abstract int stopAVRecording(long uid);

    public abstract int stopAudioMixing();

    public abstract int stopAudioRecording();

    public abstract int stopPlayAudioEffect(int id);

    public abstract int stopPlayCapturedAudio();

    public abstract int stopVideoPreview();

    public abstract int subscribeActiveAudio();

    public abstract int subscribeVideo(long uid);

    public abstract int takeSnapshot(long uid);

    public abstract int unpublishVideo();

    public abstract int unsubscribeActiveAudio();

    public abstract int unsubscribeVideo(long uid);

    /**
     * Overloaded on two EGLContext types: this one takes the EGL10 javax.microedition.khronos.egl
     * class, and the last method takes android.opengl.EGLContext from EGL14.
     */
    public abstract int updateSharedEGLContext(EGLContext sharedContext);

    public abstract int startAudioRecording(int mode);

    public abstract int updateSharedEGLContext(android.opengl.EGLContext sharedContext);
}
