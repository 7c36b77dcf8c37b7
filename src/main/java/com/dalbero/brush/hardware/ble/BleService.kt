/*
 * Runs the hub's Bluetooth setup link as a started service. Each intent becomes a handler message,
 * and the handler walks the link through its steps: connect, discover services, find the two
 * characteristics, enable notifications, then send commands as queued pieces. The link's steps run
 * on one main-looper handler. The GATT callbacks arrive on other threads and pass their work to
 * that handler by message or post. A CONNECT must come first, since every later step reads the
 * BluetoothGatt it creates, and closeGatt returns the service to that unconnected state.
 */
package com.dalbero.brush.hardware.ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SetupHubType
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.SetupHubResponseType
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import timber.log.Timber
import java.util.LinkedList
import java.util.UUID

/**
 * The GATT client of the hub's setup: SetUpHubActivity drives it with intents (BleServiceRequestType),
 * each step runs on mBleHandler (message code = BleOperation.ordinal), and the hub's answers go out on RxBus.
 */
class BleService : Service() {

    /**
     * Set from the CONNECT intent before the CONNECT message is sent, so the handler reads this
     * address.
     */
    private var mMacAddress: String? = null
    /**
     * Null before CONNECT and again after closeGatt, so steps reach it through ?. and do nothing
     * while unconnected.
     */
    private var mGatt: BluetoothGatt? = null
    /**
     * Both are found in GET_CHARACTERISTIC_SERVICE. Command pieces are written to the write
     * characteristic; notifications are enabled on the read one.
     */
    private var mWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mReadCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Pieces of the command being sent, in FIFO order. A new command or closeGatt drops any pieces
     * still queued.
     */
    private val mPackets = LinkedList<ByteArray>()
    // A link dropped on request (RESET) is not reported as a lost connection.
    private var mIsReset = false
    private val mGattCallback = TpdBleGattCallback()

    /**
     * msg.what must be a BleOperation ordinal, because it is turned back into the operation by
     * indexing values().
     */
    val mBleHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (BleOperation.values()[msg.what]) {
                BleOperation.CONNECT -> {
                    mIsReset = false
                    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMacAddress)
                    // With autoConnect false this makes one direct attempt; the outcome arrives in
                    // onConnectionStateChange.
                    mGatt = device.connectGatt(this@BleService, false, mGattCallback)
                }
                BleOperation.DISCOVER_SERVICE -> mGatt?.discoverServices()
                BleOperation.DISCONNECT -> mGatt?.disconnect()
                BleOperation.GET_CHARACTERISTIC_SERVICE -> {
                    val service = mGatt?.getService(UUID.fromString(HardwareConstant.BLE_UUID_SERVICE))
                    mWriteCharacteristic = service?.getCharacteristic(UUID.fromString(HardwareConstant.BLE_UUID_WRITE_CHARACTERISTIC))
                    mReadCharacteristic = service?.getCharacteristic(UUID.fromString(HardwareConstant.BLE_UUID_READ_CHARACTERISTIC))
                    // If the hub lacks either characteristic, the link is dropped, and nothing is
                    // ever written to it.
                    if (mWriteCharacteristic == null || mReadCharacteristic == null) {
                        sendEmptyMessage(BleOperation.DISCONNECT.ordinal)
                    } else {
                        sendEmptyMessage(BleOperation.GET_CHARACTERISTIC_DESCRIPTOR.ordinal)
                    }
                }
                BleOperation.GET_CHARACTERISTIC_DESCRIPTOR -> {
                    val characteristic = mReadCharacteristic ?: return
                    // This call only enables delivery on the phone's side. Writing
                    // ENABLE_NOTIFICATION_VALUE to the descriptor asks the hub to send
                    // notifications, and the result comes back in onDescriptorWrite.
                    mGatt?.setCharacteristicNotification(characteristic, true)
                    val descriptor = characteristic.getDescriptor(UUID.fromString(HardwareConstant.BLE_UUID_NOTIFY_CHAR))
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    mGatt?.writeDescriptor(descriptor)
                }
                BleOperation.WRITE_CHARACTER -> {
                    val characteristic = mWriteCharacteristic ?: return
                    // Only one piece is sent per message. The next is sent from
                    // onCharacteristicWrite, because a GATT client runs one write at a time. With
                    // no piece queued, this step returns.
                    val packet = mPackets.poll() ?: return
                    characteristic.value = packet
                    mGatt?.writeCharacteristic(characteristic)
                }
                BleOperation.CLOSE_GATT -> closeGatt()
                BleOperation.RESET -> {
                    mIsReset = true
                    // Drops every queued step and posted runnable, so nothing queued earlier runs
                    // on the torn-down link.
                    removeCallbacksAndMessages(null)
                    mGatt?.disconnect()
                    closeGatt()
                }
                // Accepted, but does nothing.
                BleOperation.READ_CHARACTERISTIC_FOR_ENCRYPTION -> Unit
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives null, and that request is ignored.
        val type = intent?.getSerializableExtra(BleRequestDataType.BLE_REQUEST_TYPE.name) as BleServiceRequestType?
        Timber.d("onStartCommand: $type")
        when (type) {
            BleServiceRequestType.CONNECT -> {
                mMacAddress = intent?.getStringExtra(BleRequestDataType.BLE_REQUEST_PARAMETER.name)
                mBleHandler.sendEmptyMessage(BleOperation.CONNECT.ordinal)
            }
            BleServiceRequestType.DISCONNECT -> mBleHandler.sendEmptyMessage(BleOperation.DISCONNECT.ordinal)
            BleServiceRequestType.F2_COMMAND -> intent?.getByteArrayExtra(BleRequestDataType.BLE_REQUEST_PARAMETER.name)?.let {
                mBleHandler.post(StartUserCommandRunnable(it, mGattCallback))
            }
            BleServiceRequestType.RESET -> mBleHandler.sendEmptyMessage(BleOperation.RESET.ordinal)
            null -> Unit
        }
        // The system does not restart the service after killing it, so an interrupted setup needs
        // a new intent.
        return START_NOT_STICKY
    }

    /**
     * Sends a command to the hub's write characteristic in pieces of at most 20 bytes, one after another.
     */
    fun startUserCommand(bytes: ByteArray) {
        // A 45-byte command gives starts 0, 20 and 40, so pieces of 20, 20 and 5 bytes; an empty
        // command queues nothing.
        mPackets.clear()
        for (start in bytes.indices step PACKET_SIZE) {
            mPackets.add(bytes.copyOfRange(start, minOf(start + PACKET_SIZE, bytes.size)))
        }
        mBleHandler.sendEmptyMessage(BleOperation.WRITE_CHARACTER.ordinal)
    }

    /**
     * Forgets the link and all tied to it; steps run later find nulls and return.
     */
    private fun closeGatt() {
        mGatt?.close()
        mGatt = null
        mWriteCharacteristic = null
        mReadCharacteristic = null
        mPackets.clear()
    }

    override fun onDestroy() {
        mBleHandler.removeCallbacksAndMessages(null)
        closeGatt()
        super.onDestroy()
    }

    inner class TpdBleGattCallback : BluetoothGattCallback() {

        /**
         * Gives code that holds only this callback, such as the runnable posted for F2_COMMAND, a
         * way to reach the service.
         */
        fun getBleService(): BleService = this@BleService

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Timber.d("onConnectionStateChange: $status, $newState")
            // A new connection goes straight on to service discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBleHandler.sendEmptyMessage(BleOperation.DISCOVER_SERVICE.ordinal)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Posted so that the event and the cleanup run on the handler, after the steps
                // already queued there.
                mBleHandler.post {
                    if (!mIsReset) {
                        RxBus.instance.postRxEvent(SetupHubType.SETUP_HUB_DISCONNECTED)
                    }
                    closeGatt()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) OnServicesDiscoveredSuccess(this)() else OnServicesDiscoveredFail(this)()
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBleHandler.post { OnDescriptorWriteAction() }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Each finished write sends the next piece until the queue is empty; the status is not
            // checked.
            if (mPackets.isNotEmpty()) {
                mBleHandler.sendEmptyMessage(BleOperation.WRITE_CHARACTER.ordinal)
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // The value is parsed here, on the callback's thread, before the post, so the handler
            // works on this notification's bytes.
            val response = DeviceMapper.getSetupHubResponse(characteristic.value)
            mBleHandler.post {
                if (response.responseType == SetupHubResponseType.OK) {
                    RxBus.instance.postRxEvent(SetupHubType.SETUP_HUB_SUCCESS)
                } else {
                    RxBus.instance.postRxEvent(SetupHubType.SETUP_HUB_FAIL, response)
                }
            }
        }
    }

    companion object {
        /**
         * Matches the 20-byte payload of a write at BLE's default ATT MTU of 23 bytes.
         */
        private const val PACKET_SIZE = 20
    }
}
