/*
 * Shows the notification list: messages are fetched through the presenter in date windows that
 * step back in time, collected in messageList and filtered by a horizontal row of profile tags.
 * The tag row is built from the cached profiles, with an "all" tag first. Each result page is
 * appended and then re-rendered through whichever tag is checked, so the filter survives paging.
 * Tapping an activity-ready message asks the presenter for the brushing record at that message's
 * timestamp, and the first returned record opens RecordDetailActivity.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.MessageTagData
import com.dalbero.brush.app.injection.component.DaggerAppModuleComponent
import com.dalbero.brush.app.presenter.GetMessagesPresenter
import com.dalbero.brush.app.presenter.view.GetMessagesView
import com.dalbero.brush.app.ui.adapter.MessageTagAdapter
import com.dalbero.brush.app.ui.adapter.MessagesAdapter
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.BrushActivityExtra
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.MessageSubType
import com.dalbero.brush.base.rx.rxbus.RefreshUiType
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.provider.cache.GlobalCache
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_notifications.*
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import timber.log.Timber

class NotificationsActivity : BaseMvpActivity<GetMessagesPresenter>(), GetMessagesView {

    private lateinit var mMessagesAdapter: MessagesAdapter
    /**
     * Holds every page loaded so far and is never cleared, so both tag filtering and sorting run
     * over the whole history fetched.
     */
    private val messageList = mutableListOf<MessageData>()
    /**
     * Lower bound of the range already requested, moved back by each loadData call; for example,
     * starting at now, the first load asks for now-14d..now and leaves it at now-14d, then a
     * load-more asks for now-21d..now-14d.
     */
    private var currentTime: DateTime = DateTime.now()

    private val messageTagList = mutableListOf<MessageTagData>()
    private lateinit var mMessageTagAdapter: MessageTagAdapter

    override fun injectComponent() {
        DaggerAppModuleComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .build().inject(this)
        // The presenter reports back through this reference into onGetMessagesResult and
        // onGetMonthRecordResult.
        mPresenter.mView = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        // Must run before generateTagList, because that method calls setData on
        // mMessageTagAdapter, a lateinit assigned in setUpRecyclerView; the reverse order would
        // throw UninitializedPropertyAccessException.
        initView()

        RxBus.instance.postRxEvent(RefreshUiType.REFRESH_NOTIFICATION_DEFAULT)

        generateTagList()

        // false selects the 14-day first window instead of the 7-day load-more window.
        loadData(false)
    }

    private fun generateTagList() {
        // Only this tag has isFirst set; it starts checked, so the first result page is shown
        // unfiltered.
        messageTagList.add(MessageTagData(
                text = getString(R.string.notifications_all),
                isChecked = true,
                isFirst = true
        ))
        val profileList = GlobalCache.getCacheProfileList()
        val sensorList = GlobalCache.getCacheSensorList()
        // A null cached profile list leaves only the "all" tag.
        profileList?.forEach { profile ->
            val messageTag = MessageTagData(
                    text = profile.firstName
            )
            messageTag.profileId = profile.profileId
            // Tag style comes from the newest sensor of this profile
            sensorList?.filter {
                profile.profileId == it.profileId
            }?.sortedByDescending {
                DateTime(it.createdTime)
            }?.firstOrNull {
                profile.profileId == it.profileId
            }?.let {
                messageTag.tagStyle = it.style
            }
            messageTagList.add(messageTag)
        }
        mMessageTagAdapter.setData(messageTagList)
    }

    private fun initView() {
        setUpRecyclerView()

        // Each pull-up fetches the next 7 days further back.
        mRefreshLayout.setOnLoadMoreListener {
            loadData(true)
        }
    }

    private fun setUpRecyclerView() {
        // Initialize message list
        mMessageRv.layoutManager = LinearLayoutManager(this)
        mMessagesAdapter = MessagesAdapter(this)

        mMessagesAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<MessageData> {
            override fun onItemClick(item: MessageData, position: Int) {
                // Only activity-ready messages with a non-empty extra respond; extra holds JSON
                // parsed into BrushActivityExtra.
                if (item.subType == MessageSubType.MESSAGE_SUBTYPE_ACTIVITYREADY && item.extra.isNotEmpty()) {
                    val extra = Gson().fromJson(item.extra, BrushActivityExtra::class.java)
                    Timber.d("extra: $extra")
                    // The query window runs from the timestamp to 100 ms after it, so it targets
                    // the record at that instant; the answer arrives in onGetMonthRecordResult.
                    mPresenter.getMonthRecordList(
                            extra.profileid,
                            DateTime(extra.timestamp),
                            DateTime(extra.timestamp).plusMillis(100))
                }
            }
        })

        mMessageRv.adapter = mMessagesAdapter

        // Initialize message tag list
        mMessageTagRv.layoutManager = LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        mMessageTagAdapter = MessageTagAdapter(this)


        mMessageTagAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<MessageTagData> {
            override fun onItemClick(item: MessageTagData, position: Int) {
                // Single selection: clear every tag, check the tapped one, then pass the list to
                // the adapter again so it redraws.
                messageTagList.forEach {
                    it.isChecked = false
                }
                item.isChecked = true
                mMessageTagAdapter.setData(messageTagList)

                if (item.isFirst) {
                    mMessagesAdapter.setData(messageList.sortedByDescending {
                        DateTime(it.createTime)
                    }.toMutableList())
                } else {
                    val profileId = item.profileId
                    (if (profileId.isNotEmpty()) {
                        messageList.filter {
                            it.subReceipientId == profileId
                        }
                    } else {
                        messageList
                    }).let {
                        mMessagesAdapter.setData(
                                sources = it.sortedByDescending {
                                    DateTime(it.createTime)
                                }.toMutableList()
                        )
                    }
                }
            }
        })

        mMessageTagRv.adapter = mMessageTagAdapter

    }

    private fun loadData(isLoadMore: Boolean) {
        if (isLoadMore) {
            // The range ends at the current lower bound, and the bound then moves back by the same
            // 7 days so the next request continues from there.
            mPresenter.getMessages(currentTime.minusDays(7), currentTime)
            currentTime = currentTime.minusDays(7)
        } else {
            mPresenter.getMessages(currentTime.minusDays(14), currentTime)
            currentTime = currentTime.minusDays(14)
        }
    }

    override fun onGetMessagesResult(messageDatas: List<MessageData>) {
        Timber.d("onGetMessagesResult")
        messageList.addAll(messageDatas)
        // Called for the first load as well as for load-more, and it stops the refresh layout's
        // load-more indicator.
        mRefreshLayout.finishLoadMore()

        // Applies the checked tag's filter to the grown list, using the same rules as a tag tap,
        // so a new page does not reset the selection.
        messageTagList.firstOrNull {
            it.isChecked
        }?.let {
            if (it.isFirst) {
                mMessagesAdapter.setData(sources = messageList.sortedByDescending {
                    DateTime(it.createTime)
                }.toMutableList())
            } else {
                val profileId = it.profileId
                mMessagesAdapter.setData(sources = (if (profileId.isNotEmpty()) {
                    messageList.filter {
                        it.subReceipientId == profileId
                    }
                } else {
                    messageList
                }).sortedByDescending {
                    DateTime(it.createTime)
                }.toMutableList())
            }
        } ?: kotlin.run {
            mMessagesAdapter.setData(messageList.sortedByDescending {
                DateTime(it.createTime)
            }.toMutableList())
        }


    }

    override fun onGetMonthRecordResult(records: List<BrushActivity>) {
        // An empty result does nothing; with several records, only the first is opened, and
        // is_from_push is set to false.
        if (records.isNotEmpty()) {
            startActivity<RecordDetailActivity>("record_data" to records[0], "is_from_push" to false)
        }
    }
}
