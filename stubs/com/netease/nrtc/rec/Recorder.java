// Stand-in for the native local recorder's interface (the implementation here is FileRecorder).
package com.netease.nrtc.rec;

/** Local recording of the call audio, and of a user's audio and video, to files. */
public interface Recorder {
    /** Recorder to engine notifications. */
    interface RecordListener {
        void onLowStorageSpaceWarning(long bytes);

        /** uid 0 = the local user. */
        void onAVRecordingCompletion(long uid, String file);

        void onAudioRecordingCompletion(String file);
    }

    /** Engine side that attaches a user's media (uid 0 = local) to a recorder target; target 0 detaches. */
    interface MediaSource {
        boolean attachRecorder(long uid, long target);
    }

    void setAudioRecordMode(int mode);

    boolean init(RecordListener listener, MediaSource source, String directory);

    boolean startAVRecording(long uid);

    boolean stopAVRecording(long uid);

    boolean startAudioRecording();

    boolean stopAudioRecording();

    void stopAll();
}
