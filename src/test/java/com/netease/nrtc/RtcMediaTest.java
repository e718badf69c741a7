/*
 * Exercises the media calls of RtcEngineImpl and checks their return codes and the events logged
 * by the RtcExample handler. The calls cover audio mixing, effects, recording, snapshots, external
 * audio, renderers, capturer and main area. setUp builds a fresh engine with uid 7 for each test,
 * and tearDown disposes it unless the test already disposed it and set the field to null. join
 * moves to a new channel number each time and waits for both the call event and the engine thread.
 * set applies one parameter, and wav writes silent audio files.
 */
package com.netease.nrtc;

import static com.netease.nrtc.RtcExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.engine.impl.RtcEngineImpl;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Media jobs of the RTC engine through RtcEngineImpl and its stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RtcMediaTest {
    private static final long UID = 7L;
    /**
     * The counter is static, so channel numbers keep rising across tests in this class; join
     * pre-increments it, so the first join uses 1501.
     */
    private static long channel = 1500L;
    private final List<String> log = new ArrayList<>();
    private Application app;
    private RtcEngineImpl engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        engine = RtcExample.create(UID, log);
    }

    @After
    public void tearDown() {
        // Tests that dispose the engine themselves set the field to null, so it is not disposed a
        // second time here.
        if (engine != null) {
            engine.dispose();
        }
    }

    @Test
    public void mixingEffectRecordingAndSnapshotInACall() throws Exception {
        // The camera permission and a camera entry let video start, while storage permission is
        // still withheld.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        engine.enableVideo();
        join();
        // Without WRITE_EXTERNAL_STORAGE both recordings return -1; after the grant below they
        // return 0.
        assertEquals(-1, engine.startAudioRecording());
        assertEquals(-1, engine.startAVRecording(UID));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, engine.startVideoPreview());
        assertEquals(0, engine.startAudioMixing(wav("song.wav", 1200), false, false, 1, 0.8f));
        // Preloading reports through onAudioEffectPreload, with 0 on success here and -1 for the
        // missing file in effectCodes.
        engine.preloadAudioEffect(1, wav("ding.wav", 200));
        await(log, "7: onAudioEffectPreload(1,0)");
        assertEquals(0, engine.playAudioEffect(1, 2, true, 1f));
        assertEquals(0, engine.startAudioRecording());
        assertEquals(0, engine.startAVRecording(UID));
        // The snapshot is taken only after the first video frame is reported.
        await(log, "7: onFirstVideoFrameAvailable(7)");
        assertEquals(0, engine.takeSnapshot(UID));
        await(log, "7: onTakeSnapshotResult(7,true,");
        await(log, "7: onAudioEffectPlayEvent(1,0)");
        // The progress event reports 1000 of 1200, matching the 1200 ms song written above.
        await(log, "7: onAudioMixingProgressUpdated(1000,1200)");
        await(log, "7: onAudioMixingEvent(3101)");
        assertEquals(0, engine.stopAVRecording(UID));
        assertEquals(0, engine.stopAudioRecording());
        File recordDir = app.getExternalFilesDir("record");
        // Both recordings land in the app's external record directory; file reads each path from
        // the completion event.
        assertEquals(recordDir, new File(file("7: onAVRecordingCompletion(7,")).getParentFile());
        assertEquals(recordDir, new File(file("7: onAudioRecordingCompletion(")).getParentFile());
        assertEquals(0, engine.leaveChannel());
        await(log, "7: onLeaveChannel");
    }

    @Test
    public void audioMixingCodes() throws Exception {
        String song = wav("song.wav", 300);
        set("key_session_multi_mode", true);
        // With multi mode on, starting a mix returns -700; with it off, an empty path returns
        // -400.
        assertEquals(-700, engine.startAudioMixing(song, false, false, 1, 1f));
        set("key_session_multi_mode", false);
        assertEquals(-400, engine.startAudioMixing("", false, false, 1, 1f));
        assertEquals(0, engine.startAudioMixing(song, true, false, 0, 1f));
        assertEquals(0, engine.seekAudioMixing(100));
        assertEquals(0, engine.setAudioMixingSendVolume(0.5f));
        assertEquals(0, engine.setAudioMixingPlaybackVolume(0.5f));
        assertEquals(0, engine.pauseAudioMixing());
        assertEquals(0, engine.resumeAudioMixing());
        assertEquals(0, engine.stopAudioMixing());
        assertEquals(0, engine.setExternalAudioMixingStream(true, true, false));
        assertEquals(0, engine.pushExternalAudioMixingStream(new byte[320], 160, 16000, 1));
        // After dispose the codes differ by call: pause and setExternalAudioMixingStream return
        // -1, while resume and start return -501.
        engine.dispose();
        assertEquals(-1, engine.pauseAudioMixing());
        assertEquals(-501, engine.resumeAudioMixing());
        assertEquals(-501, engine.startAudioMixing(song, false, false, 1, 1f));
        assertEquals(-1, engine.setExternalAudioMixingStream(true, true, false));
        engine = null;
    }

    @Test
    public void effectCodes() throws Exception {
        engine.preloadAudioEffect(2, app.getFilesDir() + "/missing.wav");
        // A missing file is reported as -1.
        await(log, "7: onAudioEffectPreload(2,-1)");
        engine.preloadAudioEffect(1, wav("ding.wav", 5000));
        await(log, "7: onAudioEffectPreload(1,0)");
        assertEquals(0, engine.playAudioEffect(1, 1, false, 1f));
        assertEquals(0, engine.stopPlayAudioEffect(1));
        set("key_session_multi_mode", true);
        // In multi mode, play returns -501 and stop returns -700.
        assertEquals(-501, engine.playAudioEffect(1, 1, false, 1f));
        assertEquals(-700, engine.stopPlayAudioEffect(1));
    }

    @Test
    public void externalAudio() throws Exception {
        // A null buffer throws, and so does 318 bytes; 320 bytes fits 160 samples of one 16-bit
        // channel. Before setExternalAudioSource(true), a well-formed push still returns -1.
        assertThrows(NullPointerException.class, () -> engine.pushExternalAudioData(null, 160, 16000, 1, 2, false));
        assertThrows(IllegalArgumentException.class,
                () -> engine.pushExternalAudioData(new byte[318], 160, 16000, 1, 2, false));
        assertEquals(-1, engine.pushExternalAudioData(new byte[320], 160, 16000, 1, 2, false));
        assertEquals(0, engine.setExternalAudioSource(true));
        join();
        // Once joined with an external source, switching it off returns -1.
        assertEquals(-1, engine.setExternalAudioSource(false));
        assertEquals(0, engine.pushExternalAudioData(new byte[320], 160, 16000, 1, 2, false));
        assertEquals(0, engine.startPlayCapturedAudio());
        assertEquals(0, engine.setPlayCapturedAudioVolume(2f));
        assertEquals(0, engine.stopPlayCapturedAudio());
    }

    @Test
    public void renderersAndCapturer() throws Exception {
        IVideoRender target = render(false, 0L);
        IVideoRender attached = render(true, 5L);
        // A remote renderer for uid 0 is rejected with an exception.
        assertThrows(IllegalArgumentException.class, () -> engine.setupRemoteVideoRenderer(target, 0L, 0, false));
        // A local renderer returns -1 until video is enabled.
        assertEquals(-1, engine.setupLocalVideoRenderer(target, 0, false));
        engine.enableVideo();
        assertEquals(0, engine.setupLocalVideoRenderer(target, 0, false));
        assertEquals(0, engine.setupRemoteVideoRenderer(attached, 5L, 0, false));
        // A renderer attached to session 5 cannot be set up for uid 6.
        assertThrows(RuntimeException.class, () -> engine.setupRemoteVideoRenderer(attached, 6L, 0, false));
        assertEquals(0, engine.setupRemoteVideoRenderer(target, 8L, 0, false));
        // The unattached target, already set up for uid 8, returns -1 for uid 9.
        assertEquals(-1, engine.setupRemoteVideoRenderer(target, 9L, 0, false));
        // A capturer with no methods overridden is still accepted.
        assertEquals(0, engine.setupVideoCapturer(new IVideoCapturer() { }));
        assertEquals(0, engine.startVideoPreview());
        await(log, "7: onVideoCapturerStarted(true)");
        // The casts pick each EGLContext overload; both return 0 before dispose and -1 after it.
        assertEquals(0, engine.updateSharedEGLContext((javax.microedition.khronos.egl.EGLContext) null));
        assertEquals(0, engine.updateSharedEGLContext((android.opengl.EGLContext) null));
        engine.dispose();
        assertEquals(-1, engine.updateSharedEGLContext((javax.microedition.khronos.egl.EGLContext) null));
        assertEquals(-1, engine.updateSharedEGLContext((android.opengl.EGLContext) null));
        engine = null;
    }

    @Test
    public void setAsMainArea() throws Exception {
        // Codes are collected in call order: 300 before any modes are set, 301 with multi and live
        // mode but no URL or join, and 200 after both.
        List<Integer> codes = new ArrayList<>();
        engine.setAsMainArea(5L, (code, message) -> codes.add(code));
        set("key_session_multi_mode", true);
        set("key_session_live_mode", true);
        engine.setAsMainArea(5L, (code, message) -> codes.add(code));
        set("key_session_live_url", "rtmp://localhost/live");
        join();
        engine.setAsMainArea(5L, (code, message) -> codes.add(code));
        assertEquals(Arrays.asList(300, 301, 200), codes);
    }

    /** Joins a new channel and waits until the engine thread has set the call up. */
    private void join() throws Exception {
        RtcConfig config = RtcExample.config(++channel, UID);
        config.roomServerToken = "token";
        assertEquals(0, engine.joinChannel(config, 0L));
        await(log, "7: onCallEstablished");
        // The latch counts down only when the engine thread runs the posted task, so join does not
        // return before that thread has reached it.
        CountDownLatch connected = new CountDownLatch(1);
        ThreadUtils.runOnEngineThread(connected::countDown);
        assertTrue(connected.await(5, TimeUnit.SECONDS));
    }

    private void set(String key, Object value) {
        // A fresh RtcParameters carries just the one key, so other settings are not sent again.
        RtcParameters parameters = new RtcParameters();
        parameters.setObject(key, value);
        engine.setParameters(parameters);
    }

    /** Waits for the event and returns its last argument (a file). */
    private String file(String prefix) throws Exception {
        await(log, prefix);
        for (String line : log) {
            if (line.startsWith(prefix)) {
                // This strips the prefix and the closing parenthesis, so "7:
                // onAudioRecordingCompletion(/r/a.aac)" yields "/r/a.aac".
                return line.substring(prefix.length(), line.length() - 1);
            }
        }
        throw new AssertionError(prefix);
    }

    /** A silent 8 kHz mono 16-bit WAV file of the given length. */
    private String wav(String name, int ms) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // DataOutputStream writes big-endian, so every int is byte-reversed into the
            // little-endian order that WAV fields use.
            out.writeBytes("RIFF");
            // Each millisecond is 16 bytes (8000 samples a second times 2 bytes), so 1200 ms gives
            // 19200 data bytes and a RIFF size of 19236.
            out.writeInt(Integer.reverseBytes(36 + ms * 16));
            out.writeBytes("WAVEfmt ");
            for (int value : new int[] {16, 0x10001, 8000, 16000, 0x100002}) {
                out.writeInt(Integer.reverseBytes(value));
            }
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(ms * 16));
            // Zero-valued samples make the audio silent.
            out.write(new byte[ms * 16]);
        }
        return file.getPath();
    }

    private static IVideoRender render(boolean attached, long uid) {
        // The renderer reports only its attached flag and its session uid, which is all the setup
        // calls above inspect.
        return new IVideoRender() {
            @Override
            public boolean isAttachedToSession() {
                return attached;
            }

            @Override
            public long getAttachedSession() {
                return uid;
            }
        };
    }
}
