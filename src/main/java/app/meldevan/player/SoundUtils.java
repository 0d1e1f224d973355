/*
 * Builds 16-bit sample arrays for testing: silence, or a sine tone scaled to the full short range.
 */
package app.meldevan.player;

import java.util.Arrays;

// quick test data to make it sound like something...
public class SoundUtils {

    static short[] zero(int numsamples) {
        short[] audio = new short[numsamples];
        Arrays.fill(audio, (short) 0);
        return audio;
    }

    static short[] wave(int numsamples) {
        return wave(numsamples, 44100);
    }

    static short[] wave(int numsamples, int sr) {
        short val = 0;
        double[] audio_double = new double[numsamples];
        short[] audio = new short[numsamples];
        for (int i=0; i<numsamples; i++) {
            // sr / 440 is integer division, so at 44100 the period is 100 samples (441 Hz); the
            // second sine swells from 0 to 1 over sr samples.
            audio_double[i] = Math.sin(2 * Math.PI * i / (sr / 440)) * Math.sin(Math.PI * i / sr);
            val = (short)(audio_double[i] * Short.MAX_VALUE);
            audio[i] = val;
        }
        return audio;
    }
}
