/*
 * Priority levels; YXCallable compares values, so smaller values sort first.
 */
package com.obnevio.foundation.threading

enum class ThreadPriority(val value: Int){
    UserInteractive(0),
    UserInitiated(2),
    Normal(5),
    Utility(10),
    Background(11),
}
