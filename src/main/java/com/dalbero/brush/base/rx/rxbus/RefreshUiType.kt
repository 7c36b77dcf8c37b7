/*
 * Refresh kinds that RxBus wraps in a UIRefreshEvent when they are posted.
 */
package com.dalbero.brush.base.rx.rxbus

enum class RefreshUiType {
    REFRESH_NOTIFICATION_DEFAULT
}
