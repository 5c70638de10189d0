/*
 * Top-level shortcuts that wrap a lambda and hand it to ThreadManager.instance for immediate,
 * delayed, periodic or serial execution with a channel number. They use a priority-carrying
 * RunnableBlock or CallableBlock for the immediate, delayed and periodic forms, and a plain
 * Runnable or Callable for the serial ones. asyncMain instead posts the lambda to the Android main
 * thread through RxJava.
 */
package com.obnevio.foundation.threading

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

fun async(priority: ThreadPriority, body: () -> Unit) {
  ThreadManager.instance.execute(RunnableBlock(priority, body))
}

fun <T> asyncSubmit(priority: ThreadPriority, body: () -> T): Future<T> {
  return ThreadManager.instance.submit(CallableBlock(priority, body))
}

fun delayAsync(delay: Long, unit: TimeUnit, priority: ThreadPriority, body: () -> Unit): Future<*> {
  return ThreadManager.instance.schedule(RunnableBlock(priority, body), delay, unit)
}

fun <T> delayAsyncResult(delay: Long, unit: TimeUnit, priority: ThreadPriority,
                          body: () -> T): Future<T> {
  return ThreadManager.instance.schedule(CallableBlock(priority, body), delay, unit)
}

fun interval(initialDelay: Long = 0, period: Long, unit: TimeUnit, priority: ThreadPriority,
             body: () -> Unit): Future<*> {
  // Create a scheduled task with period.
  return ThreadManager.instance.scheduleAtFixedRate(
    RunnableBlock(priority, body), initialDelay, period, unit)
}

/**
 * The lambda is wrapped in a plain Runnable here, so the priority travels as a separate argument
 * to executeSerially.
 */
fun asyncSerial(priority: ThreadPriority, channel: Int = 0, body: () -> Unit): Future<Unit> {
  return ThreadManager.instance.executeSerially(Runnable{ body() }, channel, priority)
}

fun<T> asyncSerialSubmit(priority: ThreadPriority, channel: Int = 0,
                         body: () -> T): Future<T> {
  // Delegate to the ThreadManager
  return ThreadManager.instance.executeSerially(Callable<T>{ body() }, channel, priority)
}

/**
 * The default delay of 0 nanoseconds posts the block to the main thread without waiting, and
 * disposing the returned Disposable before it runs cancels it.
 */
fun asyncMain(delay: Long = 0, unit: TimeUnit = TimeUnit.NANOSECONDS, runnable: () -> Unit):
    Disposable {
  return AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, unit)
}
