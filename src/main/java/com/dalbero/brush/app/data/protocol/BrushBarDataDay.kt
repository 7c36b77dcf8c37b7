/*
 * Seven weekday labels, ordered from Sunday through Saturday.
 */
package com.dalbero.brush.app.data.protocol

enum class BrushBarDataDay {
    SUN, MON, TUE, WED, THU, FRI, SAT
}
