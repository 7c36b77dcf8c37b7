/*
 * Pairs a TagStyle with a mutable selection flag that starts unselected.
 */
package com.dalbero.brush.base.data.protocol

data class ChooseSensorStyleData(
    var tagStyle: TagStyle,
    var isSelect: Boolean = false
)
