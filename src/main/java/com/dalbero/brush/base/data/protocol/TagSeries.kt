/*
 * Names the two kinds of toothbrush handle: NORMAL and PRO.
 */
package com.dalbero.brush.base.data.protocol

/**
 * 智能牙刷牙柄的类型
 */
enum class TagSeries {
    NORMAL, PRO
}
