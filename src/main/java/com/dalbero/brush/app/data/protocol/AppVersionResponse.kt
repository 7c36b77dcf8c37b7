/*
 * Holds parsed version metadata as a list of Element entries.
 */
package com.dalbero.brush.app.data.protocol

data class AppVersionResponse ( val elements : List<Element> )
