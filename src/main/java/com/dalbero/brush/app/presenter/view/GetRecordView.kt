/*
 * Single view callback through which a presenter hands back a list of BrushActivity records.
 */
package com.dalbero.brush.app.presenter.view

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.presenter.view.BaseView

interface GetRecordView : BaseView {

  fun onGetMonthRecordResult(records: List<BrushActivity>)
}
