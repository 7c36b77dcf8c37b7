/*
 * Home view callbacks; only the provider user list result carries a value, a Boolean.
 */
package com.dalbero.brush.app.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface HomeView : BaseView {

  fun onGetProfileWeekActivityResult()
  fun onGetProviderUserList(result: Boolean)
  fun onSyncAllResult()
}
