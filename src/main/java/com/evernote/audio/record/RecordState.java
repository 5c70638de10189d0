/*
 * Enumerates the states of a recording: idle, recording, paused and stopped.
 */
package com.evernote.audio.record;

public enum RecordState {
    IDLE,
    RECORDING,
    PAUSE,
    STOP
}
