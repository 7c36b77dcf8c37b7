/*
 * Shows a searchable list of providers taken from the global cache, leaving out any whose
 * providerId is already in the cached bound-provider list. Each onResume reloads the cache into
 * mDataList. The search listeners filter that list by first or last name, ignoring case, and hand
 * the result to the adapter. Tapping a provider opens ShareMyDataActivity for a result; a success
 * reply is passed on to this activity's caller and the screen closes. A separate link opens
 * InviteDentistActivity.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.ui.adapter.FindDentistAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_find_dentist.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import timber.log.Timber

class FindDentistActivity : BaseActivity() {

    /**
     * Unfiltered source for search. It stays null until loadData sees a non-empty provider cache.
     * If the cache later comes back empty, the earlier list is kept.
     */
    private var mDataList: MutableList<ProviderData>? = null
    private lateinit var mFindDentistAdapter: FindDentistAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_dentist)
        initView()
    }

    private fun initView() {
        mFindDentistRv.layoutManager = LinearLayoutManager(this)
        mFindDentistAdapter = FindDentistAdapter(this)
        mFindDentistAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ProviderData> {
            override fun onItemClick(item: ProviderData, position: Int) {
                // The request code lets onActivityResult recognise the reply. The tapped provider
                // travels as the "provider" extra.
                startActivityForResult<ShareMyDataActivity>(HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR, "provider" to item)
            }
        })
        mFindDentistRv.adapter = mFindDentistAdapter
        initSearchView()

        mInviteMyDentistTv.setThrottledOnClickListener { startActivity<InviteDentistActivity>() }
    }

    private fun initSearchView() {
        mSearchSv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Timber.d("onQueryTextSubmit: $query")
                // A null or empty submit leaves the shown list as it is. Otherwise the query is a
                // case-insensitive substring match on first or last name.
                if (!query.isNullOrEmpty()) {
                    val dataList = mDataList?.filter {
                        it.providerName.contains(query, true)
                                || it.providerLastName.contains(query, true)
                    }?.toMutableList()
                    if (dataList != null) {
                        mFindDentistAdapter.setData(dataList)
                    }
                }
                // Returning false leaves SearchView to run its own default submit handling as
                // well.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Timber.d("onQueryTextChange: $newText")
                if (newText != null) {
                    // Same filter as on submit, so the list narrows while typing; emptied text
                    // matches every provider, so the full list comes back.
                    val dataList = mDataList?.filter {
                        it.providerName.contains(newText, true)
                                || it.providerLastName.contains(newText, true)
                    }?.toMutableList()
                    if (dataList != null) {
                        mFindDentistAdapter.setData(dataList)
                    }
                }
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here refreshes the list each time the screen comes back, for example from the
        // invite screen. The adapter then gets the whole list again, not a search-filtered one.
        loadData()
    }

    private fun loadData() {
        val providerList = GlobalCache.getCacheProviderList()
        val bindProviderList = GlobalCache.getCacheBindProviderList()
        if (!providerList.isNullOrEmpty()) {
            if (bindProviderList.isNullOrEmpty()) {
                mDataList = providerList.toMutableList()
            } else {
                // Show only providers that are not already bound
                val dataList = mutableListOf<ProviderData>()
                // Each cached provider is checked against every bound one. For example, providers
                // with ids 1, 2 and 3 and bound id 2 leave 1 and 3.
                for (provider in providerList) {
                    var isBind = false
                    for (bindProvider in bindProviderList) {
                        if (bindProvider.providerId == provider.providerId) {
                            isBind = true
                        }
                    }
                    if (!isBind) {
                        dataList += provider
                    }
                }
                mDataList = dataList
                mFindDentistAdapter.setData(dataList)
            }
        }

        // This covers the branch with no bound providers. In the other branch the adapter was
        // already given the same list.
        if (mDataList != null) {
            mFindDentistAdapter.setData(mDataList!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult requestCode: $requestCode   resultCode: $resultCode")
        if (requestCode == HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR) {
            // Only the success code is acted on; any other result keeps this screen open. The same
            // code is then set as this activity's own result for its caller.
            if (resultCode == HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS) {
                Timber.d("INTENT_RESULT_SEARCH_DOCTOR_SUCCESS")
                setResult(HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
