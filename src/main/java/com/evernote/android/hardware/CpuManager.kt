package com.evernote.android.hardware

import net.vrallev.android.cat.Cat
import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern

object CpuManager {
    /**
     * Provides the number of CPU cores and the maximum CPU frequency.
     */

    data class Stats(val numberOfCores: Int, val maxFrequency: Int) // In MHz

    /**
     * Default frequency when we can't determine the frequency.
     */
    private var defaultFrequency = 1800 // in MHz

    /**
     * Determine CPU information.
     */
    val stats by lazy {
        // Matches per-core entries such as cpu0 or cpu12, but not cpufreq or cpuidle.
        val pattern = Pattern.compile("cpu\\d+")
        val cpuDir = File("/sys/devices/system/cpu")

        // listFiles returns null when the directory is missing or unreadable. In that case two
        // cores at the default frequency are assumed.
        val cpuFiles = cpuDir.listFiles(FilenameFilter { dir, filename -> pattern.matcher(filename).matches() })
        if (cpuFiles != null) {
            // Assume a minimum of 1 core
            val numCores = cpuFiles.size.coerceAtLeast(1)

            // Only the last failure is kept for the warning.
            var lastException: Exception? = null
            var biggestFrequency = cpuFiles.asSequence()
                    .map {
                        // -1 marks a core whose max frequency file is missing, empty or not an
                        // integer.
                        var freq = -1
                        try {
                            val freqFile = File(it, "cpufreq/cpuinfo_max_freq")
                            val lines = freqFile.readLines()
                            if (lines.isNotEmpty()) {
                                freq = lines.first().trim().toIntOrNull() ?: -1
                            }
                        } catch (e: Exception) {
                            lastException = e
                        }

                        freq
                    }
                    .max() ?: -1

            // No core reported a frequency?
            if (biggestFrequency == -1) {
                lastException?.let {
                    Cat.w(it.message)
                }

                Cat.w("Changed default frequency to $defaultFrequency MHz")
                // Frequencies read from the files are in kHz
                biggestFrequency = defaultFrequency * 1000
            }

            // The files report kHz, so 2400000 becomes 2400 MHz and the fallback 1800000 becomes
            // 1800.
            val maxFreqMHz = biggestFrequency / 1000

            // This logs the frequency in kHz.
            Cat.d("CPU cores $numCores, max frequency $biggestFrequency")

            Stats(numCores, maxFreqMHz)
        } else {
            // Default
            Stats(2, defaultFrequency)
        }
    }

    /**
     * @return The maximum measured CPU frequency in MHz among all cores.
     */
    val maxFrequencyMHz: Int
        get() = stats.maxFrequency

    val numberOfCores: Int
        get() = stats.numberOfCores
}
