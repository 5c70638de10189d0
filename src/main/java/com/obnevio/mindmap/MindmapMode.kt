/*
 * Defines the per-note mode whose int value is stored in preferences.
 */
package com.obnevio.mindmap

enum class MindmapMode(val value: Int) {
    MIND(0),
    OUTLINE(1);
}
