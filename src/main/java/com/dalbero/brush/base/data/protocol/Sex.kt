/*
 * Lists a user's sex, with UNKNOWN as a third value.
 */
package com.dalbero.brush.base.data.protocol

/**
 * 用户的性别
 */
enum class Sex {
    MALE, FEMALE, UNKNOWN
}
