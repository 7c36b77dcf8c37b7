package com.dalbero.brush.base.data.protocol

/**
 * Body of the image upload: the image bytes as hex text. The field name is the JSON key.
 */
data class ImageRequest(var binaystring: String = "")
