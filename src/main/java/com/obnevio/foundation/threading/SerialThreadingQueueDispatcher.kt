/*
 * Spreads serial work over a fixed set of SerialThreadingQueue channels. A channel index picks one
 * queue: tasks on the same channel run one after another, while different channels proceed
 * independently. acquireChannel suggests a channel, and each submit routes to the queue for the
 * given index.
 */
package com.obnevio.foundation.threading

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.random.Random

class SerialThreadingQueueDispatcher{
    companion object{
        private const val DEFAULT_CHANNEL = 0
    }
    private val serialQueues : List<SerialThreadingQueue>

    init{
        val serialQueues = mutableListOf<SerialThreadingQueue>()

        // Example: 8 cores and a pool size of 4 give 8 channels.
        val maxCount = max(ThreadingConstants.NUMBER_OF_CORES, SerialExecutor.MAXIMUM_POOL_SIZE)
        if (maxCount > 0) {
            for (i in 0..maxCount - 1) {
                val threadingQueue = SerialThreadingQueue()
                serialQueues.add(threadingQueue)
            }
        }
        this.serialQueues = serialQueues
    }

    /**
     * The first idle channel wins. Otherwise the lowest load strictly below channel 0's is chosen,
     * else a random channel. Loads [2,3,1] give 2, while [1,1,3] gives a random one. A load counts
     * only waiting tasks.
     */
    @Synchronized
    fun acquireChannel() : Int {
        // look for a channel which is idle first,
        // otherwise we pick the channel with the lowest workload,
        // or a random one when no channel has a lower workload than the first.
        var channel = DEFAULT_CHANNEL
        var lowestLoad = serialQueues[channel].currentWorkLoad
        var idle = false
        var lowerLoadFound = false
        for (i in serialQueues.indices) {
            val queue = serialQueues[i]
            if (queue.isIdle) {
                idle = true
                channel = i
            } else {
                if (queue.currentWorkLoad < lowestLoad) {
                    lowestLoad = queue.currentWorkLoad
                    channel = i
                    lowerLoadFound = true
                }
            }

            if (idle) {
                break
            }
        }

        if (!idle && !lowerLoadFound) {
            // The random pick ranges over all channels, including busier ones.
            channel = Random.nextInt(0, serialQueues.size)
        }

        return channel
    }

    fun shutdown(){
        serialQueues.forEach {
            it.shutdown()
        }
    }

    /**
     * The returned future yields Unit when the runnable completes.
     */
    fun submit(
        runnable: Runnable,
        priority: ThreadPriority,
        channel: Int,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT) : Future<Unit>{
        return serialQueues[validateChannel(channel)].submit(runnable, priority, Unit, estimateExecutionTime, timeUnit)
    }

    fun <T> submit(
        runnable: Runnable,
        priority: ThreadPriority,
        result: T,
        channel: Int,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT) : Future<T>{
        return serialQueues[validateChannel(channel)].submit(runnable, priority, result, estimateExecutionTime, timeUnit)
    }

    fun <T> submit(
        callable: Callable<T>,
        priority: ThreadPriority,
        channel: Int,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT) : Future<T>{
        return serialQueues[validateChannel(channel)].submit(callable, priority, estimateExecutionTime, timeUnit)
    }

    /**
     * Any index at or above the channel count falls back to channel 0 and shares its ordering.
     */
    private fun validateChannel(channel: Int): Int {
        return if (channel < serialQueues.size) channel else DEFAULT_CHANNEL
    }

}
