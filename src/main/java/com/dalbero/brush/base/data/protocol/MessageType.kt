/*
 * Lists the four sender-to-recipient pairings a message can have.
 */
package com.dalbero.brush.base.data.protocol

enum class MessageType{
    PROVIDER_TO_CUSTOMER,
    SYSTEM_TO_CUSTOMER,
    SYSTEM_TO_PROVIDER,
    CUSTOMER_TO_PROVIDER

}
