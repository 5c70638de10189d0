/*
 * Turns per-frame gains into at most num wave heights between 0 and 1. Both overloads smooth each
 * gain with its neighbours and scale it into 0–255. They then use a histogram to set a floor that
 * skips about the quietest 5% of frames and a ceiling that skips about the loudest 1%. Each gain
 * is mapped into that band and squared, and evenly spaced frames are sampled.
 */
package com.evernote.audio.record.wave;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GenerateWave {

    public static List<Double> computeWave(SoundFile soundFile, int num) {

        int mNumFrames = soundFile.getNumFrames();
        int mFrameGains[] = soundFile.getFrameGains();

        double smoothedGains[] = new double[mNumFrames];
        // One or two frames are copied as they are. With three or more, inner frames average three
        // neighbours and the ends average two, so 3, 6, 9 become 4.5, 6, 7.5.
        if (mNumFrames == 1) {
            smoothedGains[0] = mFrameGains[0];
        } else if (mNumFrames == 2) {
            smoothedGains[0] = mFrameGains[0];
            smoothedGains[1] = mFrameGains[1];
        } else if (mNumFrames > 2) {
            smoothedGains[0] =
                    (mFrameGains[0] / 2.0) +
                            (mFrameGains[1] / 2.0);
            for (int i = 1; i < mNumFrames - 1; i++) {
                smoothedGains[i] =
                        (mFrameGains[i - 1] / 3.0) +
                                (mFrameGains[i] / 3.0) +
                                (mFrameGains[i + 1] / 3.0);
            }
            smoothedGains[mNumFrames - 1] =
                    (mFrameGains[mNumFrames - 2] / 2.0) +
                            (mFrameGains[mNumFrames - 1] / 2.0);
        }
        // Compute the max value
        double maxGain = 1.0;
        for (int i = 0; i < mNumFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }

        // Only scales down: a peak of 510 gives factor 0.5, so the peak lands on 255.
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }
        // Counts frames per clamped level 0–255; mMaxGain, the highest level used, seeds the
        // ceiling search.
        int histogram[] = new int[256];
        int mMaxGain = 0;
        for (int i = 0; i < mNumFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;
            if (smoothedGain > mMaxGain)
                mMaxGain = smoothedGain;
            histogram[smoothedGain]++;
        }

        double minGain = 0;
        int sum = 0;
        // Walks up from level 0 until numFrames/20 frames are counted, so 200 frames stop after
        // 10. With fewer than 20 frames the threshold is 0 and minGain stays 0.
        while (minGain < 255 && sum < mNumFrames / 20) {
            sum += histogram[(int) minGain];
            minGain++;
        }
        double gainCeiling = mMaxGain;
        sum = 0;
        // Walks down from mMaxGain until numFrames/100 frames are counted, stopping at 2 at the
        // lowest; 200 frames need 2 counted.
        while (gainCeiling > 2 && sum < mNumFrames / 100) {
            sum += histogram[(int) gainCeiling];
            gainCeiling--;
        }
        double[] frameGains = new double[mNumFrames];
        // If the floor meets or passes the ceiling, a range of 1 avoids division by zero.
        double range = gainCeiling - minGain;
        if (range <= 0)
            range = 1;
        for (int i = 0; i < mNumFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Clamping then squaring flattens quiet frames: 100 with floor 10 and ceiling 190
            // gives 90/180 = 0.5, stored as 0.25.
            frameGains[i] = value * value;
        }


        List<Double> list = new ArrayList<>();
        int numFrames = mNumFrames;
        if (numFrames > 0) {
            // 1000 frames with num 100 give step 10 and indices 0 to 990; 250 frames give step 2
            // and stop at index 198; 50 frames give only 50 values. A num of 0 throws
            // ArithmeticException.
            int step = numFrames / num;
            if (step == 0) {
                step = 1;
            }
            Log.d("GenerateWave", "GenerateWave attachment numFrames = " + numFrames + ",,,step = " + step);
            for (int i = 0; i < numFrames; i = i + step) {
                list.add(frameGains[i]);
                if (list.size() >= num) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Same steps as the SoundFile overload; frameGains must hold at least numFrames entries.
     */
    public static List<Double> computeWave(int numFrames, int[] frameGains, int num) {

        double smoothedGains[] = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] =
                    (frameGains[0] / 2.0) +
                            (frameGains[1] / 2.0);
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] =
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0);
            }
            smoothedGains[numFrames - 1] =
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0);
        }
        // Compute the max value
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }

        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }
        int histogram[] = new int[256];
        int mMaxGain = 0;
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;
            if (smoothedGain > mMaxGain)
                mMaxGain = smoothedGain;
            histogram[smoothedGain]++;
        }

        double minGain = 0;
        int sum = 0;
        while (minGain < 255 && sum < numFrames / 20) {
            sum += histogram[(int) minGain];
            minGain++;
        }
        double gainCeiling = mMaxGain;
        sum = 0;
        while (gainCeiling > 2 && sum < numFrames / 100) {
            sum += histogram[(int) gainCeiling];
            gainCeiling--;
        }
        double[] wave = new double[numFrames];
        double range = gainCeiling - minGain;
        if (range <= 0)
            range = 1;
        for (int i = 0; i < numFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            wave[i] = value * value;
        }


        List<Double> list = new ArrayList<>();
        if (numFrames > 0) {
            int step = numFrames / num;
            if (step == 0) {
                step = 1;
            }
            Log.d("GenerateWave", "GenerateWave attachment numFrames = " + numFrames + ",,,step = " + step);
            for (int i = 0; i < numFrames; i = i + step) {
                list.add(wave[i]);
                if (list.size() >= num) {
                    break;
                }
            }
        }
        return list;
    }
}
