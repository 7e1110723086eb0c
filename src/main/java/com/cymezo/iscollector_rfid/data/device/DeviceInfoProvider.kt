/*
 * Builds a DeviceInfo from the Android ID, the default locale and fixed app version and OS name
 * constants, with fallbacks for missing values. Each property is read again on every access, so a
 * locale change shows up on the next call.
 */
package com.cymezo.iscollector_rfid.data.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.Locale

class DeviceInfoProvider(
    private val context: Context
) {
    fun getDeviceInfo(nickname: String = Build.MODEL ?: "Android Device"): DeviceInfo {
        return DeviceInfo(
            iddevice = deviceId,
            language = language,
            version = APP_VERSION,
            countrycodevalue = countryCode,
            osname = OS_NAME_ANDROID,
            nickname = nickname
        )
    }

    val deviceId: String
        get() = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown_device"

    val language: String
        get() {
            val locale = Locale.getDefault()
            val languageCode = locale.language.ifBlank { "en" }
            val country = locale.country.ifBlank { "US" }
            // A locale with no language and no country gives "en-US", while a pt_BR locale gives
            // "pt-BR".
            return "$languageCode-$country"
        }

    val countryCode: String
        get() = Locale.getDefault().country.ifBlank { "br" }.lowercase(Locale.ROOT)

    val defaultNickname: String
        get() = Build.MODEL ?: "Android Device"

    private companion object {
        const val APP_VERSION = "1.01 001"
        const val OS_NAME_ANDROID = "ANDROID"
    }
}
