/*
 * Builds a list of random wave values for an audio attachment. The list is built on the IO
 * scheduler, and the attachment and list are handed to the callback on the main thread.
 */
package com.obnevio.note.composer.richtext.ce

import com.evernote.note.composer.Attachment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random
import timber.log.Timber

class AudioWaveDataProvider(
    val attachment: Attachment,
    private val callback: IAudioWaveDataProviderCallback,
    private val count: Int
) {
    private val MAX_VALUE = 10

    fun loadWaveData() {
        Timber.d { "lxm attachment loadWaveData....count = $count" }
        Single.create<List<Double>> { emitter -> emitter.onSuccess(randomWave(count)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                callback.didLoadComplete(null, attachment, list)
            }
    }

    fun randomWave(count: Int): List<Double> {
        val list = mutableListOf<Double>()
        // The range is inclusive, so a count of 4 yields five values.
        for (i in 0..count) {
            // Fixed symbols so the formatted value always parses back as a double
            val decimalFormat = DecimalFormat("#.0", DecimalFormatSymbols(Locale.ROOT))
                .format(1.0 * Random.nextInt(MAX_VALUE) / MAX_VALUE - 0.5)
            // nextInt(10) gives 0 to 9, so values run from -0.5 to 0.4. For example, 7 gives
            // 0.19999999999999996, which formats as ".2" and parses back as 0.2.
            val value = decimalFormat.toDouble()
            Timber.d { "wave value = $value" }
            list.add(value)
        }
        return list
    }
}
