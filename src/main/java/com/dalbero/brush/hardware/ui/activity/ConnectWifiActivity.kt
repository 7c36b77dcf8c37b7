/*
 * Lists nearby Wi-Fi networks, lets the user pick one and type its password, then starts
 * SetUpHubActivity with the chosen name and password. Each onResume calls scanWifi, which asks for
 * location permission, starts a scan, shows the cached results and registers a receiver for the
 * scan-results broadcast. The receiver and the reload button both call getScanResult, which
 * filters, deduplicates and sorts the networks before passing them to the adapter. The receiver is
 * unregistered in onStop, and isScanWifiStart guards that call.
 */
package com.dalbero.brush.hardware.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.input.input
import com.dalbero.brush.base.data.protocol.WifiData
import com.dalbero.brush.base.ext.BroadcastReceiver
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.ui.adapter.WifiListAdapter

import kotlinx.android.synthetic.main.activity_connect_wifi.*

import org.jetbrains.anko.startActivityForResult

import timber.log.Timber

class ConnectWifiActivity:BaseActivity() {

    private val REQUEST_ENABLE_LOCATION = 201
    /**
     * Holds the SSIDs currently listed; getScanResult adds each SSID it lists and removes ones
     * that dropped out of the newest scan.
     */
    private val wifiSSIDSet = HashSet<String>()
    private lateinit var mWifiManager:WifiManager
    private lateinit var mWifiListAdapter: WifiListAdapter
    private var wifiList = mutableListOf<WifiData>()
    /**
     * Set true only after registerBroadcast, so onStop never unregisters a receiver that was never
     * registered, which would throw IllegalArgumentException.
     */
    private var isScanWifiStart = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_wifi)
        initView()
    }

    /**
     * Ignores the context and intent and simply rereads WifiManager.scanResults on every
     * scan-results broadcast.
     */
    private val mBroadcastReceiver = BroadcastReceiver { _, _ ->
        getScanResult()
    }

    override fun onResume() {
        super.onResume()
        scanWifi()
    }

    override fun onStop() {
        super.onStop()
        unRegisterBroadcast()
    }

    private fun initView(){
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mReloadTv.setOnClickListener {
            scanWifi()
            getScanResult()
        }

        mWifiRv.layoutManager = LinearLayoutManager(this)
        mWifiListAdapter = WifiListAdapter(this)
        mWifiRv.adapter = mWifiListAdapter
        mWifiListAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<WifiData>{
            override fun onItemClick(item: WifiData, position: Int) {
                val wifiName = item.wifiSSID
                showInputPwdDialog(wifiName)
            }
        })
    }

    private fun getWifiLevel(wifiLevel: Int): Int {
        // Maps a raw RSSI in dBm to one of four buckets, 0 to 3; for example -50 dBm gives 3 and
        // -100 dBm gives 0.
        val level = WifiManager.calculateSignalLevel(wifiLevel, 4)
        return level
    }

    @SuppressLint("CheckResult")
    private fun scanWifi(){
        // The loading indicator is hidden only once getScanResult finds at least one network.
        mLoadingDialog.showLoading()

        getRxPermission()
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(
                { granted ->
                    if (granted){
                        // startScan only queues a scan request, so the getScanResult call right
                        // after it shows the previous cached results; fresh results arrive through
                        // the broadcast registered below.
                        val startScan = mWifiManager.startScan()
                        getScanResult()

                        Timber.d("scan results: $startScan")

                        isScanWifiStart = true
                        registerBroadcast()
                    } else {
                        Timber.d("scan request permission fail")
                        // The screen cannot work without location permission, so it closes when
                        // permission is denied or the request fails.
                        finish()
                    }
                },
                {
                    Timber.d("scan request permission ${it.message}")
                    finish()
                }
            )
    }


    private fun getScanResult(){
        val results = mWifiManager.scanResults
        val tempWifiList = results.filter{
            // Keeps only networks below 4900 MHz, which drops 5 GHz-band access points and leaves
            // 2.4 GHz ones.
            it.frequency < 4900
        }.filter {
            // Hidden networks report a blank SSID and cannot be chosen by name, so they are
            // dropped.
            !it.SSID.isNullOrBlank()
        }.sortedByDescending {
            it.level
        }.map(){
            WifiData(it.SSID, getWifiLevel(it.level), realLevel = it.level)
        }.toList()

        // Compares the previous list with the new scan so that SSIDs no longer visible leave
        // wifiSSIDSet.
        for (data in wifiList) {
            if (!tempWifiList.any { it.wifiSSID == data.wifiSSID }) {
                wifiSSIDSet.remove(data.wifiSSID)
            }
        }

        wifiList = mutableListOf()

        // The input is sorted strongest first, so keeping only the first entry per SSID keeps the
        // best signal; two "Home" access points at -40 and -70 dBm leave just the -40 entry.
        for (data in tempWifiList) {
            if (!wifiList.any { it.wifiSSID == data.wifiSSID }) {
                wifiList.add(data)
                wifiSSIDSet.add(data.wifiSSID)
            }
        }

        Timber.d("results: $wifiList")


        // An empty scan leaves the adapter's old data and the loading dialog on screen.
        if (wifiList.isNotEmpty()){
            mLoadingDialog.hideLoading()
            if(wifiList.size > 1) {
                // Sorts by raw dBm rather than the 0–3 bucket, so networks in the same bucket
                // still appear strongest first.
                wifiList.sortByDescending { it.realLevel }
            }

            mWifiListAdapter.setData(wifiList)
        }
    }


    private fun registerBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        registerReceiver(mBroadcastReceiver, intentFilter)
    }

    private fun unRegisterBroadcast() {
        if (isScanWifiStart) unregisterReceiver(mBroadcastReceiver)
        isScanWifiStart = false
    }

    private fun checkLocationServiceEnabled(){
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // When GPS is off, a dialog that cannot be dismissed sends the user to location settings;
        // the result returns as REQUEST_ENABLE_LOCATION and triggers a new scan.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            val dialog = MaterialDialog(this)
            dialog.title(R.string.error_generic_title)
            dialog.cancelOnTouchOutside(false)
            dialog.cancelable(false)
            dialog.message(text = getString(R.string.need_location_service))
            dialog.positiveButton(R.string.ok){
                val enableBtIntent =  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_LOCATION)
            }
            dialog.show()
        }else{
            scanWifi()
        }
    }

    private fun showInputPwdDialog(wifiName:String) {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(8f)
        dialog.title(R.string.enter_password)
        val message = getString(R.string.enter_password_message) + " \"" + wifiName + "\""
        dialog.message(text = message)
        // Runs when the positive button is pressed; the trimmed password and the SSID go to
        // SetUpHubActivity as the extras "wifi_name" and "wifi_password".
        dialog.input(hint = "wifi password"){ _, char ->
            val dataValues = arrayOf("wifi_name" to wifiName,"wifi_password" to char.toString().trim())
            startActivityForResult<SetUpHubActivity>(HardwareConstant.INTENT_REQUEST_SET_UP_HUB,*dataValues)
        }
        dialog.positiveButton(R.string.connect )
        dialog.negativeButton(R.string.cancel)
        dialog.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult requestCode: $requestCode   resultCode: $resultCode")
        // A successful hub setup passes the success code back to this screen's caller and closes
        // it. A failed setup, or a return from location settings, starts a new scan.
        if (requestCode == HardwareConstant.INTENT_REQUEST_SET_UP_HUB){
            if (resultCode == HardwareConstant.INTENT_RESULT_SETUP_SUCCESS){
                setResult(HardwareConstant.INTENT_RESULT_SETUP_SUCCESS)
                finish()
            } else if (resultCode == HardwareConstant.INTENT_RESULT_SETUP_FAIL){
                scanWifi()
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION){
            scanWifi()
        }
    }

}
