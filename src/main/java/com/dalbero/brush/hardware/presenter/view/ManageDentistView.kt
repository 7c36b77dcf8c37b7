/*
 * Callbacks reporting success flags for fetching providers, fetching provider users, and unbinding
 * provider users.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface ManageDentistView : BaseView {

    fun onGetProviderList(result: Boolean)

    fun onGetProviderUserList(result: Boolean)

    fun onUnBindProviderUserList(result: Boolean)

}
