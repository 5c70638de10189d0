package com.obnevio.cospace.bean

/**
 * Posted on RxBus when the notes of the co-spaces have been synced, so that the space screens reload them.
 */
class CoSpaceNotesSyncDone
