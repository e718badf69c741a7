// Stand-in for the native video engine (camera, codecs, renderers): the "camera" draws a moving test pattern at the
// asked size and rate, the "encoder" sends that picture as raw 8-bit luma behind a width/height header, received
// frames are decoded from the same form, and snapshots are the last frame of a user written as a PNG file.
package com.netease.nrtc.video.core;

import android.content.Context;
import android.hardware.Camera;

import com.netease.nrtc.engine.impl.EngineCallback;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VideoEngine {
    private static final int HEADER = 8;

    private final Context context;
    private final VideoEngineCallback callback;
    private final EngineCallback engineCallback;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-video");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Long, IVideoRender> remoteRenders = new HashMap<>();
    private final Set<Long> rendering = new HashSet<>();
    private final Set<Long> receivers = new HashSet<>();
    private final Set<Long> receiving = new HashSet<>();
    // uid -> last frame {width, height, luma}; the local user's frame is under key 0
    private final Map<Long, Frame> frames = new HashMap<>();
    private final Set<Long> firstRendered = new HashSet<>();
    private long localUid;
    private IVideoRender localRender;
    private IVideoCapturer capturer;
    private ScheduledFuture<?> captureTask;
    private VideoFormat captureFormat = new VideoFormat(0, 0, 0);
    private VideoFormat sendFormat = new VideoFormat(0, 0, 0);
    private VideoFormat decodeFormat = new VideoFormat(0, 0, 0);
    private int frameCount;
    private boolean sending;
    private boolean keyFrameRequested = true;
    private boolean frameFilter;
    private int frameFilterFormat;
    private boolean localPreviewMirror;
    private boolean transportMirror;

    private static final class Frame {
        final int width;
        final int height;
        final byte[] luma;

        Frame(int width, int height, byte[] luma) {
            this.width = width;
            this.height = height;
            this.luma = luma;
        }
    }

    public VideoEngine(Context context, VideoEngineCallback callback, EngineCallback engineCallback) {
        this.context = context;
        this.callback = callback;
        this.engineCallback = engineCallback;
    }

    public boolean create() {
        return true;
    }

    public void release() {
        stopCapture();
        clock.shutdownNow();
    }

    public synchronized void setLocalUid(long uid) {
        localUid = uid;
    }

    public synchronized boolean setupLocalRenderer(IVideoRender render, int renderMode, boolean mirror) {
        localRender = render;
        return true;
    }

    /** Binds a render target to a remote user (null unbinds); a target already bound to another user is refused. */
    public synchronized boolean setupRemoteRenderer(IVideoRender render, long uid, int renderMode, boolean mirror) {
        for (Map.Entry<Long, IVideoRender> bound : remoteRenders.entrySet()) {
            if (render != null && bound.getValue() == render && bound.getKey() != uid) {
                return false;
            }
        }
        if (render == null) {
            remoteRenders.remove(uid);
        } else {
            remoteRenders.put(uid, render);
        }
        return true;
    }

    public synchronized int setupCapturer(IVideoCapturer capturer) {
        this.capturer = capturer;
        return 0;
    }

    public synchronized boolean hasExternalCapturer() {
        return capturer != null;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public synchronized void startCapture(int width, int height, int frameRate) {
        if (captureTask != null) {
            captureTask.cancel(false);
        }
        captureFormat = new VideoFormat(width, height, frameRate);
        captureTask = clock.scheduleAtFixedRate(this::captureFrame, 0, 1000 / Math.max(frameRate, 1),
                TimeUnit.MILLISECONDS);
        clock.execute(() -> callback.onVideoCapturerStarted(true));
    }

    public void stopCapture() {
        synchronized (this) {
            if (captureTask == null) {
                return;
            }
            captureTask.cancel(false);
            captureTask = null;
            captureFormat = new VideoFormat(0, 0, 0);
            frames.remove(0L);
            firstRendered.remove(0L);
        }
        callback.onVideoCapturerStopped();
    }

    private void captureFrame() {
        byte[] encoded = null;
        Frame frame;
        long uid;
        boolean keyFrame;
        boolean first;
        boolean rendered;
        synchronized (this) {
            if (captureTask == null) {
                return;
            }
            uid = localUid;
            int count = frameCount++;
            frame = drawPattern(captureFormat.width, captureFormat.height, count);
            first = frames.put(0L, frame) == null;
            rendered = localRender != null && rendering.contains(0L) && firstRendered.add(0L);
            keyFrame = keyFrameRequested;
            if (sending) {
                keyFrameRequested = false;
                Frame sent = sendFormat.isValid() ? drawPattern(sendFormat.width, sendFormat.height, count) : frame;
                encoded = ByteBuffer.allocate(HEADER + sent.luma.length).putInt(sent.width).putInt(sent.height)
                        .put(sent.luma).array();
            }
        }
        if (first) {
            callback.onFirstVideoFrameAvailable(uid);
            callback.onFrameResolutionChanged(uid, frame.width, frame.height, 0);
        }
        if (rendered) {
            callback.onFirstFrameRendered(uid);
        }
        if (encoded != null) {
            callback.onVideoEncoded(encoded, encoded.length, keyFrame ? 1 : 0);
        }
    }

    private static Frame drawPattern(int width, int height, int count) {
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luma[y * width + x] = (byte) (x + y + count * 8);
            }
        }
        return new Frame(width, height, luma);
    }

    public synchronized void startRender(long uid) {
        rendering.add(uid);
    }

    public synchronized void stopRender(long uid) {
        rendering.remove(uid);
        firstRendered.remove(uid);
    }

    public synchronized void startSend() {
        sending = true;
        keyFrameRequested = true;
    }

    public synchronized void stopSend() {
        sending = false;
    }

    public synchronized boolean isSending() {
        return sending;
    }

    public synchronized boolean isEncoding() {
        return sending && captureTask != null;
    }

    public synchronized void setSendFormat(int width, int height, int frameRate) {
        sendFormat = new VideoFormat(width, height, frameRate);
    }

    public synchronized VideoFormat getCaptureFormat() {
        return captureFormat;
    }

    public synchronized VideoFormat getEncodeFormat() {
        return sendFormat;
    }

    public synchronized VideoFormat getDecodeFormat() {
        return decodeFormat;
    }

    // Bitrate, frame dropping, codec choice, protocol level and the picture transforms below steer the native
    // encoder and renderer; the raw stand-in stream has nothing to tune.
    public void setBitrate(int bitrateBps, int level, float ratio) {
    }

    public void dropFrames(int flag, int longTimeDrop) {
    }

    public void setCodec(long uid, int codec, boolean flag, boolean arg4) {
    }

    public void setProtocolLevel(long uid, int level) {
    }

    public void setOrientation(int degrees) {
    }

    public void setCaptureOrientation(int degrees) {
    }

    public void setCropRatio(int ratio) {
    }

    public void setRotateInRendering(boolean rotate) {
    }

    public synchronized void forceKeyFrame() {
        keyFrameRequested = true;
    }

    /** Starts the next encoder (true) with a key frame, or has the decoders wait for one (false). */
    public synchronized void resetCodec(boolean encoder) {
        if (encoder) {
            keyFrameRequested = true;
        } else {
            for (Long uid : receiving) {
                engineCallback.requestRemoteKeyFrame(uid);
            }
        }
    }

    public boolean isHwEncoding() {
        return false;
    }

    public boolean isHwDecoding(long uid) {
        return false;
    }

    public synchronized void addReceiver(long uid, int protocolLevel) {
        receivers.add(uid);
    }

    public synchronized void startReceive(long uid) {
        if (receivers.contains(uid)) {
            receiving.add(uid);
        }
    }

    public synchronized void stopReceive(long uid) {
        receiving.remove(uid);
    }

    public synchronized boolean isReceiveEnabled(long uid) {
        return receiving.contains(uid);
    }

    public synchronized void deleteChannel(long uid) {
        receivers.remove(uid);
        receiving.remove(uid);
        frames.remove(uid);
        firstRendered.remove(uid);
    }

    /** Decodes a frame sent by another stand-in engine (header: width, height; then luma). */
    public void receiveFrame(long uid, int width, byte[] data, int height, boolean isRemote) {
        boolean first;
        boolean resized;
        boolean rendered;
        Frame frame;
        synchronized (this) {
            if (!receiving.contains(uid) || data == null || data.length < HEADER) {
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            int frameWidth = buffer.getInt();
            int frameHeight = buffer.getInt();
            byte[] luma = new byte[data.length - HEADER];
            buffer.get(luma);
            frame = new Frame(frameWidth, frameHeight, luma);
            Frame previous = frames.put(uid, frame);
            first = previous == null;
            resized = first || previous.width != frameWidth || previous.height != frameHeight;
            rendered = remoteRenders.containsKey(uid) && rendering.contains(uid) && firstRendered.add(uid);
            decodeFormat = new VideoFormat(frameWidth, frameHeight, decodeFormat.frameRate);
        }
        if (first) {
            callback.onFirstVideoFrameAvailable(uid);
        }
        if (resized) {
            callback.onFrameResolutionChanged(uid, frame.width, frame.height, 0);
        }
        if (rendered) {
            callback.onFirstFrameRendered(uid);
        }
    }

    public synchronized VideoReceiveStats getReceiveStats(long uid) {
        Frame frame = frames.get(uid);
        if (frame == null || uid == 0L) {
            return null;
        }
        VideoReceiveStats stats = new VideoReceiveStats();
        stats.width = frame.width;
        stats.height = frame.height;
        return stats;
    }

    // Whether others subscribed, local recording and the shared EGL context matter to the native encoder and renderer.
    public void setRemoteSubscribed(boolean subscribed) {
    }

    public boolean updateSharedEglContext(javax.microedition.khronos.egl.EGLContext context) {
        return true;
    }

    public boolean updateSharedEgl14Context(android.opengl.EGLContext context) {
        return true;
    }

    public void setLocalRecording(boolean recording) {
    }

    /** Writes the last frame of uid (0 or the local uid: the camera) to a PNG file; the result comes by onSnapshot. */
    public synchronized boolean takeSnapshot(long uid) {
        if (clock.isShutdown()) {
            return false;
        }
        Frame frame = frames.get(uid == localUid ? 0L : uid);
        clock.execute(() -> {
            String path = null;
            if (frame != null) {
                File dir = context.getExternalFilesDir("snapshot");
                File file = new File(dir != null ? dir : context.getFilesDir(), uid + "-" + System.currentTimeMillis()
                        + ".png");
                try {
                    writePng(frame, file);
                    path = file.getAbsolutePath();
                } catch (IOException e) {
                    file.delete();
                }
            }
            callback.onSnapshot(uid, path != null, path);
        });
        return true;
    }

    private static void writePng(Frame frame, File file) throws IOException {
        file.getParentFile().mkdirs();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < frame.height; y++) {
                deflater.write(0);
                deflater.write(frame.luma, y * frame.width, frame.width);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // 8-bit grayscale, deflate, no filter, no interlace
            writeChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(frame.width).putInt(frame.height).put((byte) 8)
                    .array());
            writeChunk(out, "IDAT", pixels.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
        }
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Attaches the video of uid (0 = local) to a recorder target (0 detaches): there must be such a video. */
    public synchronized boolean attachRecorder(long uid, long target) {
        return uid == 0L || receivers.contains(uid);
    }

    public synchronized void setFrameFilter(boolean enabled) {
        frameFilter = enabled;
    }

    public synchronized boolean isFrameFilterEnabled() {
        return frameFilter;
    }

    public synchronized void setFrameFilterFormat(int format) {
        frameFilterFormat = format;
    }

    public synchronized int getFrameFilterFormat() {
        return frameFilterFormat;
    }

    public synchronized void setLocalPreviewMirror(boolean mirror) {
        localPreviewMirror = mirror;
    }

    public synchronized boolean isLocalPreviewMirror() {
        return localPreviewMirror;
    }

    public synchronized void setTransportMirror(boolean mirror) {
        transportMirror = mirror;
    }

    public synchronized boolean isTransportMirror() {
        return transportMirror;
    }
}
