/*
 * One ToneGenerator on the system stream at full volume plays every tone, and each event has its
 * own tone and length: a 50 ms beep for a click, 200 ms for a warning, 400 ms for access denied.
 */
package com.aldatro.iiot.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short feedback tones, one distinct tone for each event.
 */
public class SoundUtils {
    private final ToneGenerator toneGenerator;

    public SoundUtils(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    }

    public void playClick() {
        // startTone takes its length in milliseconds, so the more serious the event, the longer
        // its tone.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
    }

    public void playWarning() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 200);
    }

    public void playAccessDenied() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 400);
    }
}
