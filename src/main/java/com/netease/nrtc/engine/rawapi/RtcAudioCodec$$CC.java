package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.voice.setting.AudioSettings;

/** Static part of the audio codec ids: the supported ones are the digits of AudioSettings' widest codec set. */
public class RtcAudioCodec$$CC {
    public static boolean isSupported$$STATIC$$(int codec) {
        return codec >= 1 && codec <= 9 && String.valueOf(AudioSettings.getSupportedCodecs(false))
                .indexOf(Character.forDigit(codec, 10)) >= 0;
    }
}
