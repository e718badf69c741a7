package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.voice.setting.AudioSettings;

/** The audio codec ids: the supported ones are the digits of AudioSettings' widest codec set. */
public interface RtcAudioCodec {
    static boolean isSupported(int codec) {
        // If the codec set reads 136, codec 3 passes and 2 fails. Only ids 1 to 9 are single
        // digits.
        return codec >= 1 && codec <= 9 && String.valueOf(AudioSettings.getSupportedCodecs(false))
                .indexOf(Character.forDigit(codec, 10)) >= 0;
    }
}
