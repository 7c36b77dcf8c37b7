package com.dalbero.brush.app.data.protocol

data class ImproveArea(
    var isShowInTopRight: Boolean = false,
    var isShowInBottomRight: Boolean = false,
    var isShowInTopLeft: Boolean = false,
    var isShowInBottomLeft: Boolean = false,
    var isShowOutTopRight: Boolean = false,
    var isShowOutBottomRight: Boolean = false,
    var isShowOutTopLeft: Boolean = false,
    var isShowOutBottomLeft: Boolean = false,
)
