/*
 * Computes once, and caches, whether the device meets three hardware thresholds: SDK level,
 * maximum heap in megabytes and the highest core frequency read from sysfs. init() runs the check
 * under the class lock. isCapable and getReason call init themselves, so callers need no set
 * order. The pure check(...) holds the decision rules and can be tested with chosen numbers.
 */
package com.evernote.android.multishotcamera.magic.state;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Decides once per process whether the device is strong enough for the automatic document capture (the frame
 * analysis of the magic mode); weak devices get the simple camera.
 */
public final class AutoCaptureCapable {

    /** Why a device isn't capable. */
    public enum Reason {
        SDK_VERSION,
        HEAP_SIZE,
        CPU_FREQUENCY
    }

    /**
     * The minimum SDK level; lower levels fail first.
     */
    @VisibleForTesting
    static final int MIN_SDK = Build.VERSION_CODES.LOLLIPOP;
    @VisibleForTesting
    static final long MIN_HEAP_MB = 128;
    /**
     * 1,500,000 kHz is 1.5 GHz.
     */
    @VisibleForTesting
    static final long MIN_CPU_FREQUENCY_KHZ = 1_500_000;

    /**
     * sysfs directory with one cpuN subdirectory per core.
     */
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /**
     * Needed apart from sReason because a null reason already means capable, so it can't also mean
     * not yet checked.
     */
    private static boolean sInitialized;
    private static Reason sReason;

    private AutoCaptureCapable() {
        // no instances
    }

    /**
     * Checks the device; later calls do nothing. May read system files, so call it off the main thread when
     * possible.
     */
    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        // The heap limit is converted from bytes to whole megabytes, so 268,435,456 bytes gives
        // 256 and passes the 128 MB limit.
        sReason = check(Build.VERSION.SDK_INT, Runtime.getRuntime().maxMemory() / 1024 / 1024, readMaxCpuFrequencyKhz());
        // Set only after the check finishes; all access goes through synchronized methods, so the
        // check runs at most once.
        sInitialized = true;
        Logger.d("Auto capture capable %b, reason %s", sReason == null, sReason);
    }

    public static synchronized boolean isCapable() {
        init();
        return sReason == null;
    }

    /**
     * @return why the device isn't capable, {@code null} if it is
     */
    @Nullable
    public static synchronized Reason getReason() {
        init();
        return sReason;
    }

    /**
     * @param cpuFrequencyKhz the highest core frequency, a negative value if unknown (then it isn't held against
     *                        the device)
     * @return the first failed requirement, {@code null} if all are met
     */
    @VisibleForTesting
    @Nullable
    static Reason check(int sdkInt, long heapMb, long cpuFrequencyKhz) {
        // Rules are checked in order and the first failure is returned, so a device too old and
        // too small reports only SDK_VERSION.
        if (sdkInt < MIN_SDK) {
            return Reason.SDK_VERSION;
        }
        if (heapMb < MIN_HEAP_MB) {
            return Reason.HEAP_SIZE;
        }
        // A frequency of 1,200,000 kHz fails here, but -1 (unreadable) passes, so missing sysfs
        // data never blocks the feature.
        if (cpuFrequencyKhz >= 0 && cpuFrequencyKhz < MIN_CPU_FREQUENCY_KHZ) {
            return Reason.CPU_FREQUENCY;
        }
        return null;
    }

    /**
     * @return the highest max frequency of all cores in kHz, -1 if it can't be read
     */
    private static long readMaxCpuFrequencyKhz() {
        long max = -1;
        // listFiles returns null when the directory doesn't exist or can't be listed, and then the
        // frequency counts as unknown.
        File[] cpus = new File(CPU_DIR).listFiles();
        if (cpus == null) {
            return max;
        }
        for (File cpu : cpus) {
            // Keeps cpu0, cpu1 and so on, and skips entries such as cpufreq or cpuidle that live
            // in the same directory.
            if (!cpu.getName().matches("cpu\\d+")) {
                continue;
            }
            File file = new File(cpu, "cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    // Takes the maximum over all cores, so one fast core in a mixed cluster is
                    // enough to pass.
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException ignored) {
                // core offline or file not readable
            }
        }
        return max;
    }
}
