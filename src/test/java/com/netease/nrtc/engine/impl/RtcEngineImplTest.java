/*
 * Runs RtcEngineImpl under Robolectric through the RtcExample helpers. Each test creates one or
 * more engines that write callback lines such as "1: onJoinedChannel(200,..." into the shared log.
 * It then drives them with join, role, publish and subscribe, mute, audio device, parameter and
 * video calls, and checks both the return codes and the logged callbacks. The helpers at the end
 * do the common steps: create an engine (optionally switching on key_session_multi_mode), join and
 * wait for onJoinedChannel and onCallEstablished, and wait for log prefixes in order. Settings
 * that the tests make before joining (multi mode, role, auto-publish, channel profile) are made
 * before the join helper runs.
 */
package com.netease.nrtc.engine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.SystemClock;

import com.netease.nrtc.RtcExample;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the Android framework on the JVM, so SystemClock, the permission grants and
 * ShadowCamera used below work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineImplTest {
    /**
     * Receives the callback lines of every engine this test instance creates. Each entry starts
     * with the engine's uid and a colon, and that prefix is how await and indexOf tell the engines
     * apart. JUnit makes a new instance per test method, so each test starts with an empty list.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void exampleJoinsEstablishesAndLeaves() throws Exception {
        List<String> lines = RtcExample.call(1, 2001L);
        int joined = indexOf(lines, "1: onJoinedChannel(200,");
        int established = indexOf(lines, "1: onCallEstablished");
        int leave = indexOf(lines, "1: leaveChannel = 0");
        // The list itself is the failure message, so a failing run shows the whole log. indexOf
        // gives -1 for a missing line, so any absent step breaks the chain. For example, joined=0,
        // established=3, leave=5 and onLeaveChannel=6 passes, while a missing onCallEstablished
        // gives 0 < -1, which fails.
        assertTrue(lines.toString(), 0 <= joined && joined < established && established < leave
                && leave < indexOf(lines, "1: onLeaveChannel"));
    }

    @Test
    public void twoEnginesJoinAndLeave() throws Exception {
        RtcEngineImpl a = engine(1, false);
        RtcEngineImpl b = engine(2, false);
        // These checks run before any join: a null config throws, and leaving a channel never
        // joined returns -1.
        assertThrows(NullPointerException.class, () -> a.joinChannel(null, 0));
        assertEquals(-1, a.leaveChannel());
        RtcConfig rejected = RtcExample.config(2002, 1);
        // Clearing only the turn field of an otherwise valid config is enough for joinChannel to
        // throw IllegalArgumentException.
        rejected.turn = null;
        assertThrows(IllegalArgumentException.class, () -> a.joinChannel(rejected, 0));
        join(a, 2002, 1);
        join(b, 2002, 2);
        await("1: onUserJoined(2)", "2: onUserJoined(1)");
        // A second join while already in the channel is refused with -1 and leaves the first
        // session in place, as the following leave and onUserLeave show.
        assertEquals(-1, a.joinChannel(RtcExample.config(2002, 1), 0));
        assertEquals(0, a.leaveChannel());
        await("2: onUserLeave(1,", "1: onLeaveChannel");
        a.dispose();
        b.dispose();
    }

    @Test
    public void multiModeAutoPublishesAndSubscribes() throws Exception {
        RtcEngineImpl a = engine(1, true);
        RtcEngineImpl b = engine(2, true);
        for (RtcEngineImpl engine : new RtcEngineImpl[] {a, b}) {
            assertEquals(0, engine.setRole(0));
            engine.enableVideo();
        }
        join(a, 2003, 1);
        // With auto-publish left at its default in multi mode, joining alone produces the publish
        // and audio-subscribe results, with no explicit call.
        await("1: onPublishVideoResult(0)", "1: onSubscribeAudioResult(0)");
        join(b, 2003, 2);
        await("2: onRemotePublishVideo(1)", "2: onSubscribeVideoResult(1,0)", "1: onRemotePublishVideo(2)");
        // Once auto-publish has acted, the explicit publish and subscribe calls are expected to
        // return -500.
        assertEquals(-500, a.publishVideo());
        assertEquals(-500, a.subscribeVideo(2));
        a.dispose();
        b.dispose();
    }

    @Test
    public void multiModeExplicitPublishAndSubscribe() throws Exception {
        RtcEngineImpl a = engine(1, true);
        RtcEngineImpl b = engine(2, true);
        for (RtcEngineImpl engine : new RtcEngineImpl[] {a, b}) {
            engine.setRole(0);
            engine.enableVideo();
            // Turning off both auto flags before joining is what lets the explicit calls below
            // return 0, unlike the -500 in the previous test.
            assertEquals(0, engine.setAutoPublish(false, false));
        }
        join(a, 2004, 1);
        join(b, 2004, 2);
        assertEquals(0, a.publishVideo());
        await("1: onPublishVideoResult(0)", "2: onRemotePublishVideo(1)");
        assertEquals(0, b.subscribeVideo(1));
        await("2: onSubscribeVideoResult(1,0)");
        assertEquals(0, b.unsubscribeVideo(1));
        await("2: onUnsubscribeVideoResult(1,0)");
        assertEquals(0, b.subscribeActiveAudio());
        await("2: onSubscribeAudioResult(0)");
        assertEquals(0, b.unsubscribeActiveAudio());
        await("2: onUnsubscribeAudioResult(0)");
        assertEquals(0, a.unpublishVideo());
        await("1: onUnpublishVideoResult(0)", "2: onRemoteUnpublishVideo(1)");
        // After switching b to role 1, publishVideo is expected to return -200 and
        // muteLocalAudioStream to return -1.
        assertEquals(0, b.setRole(1));
        assertEquals(-200, b.publishVideo());
        assertEquals(-1, b.muteLocalAudioStream(true));
        a.dispose();
        b.dispose();
        // An engine without multi mode is expected to answer -600 to the multi-mode-only calls.
        RtcEngineImpl p2p = engine(3, false);
        assertEquals(-600, p2p.setAutoPublish(false, false));
        assertEquals(-600, p2p.publishVideo());
        assertEquals(-600, p2p.subscribeActiveAudio());
        p2p.dispose();
    }

    @Test
    public void channelProfileRoleAndQualityStrategy() throws Exception {
        RtcEngineImpl a = engine(1, false);
        // A new engine reports role 1, and setRole(0) is expected to return -2 until multi mode is
        // on.
        assertEquals(1, a.getRole());
        assertEquals(-2, a.setRole(0));
        assertEquals(0, a.setChannelProfile(1));
        assertEquals(-400, a.setChannelProfile(2));
        assertEquals(0, a.setVideoQualityStrategy(1));
        // Multi mode is switched on here before joining; setting it after a join throws, as
        // parametersReadBackAndRefusedKeys checks.
        a.setParameters(params("key_session_multi_mode", true));
        assertEquals(0, a.setRole(0));
        assertEquals(0, a.getRole());
        join(a, 2005, 1);
        // The channel profile that was accepted before the join is expected to return -500 once in
        // the channel.
        assertEquals(-500, a.setChannelProfile(0));
        a.dispose();
    }

    @Test
    public void muteLocalAndRemoteStreams() throws Exception {
        RtcEngineImpl a = engine(1, false);
        RtcEngineImpl b = engine(2, false);
        join(a, 2006, 1);
        join(b, 2006, 2);
        await("1: onUserJoined(2)");
        assertEquals(0, a.muteLocalAudioStream(true));
        assertTrue(a.localAudioStreamMuted());
        assertEquals(0, a.muteLocalVideoStream(true));
        assertTrue(a.localVideoStreamMuted());
        assertFalse(a.remoteAudioStreamMuted(2));
        assertEquals(0, a.muteRemoteAudioStream(2, true));
        assertTrue(a.remoteAudioStreamMuted(2));
        // A uid of -1 is accepted by muteRemoteAudioStream, and that uid then reads as not muted.
        assertEquals(0, a.muteRemoteAudioStream(-1, false));
        assertFalse(a.remoteAudioStreamMuted(-1));
        assertFalse(a.remoteVideoStreamMuted(2));
        assertEquals(0, a.muteRemoteVideoStream(2, true));
        assertTrue(a.remoteVideoStreamMuted(2));
        assertEquals(0, a.muteRemoteVideoStream(2, false));
        assertFalse(a.remoteVideoStreamMuted(2));
        a.dispose();
        b.dispose();
    }

    @Test
    public void speakerMicrophoneAndAudioDevice() throws Exception {
        RtcEngineImpl a = engine(1, false);
        join(a, 2007, 1);
        assertEquals(0, a.setSpeakerphoneOn(true));
        assertTrue(a.isSpeakerphoneOn());
        await("1: onAudioDeviceChanged(0,");
        assertEquals(0, a.setSpeakerphoneOn(false));
        assertFalse(a.isSpeakerphoneOn());
        assertEquals(0, a.setMicrophoneMute(true));
        assertTrue(a.isMicrophoneMute());
        // Emptying the log drops the onAudioDeviceChanged entry left by setSpeakerphoneOn, so only
        // an entry logged after selectAudioDevice can satisfy the await below.
        log.clear();
        a.selectAudioDevice(0);
        await("1: onAudioDeviceChanged(0,");
        a.dispose();
    }

    @Test
    public void parametersReadBackAndRefusedKeys() throws Exception {
        RtcEngineImpl a = engine(1, false);
        a.setParameters(params("key_video_frame_rate", 20, "key_server_record_mode", 1,
                "key_audio_effect_noise_suppressor", "audio_effect_mode_disable"));
        // The values in this query are only placeholders. The keys pick what to read, and the
        // result carries the stored values, so 20 comes back where 0 was passed.
        RtcParameters read = a.getParameters(params("key_video_frame_rate", 0, "key_server_record_mode", 0,
                "key_audio_effect_noise_suppressor", ""));
        assertEquals(20, read.getObject("key_video_frame_rate"));
        assertEquals(1, read.getObject("key_server_record_mode"));
        assertEquals("audio_effect_mode_disable", read.getObject("key_audio_effect_noise_suppressor"));
        // A null query returns every key, including key_video_supported_hw_encoder, which
        // setParameters refuses below.
        assertTrue(a.getParameters(null).keys().contains("key_video_supported_hw_encoder"));
        assertThrows(IllegalArgumentException.class, () -> a.setParameters(null));
        for (String key : new String[] {"key_unknown", "key_video_supported_hw_encoder", "key_sdk_enable_gpl"}) {
            assertThrows(key, IllegalArgumentException.class, () -> a.setParameters(params(key, true)));
        }
        join(a, 2008, 1);
        // After the join, key_session_multi_mode is refused, but key_video_max_bitrate is still
        // accepted and reads back.
        assertThrows(IllegalArgumentException.class, () -> a.setParameters(params("key_session_multi_mode", true)));
        a.setParameters(params("key_video_max_bitrate", 500000));
        assertEquals(500000, a.getParameters(params("key_video_max_bitrate", 0)).getObject("key_video_max_bitrate"));
        a.dispose();
    }

    @Test
    public void videoEnableDisableAndPreview() throws Exception {
        RtcEngineImpl a = engine(1, false);
        join(a, 2009, 1);
        log.clear();
        assertEquals(0, a.enableVideo());
        await("1: onAudioDeviceChanged(0,");
        // Without the CAMERA permission, starting the preview is expected to return -700.
        assertEquals(-700, a.startVideoPreview());
        // Granting the permission and registering camera 0 with ShadowCamera gives the preview a
        // camera to open under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(0, a.startVideoPreview());
        await("1: onVideoCapturerStarted(true)");
        assertEquals(0, a.stopVideoPreview());
        await("1: onVideoCapturerStopped");
        assertEquals(0, a.disableVideo());
        // After disableVideo, the preview is expected to return -500 rather than the earlier -700.
        assertEquals(-500, a.startVideoPreview());
        a.dispose();
        RtcEngineImpl b = engine(2, false);
        // This joins without the join helper's wait, so enableVideo runs before onCallEstablished,
        // and the call must still be established.
        assertEquals(0, b.joinChannel(RtcExample.config(2010, 2), SystemClock.elapsedRealtime()));
        assertEquals(0, b.enableVideo());
        await("2: onCallEstablished");
        b.dispose();
    }

    /**
     * Multi mode is set right after creation because key_session_multi_mode is refused once the
     * engine has joined.
     */
    private RtcEngineImpl engine(long uid, boolean multiMode) throws Exception {
        RtcEngineImpl engine = RtcExample.create(uid, log);
        if (multiMode) {
            engine.setParameters(params("key_session_multi_mode", true));
        }
        return engine;
    }

    /**
     * The second argument is the current elapsedRealtime. The helper returns only after both the
     * join result and the call establishment have been logged for this uid.
     */
    private void join(RtcEngineImpl engine, long channel, long uid) throws InterruptedException {
        assertEquals(0, engine.joinChannel(RtcExample.config(channel, uid), SystemClock.elapsedRealtime()));
        await(uid + ": onJoinedChannel(200,", uid + ": onCallEstablished");
    }

    /**
     * The prefixes are awaited one after another, so the later ones are waited for only once the
     * earlier ones have been seen.
     */
    private void await(String... prefixes) throws InterruptedException {
        for (String prefix : prefixes) {
            RtcExample.await(log, prefix);
        }
    }

    /**
     * The arguments alternate between key and value. An odd count fails at keysAndValues[i + 1],
     * and a key that is not a String throws ClassCastException.
     */
    private static RtcParameters params(Object... keysAndValues) {
        RtcParameters parameters = new RtcParameters();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.setObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return parameters;
    }

    /**
     * Returns the index of the first line starting with the prefix, or -1 when none does; the
     * order checks in exampleJoinsEstablishesAndLeaves rely on this.
     */
    private static int indexOf(List<String> lines, String prefix) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
