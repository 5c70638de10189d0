/*
 * A spring-like interpolation: a sine wave around 1 whose period depends on factor and whose
 * amplitude decays as input grows.
 */
package com.obnevio.main.view

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class MainTabSpringInterpolator(val factor: Float) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        return (1.5.pow(input * -10.0) * 0.3 * sin((input - factor / 4) * Math.PI / factor) + 1).toFloat()
    }

}
