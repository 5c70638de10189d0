/*
 * Addresses a row by group index, child index (-1 for the group row) and flat position.
 */
package com.evernote.ui

data class Position(val group: Int, val child: Int, val flatPos: Int) {
    companion object {
        val INVALID = Position(Integer.MIN_VALUE, Integer.MIN_VALUE, -1)
    }
}
