/*
 * Plain request data pairing a product_uuid with userId and id.
 */
package com.dalbero.brush.base.data.protocol

data class BindProductReq(val product_uuid: String, val userId: String, val id: String)
