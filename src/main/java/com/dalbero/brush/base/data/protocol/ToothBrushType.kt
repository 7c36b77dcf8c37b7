/*
 * Names the toothbrush kind as electric, manual or UNKNOWN.
 */
package com.dalbero.brush.base.data.protocol

/**
 * 智能牙刷的类型
 */
enum class ToothBrushType {
    ELECTRIC, MANUAL, UNKNOWN
}
