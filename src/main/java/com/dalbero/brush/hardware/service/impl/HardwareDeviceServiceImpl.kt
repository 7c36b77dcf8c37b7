/*
 * Scans for tags and hubs over Bluetooth LE with RxAndroidBle and sends Wi-Fi credentials to a
 * hub. Each scan keeps advertisements that meet a signal floor and pass a DeviceMapper check on
 * the raw scan record. scanHub stores the MAC address of the last hub it emits, and setUpHub
 * connects to that address, so a hub must have been emitted first. setUpHub shares one connection
 * between a listener that posts hub replies to RxBus and the returned stream that writes the
 * request. disconnect ends both.
 */
package com.dalbero.brush.hardware.service.impl

import android.annotation.SuppressLint

import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SetupHubType
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.FoundDevice
import com.dalbero.brush.hardware.data.protocol.SetupHubResponse
import com.dalbero.brush.hardware.data.protocol.SetupHubResponseType
import com.dalbero.brush.hardware.data.protocol.WifiErrorResponseType
import com.dalbero.brush.hardware.service.HardwareDeviceService
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

class HardwareDeviceServiceImpl @Inject constructor() : HardwareDeviceService {

    private val serviceUuid = UUID.fromString(HardwareConstant.BLE_UUID_SERVICE)
    private val writeCharUuid = UUID.fromString(HardwareConstant.BLE_UUID_WRITE_CHARACTERISTIC)
    private val readCharUuid = UUID.fromString(HardwareConstant.BLE_UUID_READ_CHARACTERISTIC)


    /**
     * Written by scanHub for each hub it emits, so it holds the latest one; setUpHub throws
     * UninitializedPropertyAccessException if no hub has been emitted yet.
     */
    private lateinit var macAddress: String
    private lateinit var connectDisposable: Disposable
    /**
     * Shared through ReplayingShare, so the reply listener and the write stream reuse one
     * RxBleConnection instead of connecting twice.
     */
    private lateinit var rxBleConnectionObservable: Observable<RxBleConnection>

    private val rxBleClient = RxBleClient.create(BaseApplication.context)
    /**
     * An emission here completes every connection stream built with takeUntil on it, which drops
     * the BLE connection.
     */
    private val disconnectTriggerSubject = PublishSubject.create<Boolean>()
    /**
     * Results below these RSSI floors are dropped: a device heard at -80 fails -80 >= -75 as a tag
     * but passes -80 >= -99 as a hub.
     */
    private val minTagRssi = -75
    private val minHubRssi = -99


    override fun scanTag(): Observable<FoundDevice> {
        Timber.d("scanTag")
        // The scan runs until the caller disposes the subscription.
        return rxBleClient.scanBleDevices(
            ScanSettings.Builder().build()
        ).filter { scanResult: ScanResult -> scanResult.rssi >= minTagRssi }
            .filter { scanResult: ScanResult ->
                DeviceMapper.isDalberoTag(
                    scanResult.scanRecord.bytes
                )
            }
            .flatMap { scanResult: ScanResult ->
                Observable.just(
                    DeviceMapper.mapScanResultToFoundDevice(scanResult)
                )
            }
    }

    override fun scanHub(): Observable<FoundDevice> {
        Timber.d("scanHub")
        return rxBleClient.scanBleDevices(
            ScanSettings.Builder().build()
        ).filter { scanResult: ScanResult -> scanResult.rssi >= minHubRssi }
            .filter {
                DeviceMapper.isDalberoHub(
                    it.scanRecord.bytes
                )
            }
            .flatMap {
                Timber.d("scanHub: macAddress:${it.bleDevice.macAddress}")
                macAddress = it.bleDevice.macAddress
                Observable.just(DeviceMapper.mapScanResultToFoundDevice(it))
            }
    }

    @SuppressLint("CheckResult")
    override fun setUpHub(wifiSSID: String, wifiPassword: String): Observable<String> {
        Timber.d("setUpHub: wifiSSID=$wifiSSID")
        // Building this does not connect; the first subscription below opens the connection, and
        // the caller's later subscription is handed the same replayed connection.
        rxBleConnectionObservable = rxBleClient.getBleDevice(macAddress)
            .establishConnection(false)
            .takeUntil(disconnectTriggerSubject)
            .compose(ReplayingShare.instance())


        // Subscribed here rather than by the caller, so hub replies are handled even though the
        // returned stream carries only write results; disconnect disposes it.
        connectDisposable = rxBleConnectionObservable
            .flatMap {
                // setupNotification emits an inner Observable of notified byte arrays, which the
                // next flatMap flattens into separate replies.
                it.setupNotification(readCharUuid)
            }
            .flatMap { it }
            .subscribe({
                val responseHexString = DeviceUtils.bytesToHex(it)
                Timber.d("responseHexString: $responseHexString")
                val setupHubResponse = DeviceMapper.getSetupHubResponse(it)
                // Only OK counts as success; every other response type is posted as a failure with
                // the parsed response attached.
                if (setupHubResponse.responseType == SetupHubResponseType.OK) {
                    Timber.d("isResponseSuccess Notify UI to continue")
                    RxBus.instance.postRxEvent(
                        SetupHubType.SETUP_HUB_SUCCESS
                    )
                } else {
                    Timber.d("isResponseSuccess fail, Notify UI error")
                    RxBus.instance.postRxEvent(
                        SetupHubType.SETUP_HUB_FAIL,
                        setupHubResponse
                    )
                }
            }, {
                // A connection or notification error ends the listener; no response was parsed, so
                // the failure carries UNKNOWN and NONE.
                Timber.d("error: ${it.message}")
                RxBus.instance.postRxEvent(
                    SetupHubType.SETUP_HUB_FAIL,
                    SetupHubResponse(SetupHubResponseType.UNKNOWN, WifiErrorResponseType.NONE)
                )
            })

        return rxBleConnectionObservable.flatMap {
            // The long write splits the request into batches of at most 20 bytes, e.g. 45 bytes go
            // out as 20, 20 and 5, and nothing is written until the caller subscribes.
            it.createNewLongWriteBuilder()
                .setCharacteristicUuid(writeCharUuid)
                .setMaxBatchSize(20)
                .setBytes(
                    DeviceMapper.prepareSetupHubRequest(
                        wifiSSID,
                        wifiPassword,
                        SharedPreferencesHelper.userId
                    )
                )
                .build()
        }.flatMap {
            Timber.d("writeBytes: ${DeviceUtils.bytesToHex(it)}")
            // The bytes written are only logged, so the caller gets an empty string that just
            // marks the write as finished.
            Observable.just("")
        }
    }

    override fun disconnect() {
        // Before setUpHub there is no connection to end
        if (::connectDisposable.isInitialized) connectDisposable.dispose()
        // This also ends the write stream the caller may still hold, since takeUntil completes the
        // shared connection for it.
        disconnectTriggerSubject.onNext(true)
    }
}
