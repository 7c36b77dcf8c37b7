/*
 * Four colour-named categories for a brushing activity's time, carrying no data.
 */
package com.dalbero.brush.base.data.protocol

enum class BrushActivityTimeType{
    GREEN,
    RED,
    GREY,
    TRANSPARENT
}
