/*
 * Holds either a Left or a Right value; the data classes compare by value, and getOrElse unwraps a
 * Right or falls back to a default.
 */
package com.obnevio.audiotranscribe.functional

/**
 * A value of one of two kinds: [Left] (by convention the failure, e.g. a Throwable) or [Right]
 * (the result).
 */
sealed class Either<out L, out R> {
    /**
     * Using Nothing as the other type lets a Left fit any Either<L, R> through out variance.
     */
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /** True for a [Right]. */
    val isRight: Boolean get() = this is Right<R>
}

/**
 * The Right value, or [value] for a Left.
 */
fun <L, R> Either<L, R>.getOrElse(value: R): R = when (this) {
    is Either.Left -> value
    is Either.Right -> b
}
