package com.dalbero.brush.hardware.ui.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.TestServer
import com.dalbero.brush.app.ui.activity.HomeActivity
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.hardware.ble.BleService
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** The phone's radios under Robolectric's shadows, the devices played through them, and the signed-in user. */
object Devices {
    const val USER = "86-13800000000"
    val app get() = RuntimeEnvironment.getApplication()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    /** A signed-in user with a profile, a hub that has seen two trackers, one tracker linked and one not. */
    fun data(devices: String = DEVICES) = """{"tokens": {"tok": "$USER"},
      "profiles": [{"profileid": "p1", "userid": "$USER", "firstname": "Lin", "birthyear": 2015, "birthmonth": 6, "birthday": 1},
                   {"profileid": "p2", "userid": "$USER", "firstname": "Bo", "birthyear": 2012, "birthmonth": 1, "birthday": 2}],
      "devices": [$devices], "hubSensors": {"HUB-0001": [{"deviceid": "AA0000000001", "advertisingpower": -60},
                                                         {"deviceid": "AA0000000002", "advertisingpower": -74}]},
      "sessions": [{"userid": "$USER", "deviceid": "AA0000000001", "activitycounter": 3, "productdepletingservingcount": 12,
                    "createdtime": "2024-05-06T12:00:00.000Z"}]}"""

    const val HUB = """{"deviceid": "HUB-0001", "devicetype": "HUB", "userid": "$USER", "fwversion": "0102",
      "createdtime": "2024-04-01T08:05:00.000Z"}"""
    const val LINKED = """{"deviceid": "AA0000000001", "devicetype": "SENSOR", "devicename": "NORMAL", "devicedecoration": "PANDA",
      "userid": "$USER", "profileid": "p1", "battery": "0BB8", "batterypercentage": 80.0, "temperatureinc": 24, "temperatureoffset": 0,
      "createdtime": "2024-04-01T08:06:00.000Z", "lastupdatedtime": "2024-05-06T12:00:00.000Z"}"""
    const val UNLINKED = """{"deviceid": "AA0000000002", "devicetype": "SENSOR", "userid": "$USER",
      "createdtime": "2024-04-02T08:06:00.000Z", "lastupdatedtime": "2024-05-06T12:00:00.000Z"}"""
    const val DEVICES = "$HUB, $LINKED, $UNLINKED"

    /** Starts the stand-in with [json], signs the user in, and turns Bluetooth, location and their permissions on. */
    fun start(json: String = data()): StubServer {
        val server = TestServer.start(json)
        Screens.runRxAtOnce()
        BaseApplication.context = app
        GlobalCache.clearLocalCache()
        SharedPreferencesHelper.userId = USER
        SharedPreferencesHelper.userIdToken = "tok"
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        return server
    }

    /** Advertising bytes as DeviceMapper reads them: company id at 5-6, protocol id at 9, hardware version at 23. */
    fun advert(protocolId: Int, hardwareVersion: Int = HardwareConstant.HARDWARE_VERSION_TRACKER, company: Int = 0xBF) =
        byteArrayOf(2, 1, 6, 22, -1, company.toByte(), 0) + ByteArray(19).also {
            it[2] = protocolId.toByte(); it[16] = hardwareVersion.toByte()
        }

    val NONE get() = app.getString(R.string.none)

    fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Hands the app's running scan one advertisement, waiting for the scan to start on its own thread. */
    fun advertise(mac: String, rssi: Int, bytes: ByteArray) {
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes)
        val result = ScanResult(adapter.getRemoteDevice(mac), record as ScanRecord, rssi, 0)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        repeat(100) { if (scanner.scanCallbacks.isEmpty()) Thread.sleep(50) }
        scanner.scanCallbacks.forEach { it.onScanResult(1, result) }
    }

    /** Waits until the app has stopped scanning. */
    fun scanStopped() {
        repeat(100) { if (shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty()) Thread.sleep(50) }
    }

    private var ble: BleService? = null

    /** Runs what the app posted, and hands the intents it sent to BleService to one running service. */
    fun pump() = repeat(4) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (ble == null) ble = Robolectric.buildService(BleService::class.java).create().get()
            ble!!.onStartCommand(intent, 0, 0)
        }
    }

    /** The rows a list shows, laid out. */
    fun RecyclerView.rows(): List<View> {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Every text a dialog shows. */
    fun Dialog.texts() = window!!.decorView.texts()

    private fun View.texts(): List<String> = when (this) {
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    /** A hub at [mac] answering over GATT: it keeps the pieces the app writes and answers through its notification. */
    class Hub(val mac: String) {
        val pieces = mutableListOf<ByteArray>()
        lateinit var gatt: BluetoothGatt
        private val write = object : BluetoothGattCharacteristic(
            UUID.fromString(HardwareConstant.BLE_UUID_WRITE_CHARACTERISTIC), PROPERTY_WRITE, PERMISSION_WRITE) {
            override fun setValue(value: ByteArray?): Boolean = super.setValue(value).also { pieces += value!! }
        }
        private val read = BluetoothGattCharacteristic(
            UUID.fromString(HardwareConstant.BLE_UUID_READ_CHARACTERISTIC), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0
        ).apply { addDescriptor(BluetoothGattDescriptor(UUID.fromString(HardwareConstant.BLE_UUID_NOTIFY_CHAR), 0)) }
        private val service = BluetoothGattService(UUID.fromString(HardwareConstant.BLE_UUID_SERVICE), 0).apply {
            addCharacteristic(write); addCharacteristic(read)
        }

        /** Advertises as a hub, takes the app's connection, and lets it write its request. */
        fun connect() {
            shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor {
                gatt = it
                shadowOf(it).addDiscoverableService(service)
            }
            advertise(mac, -70, advert(0x10))
            scanStopped()
            pump()
            shadowOf(gatt).notifyConnection(mac)
            pump()
        }

        fun answer(vararg bytes: Int) {
            read.value = ByteArray(bytes.size) { bytes[it].toByte() }
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, read)
            pump()
        }
    }
}
