/*
 * Wraps a single integer versionCode in an immutable data class value.
 */
package com.dalbero.brush.app.data.protocol

data class Element(val versionCode: Int)
