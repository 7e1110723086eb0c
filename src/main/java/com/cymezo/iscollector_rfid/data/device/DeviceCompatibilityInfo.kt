/*
 * Holds the device identity and compatibility flags. readerVendor checks the "c27" flag before the
 * "urovo" flag, so CHAINWAY wins if both are set. RFID counts as supported whenever the vendor is
 * not NONE.
 */
package com.cymezo.iscollector_rfid.data.device

data class DeviceCompatibilityInfo(
    val manufacturer: String,
    val brand: String,
    val model: String,
    val device: String,
    val product: String,
    val isEmulator: Boolean,
    val isC27Compatible: Boolean,
    val isUrovoCompatible: Boolean = false
) {
    val readerVendor: ReaderVendor
        get() = when {
            isC27Compatible -> ReaderVendor.CHAINWAY
            isUrovoCompatible -> ReaderVendor.UROVO
            else -> ReaderVendor.NONE
        }

    val isRfidSupported: Boolean get() = readerVendor != ReaderVendor.NONE
}
