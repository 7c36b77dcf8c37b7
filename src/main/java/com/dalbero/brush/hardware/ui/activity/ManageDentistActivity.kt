/*
 * Shows the dentists the user is linked to and lets the user unlink one after a confirmation
 * dialog. On every resume the presenter is asked for data, and the ManageDentistView callbacks
 * redraw the list by reading GlobalCache, not the Boolean they receive. The header's right-text
 * action is reset on each redraw: with a linked dentist it shows an error, and with none it opens
 * AddDentistActivity. injectComponent must hand this activity to the presenter as its view before
 * any callback can arrive.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.text.Html
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.ManageDentistPresenter
import com.dalbero.brush.hardware.presenter.view.ManageDentistView
import com.dalbero.brush.hardware.ui.adapter.ManageDentistAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_manage_dentist.*
import org.jetbrains.anko.startActivity

class ManageDentistActivity : BaseMvpActivity<ManageDentistPresenter>(), ManageDentistView {

    /**
     * Created in initView during onCreate, so it exists before the first onResume triggers
     * loadData.
     */
    private lateinit var mManageDentistAdapter: ManageDentistAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_dentist)
        initView()
    }

    private fun initView() {
        mDentistRv.layoutManager = LinearLayoutManager(this)
        // Both a row tap and the adapter's separate unlink control go to deleteBind, so either one
        // opens the same confirmation.
        mManageDentistAdapter = ManageDentistAdapter(this).apply {
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ProviderData> {
                override fun onItemClick(item: ProviderData, position: Int) {
                    deleteBind(item)
                }
            })
        }
        mDentistRv.adapter = mManageDentistAdapter

        mHeaderBar.setRightTextColor(resources.getColor(R.color.aqua_blue))

        mManageDentistAdapter.setOnUnLinkClickListener(object : ManageDentistAdapter.OnUnLinkClickListener {
            override fun onItemClick(item: ProviderData, position: Int) {
                deleteBind(item)
            }

        })


    }


    override fun onResume() {
        super.onResume()
        // The list is requested again on every resume. It is drawn only when onGetProviderUserList
        // calls loadData, which reads GlobalCache.getCacheBindProviderList().
        mPresenter.getProviderUserList()
        // The directory (FindDentistActivity) reads the full provider list from GlobalCache.
        mPresenter.getProviderList()
    }

    private fun loadData() {
        // isNullOrEmpty treats a missing cache and an empty list alike. For example, one cached
        // dentist gives one row and an error on the right text, while null gives no rows and the
        // add screen.
        val list = GlobalCache.getCacheBindProviderList()
        if (!list.isNullOrEmpty()) {
            // Only one dentist can be linked at a time
            mHeaderBar.setOnRightTextClickListener {
                showErrorDialog(message = getString(R.string.can_only_connect_one))
            }
            // toMutableList gives the adapter its own list rather than the cached one.
            mManageDentistAdapter.setData(list.toMutableList())
        } else {
            mHeaderBar.setOnRightTextClickListener {
                startActivity<AddDentistActivity>()
            }
            // Setting an empty list clears rows left over from an earlier load, such as after the
            // last dentist is unlinked.
            mManageDentistAdapter.setData(mutableListOf())
        }
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
            .activityComponent(mActivityComponent)
            .hardwareRestModule(HardwareRestModule())
            .hardwareDeviceModule(HardwareDeviceModule())
            .build()
            .inject(this)
        // Injection fills mPresenter, and this assignment is what makes this activity the
        // presenter's view.
        mPresenter.mView = this
    }


    /**
     * The full provider list is not shown here, so nothing is drawn when it arrives.
     */
    override fun onGetProviderList(result: Boolean) {

    }

    override fun onGetProviderUserList(result: Boolean) {
        loadData()
    }

    /**
     * The result is not read, so the list is redrawn from the cache whether or not the unbind
     * succeeded.
     */
    override fun onUnBindProviderUserList(result: Boolean) {
        loadData()
    }

    private fun deleteBind(providerData: ProviderData) {
        // The HTML font tag colours the button label red once Html.fromHtml turns it into styled
        // text.
        val message = "<font color='#FF3B30'>${getString(R.string.remove)}</font>"

        MaterialDialog(this).show {
            title(R.string.revoke_title)
            message(R.string.revoke_message)
            positiveButton(text = Html.fromHtml(message)) {
                // Only the positive button unbinds, using the provider's id. Cancel just closes
                // the dialog.
                mPresenter.unBindProviderUser(providerData.providerId)
            }
            negativeButton(R.string.cancel)
        }
    }
}
