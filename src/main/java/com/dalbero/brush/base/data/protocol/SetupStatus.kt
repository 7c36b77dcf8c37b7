package com.dalbero.brush.base.data.protocol

/**
 * 配置的状态信息
 */
enum class SetupStatus {
    /**
     * 未进行任何配置
     */
    NO_SETUP,

    /**
     * Hub配置完成
     */
    HUB_SETUP_FINISH,

    /**
     * Tag配置完成
     */
    TAG_SETUP_FINISH
}
