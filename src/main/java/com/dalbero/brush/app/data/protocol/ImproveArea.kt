/*
 * Holds eight mutable flags, all false by default, one for each pairing of In or Out with a
 * corner; equality compares every flag.
 */
package com.dalbero.brush.app.data.protocol

data class ImproveArea(
    var showInTopRight: Boolean = false,
    var showInBottomRight: Boolean = false,
    var showInTopLeft: Boolean = false,
    var showInBottomLeft: Boolean = false,
    var showOutTopRight: Boolean = false,
    var showOutBottomRight: Boolean = false,
    var showOutTopLeft: Boolean = false,
    var showOutBottomLeft: Boolean = false,
)
