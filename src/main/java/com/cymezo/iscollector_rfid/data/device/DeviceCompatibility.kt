/*
 * Sorts the running device into emulator, "c27" or "urovo" categories from its Build properties,
 * and returns these flags together with the raw identity strings. The checks are case-insensitive
 * substring or prefix matches. The order of the checks keeps the categories exclusive: an emulator
 * match clears both reader flags, and a "c27" match clears the "urovo" flag.
 */
package com.cymezo.iscollector_rfid.data.device

import android.os.Build

object DeviceCompatibility {
    fun getInfo(): DeviceCompatibilityInfo {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val brand = Build.BRAND.orEmpty()
        val model = Build.MODEL.orEmpty()
        val device = Build.DEVICE.orEmpty()
        val product = Build.PRODUCT.orEmpty()
        val manufacturerLower = manufacturer.lowercase()
        val brandLower = brand.lowercase()
        val modelLower = model.lowercase()
        val deviceLower = device.lowercase()
        val productLower = product.lowercase()

        // One hint is enough to mark an emulator, for example hardware "ranchu" or a product
        // containing "sdk". That flag then forces both reader flags to false, even when the
        // manufacturer name matches.
        val isEmulator = Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.lowercase().contains("emulator") ||
            Build.MODEL.contains("Emulator", ignoreCase = true) ||
            Build.MODEL.contains("Android SDK built for", ignoreCase = true) ||
            brandLower.startsWith("generic") ||
            deviceLower.startsWith("generic") ||
            productLower.contains("sdk") ||
            productLower.contains("emulator") ||
            Build.HARDWARE.contains("goldfish", ignoreCase = true) ||
            Build.HARDWARE.contains("ranchu", ignoreCase = true)

        val isC27Compatible = !isEmulator && (
            manufacturerLower.contains("chainway") ||
                brandLower.contains("chainway") ||
                modelLower.contains("c27") ||
                deviceLower.contains("c27") ||
                productLower.contains("c27")
            )
        // "ubx" must equal the whole manufacturer or brand, but "dt50" only has to start the
        // model, device or product, so model "DT50-X" matches and "XDT50" does not.
        val isUrovoCompatible = !isEmulator && !isC27Compatible && (
            manufacturerLower.contains("urovo") || brandLower.contains("urovo") ||
                manufacturerLower == "ubx" || brandLower == "ubx" ||
                modelLower.startsWith("dt50") || deviceLower.startsWith("dt50") ||
                productLower.startsWith("dt50")
            )

        return DeviceCompatibilityInfo(
            manufacturer = manufacturer,
            brand = brand,
            model = model,
            device = device,
            product = product,
            isEmulator = isEmulator,
            isC27Compatible = isC27Compatible,
            isUrovoCompatible = isUrovoCompatible
        )
    }
}
