/*
 * Turns a map into an array of key-value pairs; a null value makes the !! throw.
 */
package com.dalbero.brush.base.ext

fun <K, V> Map<K, V>.toVarargArray(): Array<Pair<K, V>> = map { Pair(it.key, it.value!!) }.toTypedArray()
