/*
 * Month record view callbacks; the mark-away result also passes back a records list plus a year
 * and month.
 */
package com.dalbero.brush.app.presenter.view

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.presenter.view.BaseView

interface MonthRecordView : BaseView {

  fun onGetMonthRecordResult(records: List<BrushActivity>)
  fun onGetMarkAwayResult(markAwayResult: String, records: List<BrushActivity>, year: Int, month: Int)
}
