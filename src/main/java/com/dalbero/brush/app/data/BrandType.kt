/*
 * Lists phone maker names as lowercase enum constants.
 */
package com.dalbero.brush.app.data

enum class BrandType {
    huawei, xiaomi, oppo, vivo, meizu
}
