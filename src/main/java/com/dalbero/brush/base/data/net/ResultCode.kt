/*
 * Holds the shared status constant, where SUCCESS equals zero.
 */
package com.dalbero.brush.base.data.net

class ResultCode {
    companion object {
        const val SUCCESS = 0
    }
}
