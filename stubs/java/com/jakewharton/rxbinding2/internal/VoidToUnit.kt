// Stand-in for rxbinding-kotlin 2.0's VoidToUnit (com.jakewharton.rxbinding2.internal), which the
// served rxbinding-kotlin 2.2.0 only has as AnyToUnit: maps each emission of a binding to Unit.
package com.jakewharton.rxbinding2.internal

import io.reactivex.functions.Function

object VoidToUnit : Function<Any, Unit> {
    override fun apply(ignored: Any) = Unit
}
