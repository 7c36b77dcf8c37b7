package com.dalbero.brush.app.utils

interface UpdateListener {
    /**
     * A newer version than this app's is published.
     */
    fun onNewUpdate(version: Int)
}
