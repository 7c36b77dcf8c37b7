/*
 * Tests DeviceMapper's reading of advertising bytes, the hub Wi-Fi setup message and its answer,
 * and the mapping of scan errors and signal strength. record builds a 31-byte advertisement with
 * chosen values at fixed offsets. stub makes a JDK dynamic proxy that answers by method name, and
 * scan uses it to build a ScanResult without a real device.
 */
package com.dalbero.brush.hardware.service.mapper

import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.hardware.ble.TagRange
import com.dalbero.brush.hardware.data.protocol.FoundDevice
import com.dalbero.brush.hardware.data.protocol.SetupHubResponse
import com.dalbero.brush.hardware.data.protocol.SetupHubResponseType
import com.dalbero.brush.hardware.data.protocol.WifiErrorResponseType
import com.dalbero.brush.hardware.exception.ScanBleExceptionType
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanRecord
import com.polidea.rxandroidble2.scan.ScanResult
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceMapperTest {

    /** An advertising record with our company id, the protocol id at 9 and the hardware version at 23. */
    private fun record(protocolId: Int, hardwareVersion: Int = 3, companyHigh: Int = 0xBF) =
        ByteArray(31).also { it[5] = companyHigh.toByte(); it[9] = protocolId.toByte(); it[23] = hardwareVersion.toByte() }

    /**
     * Any method other than the named getter returns null, so the stub only suits objects whose
     * other methods the mapper doesn't call.
     */
    private inline fun <reified T> stub(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * -60 is the signal strength that the mapped FoundDevice is expected to carry.
     */
    private fun scan(bytes: ByteArray) = ScanResult(
        stub<RxBleDevice> { if (it == "getMacAddress") "F3:3D:CA:73:F8:15" else null }, -60, 0, null,
        stub<ScanRecord> { if (it == "getBytes") bytes else null })

    @Test
    fun advertisingBytesTellTagsAndHubsApart() {
        // Protocol ids 0x00 and 0x01 count as tags, and 0x10 counts as a hub but not a tag. A
        // different value at offset 5 fails the check, and an 8-byte array is not taken as a hub.
        assertTrue(DeviceMapper.isDalberoTag(record(0x00)))
        assertTrue(DeviceMapper.isDalberoTag(record(0x01)))
        assertTrue(DeviceMapper.isDalberoHub(record(0x10)))
        assertFalse(DeviceMapper.isDalberoTag(record(0x10)))
        assertFalse(DeviceMapper.isDalberoTag(record(0x01, companyHigh = 0x4C)))
        assertFalse(DeviceMapper.isDalberoHub(ByteArray(8)))

        // A tag with hardware version 4 gets "PRO" as its last field, while a hub gets an empty
        // one.
        assertEquals(FoundDevice("F3:3D:CA:73:F8:15", -60, DeviceType.SENSOR, "PRO"),
            DeviceMapper.mapScanResultToFoundDevice(scan(record(0x01, hardwareVersion = 4))))
        assertEquals(FoundDevice("F3:3D:CA:73:F8:15", -60, DeviceType.HUB, ""),
            DeviceMapper.mapScanResultToFoundDevice(scan(record(0x10))))
        // The device id is the MAC address with colons dropped and letters uppercased.
        assertEquals("F33DCA73F815", DeviceMapper.convertMacAddressToDeviceId("f3:3d:ca:73:f8:15"))
    }

    @Test
    fun hubSetupRequestAndAnswer() {
        // Expected layout: header 0xF3 and 0, then each argument as a length byte followed by its
        // characters: 2 "ab", 3 "pw1", 1 "8".
        assertArrayEquals(
            byteArrayOf(0xF3.toByte(), 0, 2, 'a'.code.toByte(), 'b'.code.toByte(),
                3, 'p'.code.toByte(), 'w'.code.toByte(), '1'.code.toByte(), 1, '8'.code.toByte()),
            DeviceMapper.prepareSetupHubRequest("ab", "pw1", "8"))

        fun answer(vararg b: Int) = DeviceMapper.getSetupHubResponse(ByteArray(b.size) { b[it].toByte() })
        // The third byte picks the answer type: 0 is OK, and 6 is a Wi-Fi error whose reason is
        // read from the fourth byte, where 1 is an auth failure and 3 is not.
        assertEquals(SetupHubResponse(SetupHubResponseType.OK, WifiErrorResponseType.NONE), answer(0xF3, 0, 0))
        val authFail = answer(0xF3, 0, 6, 1)
        assertEquals(SetupHubResponse(SetupHubResponseType.WIFI_ERROR, WifiErrorResponseType.AUTH_FAIL), authFail)
        assertTrue(DeviceMapper.isWifiErrorDueToAuthFail(authFail.wifiErrorResponseType))
        assertFalse(DeviceMapper.isWifiErrorDueToAuthFail(answer(0xF3, 0, 6, 3).wifiErrorResponseType))
        // A Wi-Fi error without a fourth byte has an unknown reason; an unrecognized type byte or
        // a different first byte gives an UNKNOWN answer.
        assertEquals(WifiErrorResponseType.UNKNOWN, answer(0xF3, 0, 6).wifiErrorResponseType)
        assertEquals(SetupHubResponseType.UNKNOWN, answer(0xF3, 0, 0x42).responseType)
        assertEquals(SetupHubResponseType.UNKNOWN, answer(0x01, 0, 0).responseType)
    }

    @Test
    fun scanErrorsAndTagRange() {
        // Scan exceptions map by reason: disabled Bluetooth, missing location permission, and an
        // internal scan failure, which counts as Bluetooth not available.
        assertEquals(ScanBleExceptionType.BLUETOOTH_NOT_ENABLED,
            DeviceMapper.mapBleScanExceptionToError(BleScanException.BLUETOOTH_DISABLED))
        assertEquals(ScanBleExceptionType.LOCATION_PERMISSION_NOT_GRANTED,
            DeviceMapper.mapBleScanExceptionToError(BleScanException.LOCATION_PERMISSION_MISSING))
        assertEquals(ScanBleExceptionType.BLUETOOTH_NOT_AVAILABLE,
            DeviceMapper.mapBleScanExceptionToError(BleScanException.SCAN_FAILED_INTERNAL_ERROR))

        // Worked ranges: -50 falls in 0 to 3, -70 in 3 to 5, -75 in 5 to 7, and -90 in 7 and
        // beyond.
        assertEquals(listOf(TagRange.RANGE_METER_0_TO_3, TagRange.RANGE_METER_3_TO_5, TagRange.RANGE_METER_5_TO_7,
            TagRange.RANGE_METER_7_TO_INFINITY), listOf(-50, -70, -75, -90).map { DeviceMapper.getTagRange(it) })
    }
}
