/*
 * Holds three immutable string ids for an order, its user and product.
 */
package com.dalbero.brush.base.data.protocol

data class CreateOrderReq(
    val order_uuid: String,
    val order_userId: String,
    val order_product_uuid: String
)
