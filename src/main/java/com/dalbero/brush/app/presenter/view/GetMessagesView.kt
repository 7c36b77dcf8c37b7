/*
 * View callbacks through which a presenter hands back a list of BrushActivity records and a list
 * of MessageData items.
 */
package com.dalbero.brush.app.presenter.view

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.presenter.view.BaseView

interface GetMessagesView : BaseView {

  fun onGetMonthRecordResult(records: List<BrushActivity>)

  fun onGetMessagesResult(messageDatas: List<MessageData>)
}
