/*
 * Holds fixed tag text and an isFirst flag alongside a mutable style, checked state and profileId.
 */
package com.dalbero.brush.app.data.protocol

import com.dalbero.brush.base.data.protocol.TagStyle

data class MessageTagData(
    val text: String,
    var tagStyle: TagStyle = TagStyle.DEFAULT,
    val isFirst: Boolean = false,
    var isChecked: Boolean = false,
    var profileId: String = "",
)
