/*
 * Gathers device and app facts: version, carrier codes, build details, root hints, Wi-Fi MAC,
 * roaming and a device ID, each read fresh on every access through the application context from
 * ContextProvider. Most getters catch failures, report them via ErrorLogger and return a fallback
 * such as null, false or "unknown" instead of throwing. The two DgpFileStore fields are built when
 * the object is first touched, so ContextProvider must already hold a context by then. deviceId is
 * the only getter that writes state, saving a generated ID in passive settings.
 */
package com.quavatix.usagemonitor.android.core

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.quavatix.usagemonitor.android.dgp.DgpFileStore
import com.quavatix.usagemonitor.android.files.InternalFileStore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

object DeviceEnvironment {

    val filesDgp = DgpFileStore(ContextProvider.getApplicationContext().filesDir)
    /**
     * Uses a private app directory named by the survey store constant, separate from filesDgp,
     * which uses the files directory.
     */
    val surveyDgp = DgpFileStore(ContextProvider.getApplicationContext().getDir(InternalFileStore.SURVEY_DGP_STORE_DIRECTORY, Context.MODE_PRIVATE))

    val appVersion : String
        get() {
            var versionName = "unknown"
            try {
                val context = ContextProvider.getApplicationContext()
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // A null versionName also falls back to "unknown".
                versionName = (packageInfo.versionName ?: "unknown")
            } catch (ex: PackageManager.NameNotFoundException) {
                // Nothing we can do.
            }
            return versionName
        }

    val mccMnc : Array<String?>
        get() {
            val result = arrayOfNulls<String>(2)

            try {
                val telephonyManager = ContextProvider.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkOperator = telephonyManager.networkOperator

                // Splits the operator string after three characters, for example "12345" gives
                // ["123", "45"]; an operator of three characters or fewer leaves both entries
                // null.
                if (networkOperator != null && networkOperator.length > 3) {
                    result[0] = networkOperator.substring(0, 3)
                    result[1] = networkOperator.substring(3)
                }
            } catch (ex: Exception) {
                ErrorLogger.reportError("Exception in Environment.getMccMnc()", ex)
            }

            return result
        }

    val deviceDisplayBuild: String
        get() = Build.DISPLAY

    val deviceIsRooted: Boolean
        get() {
            val buildTags = Build.TAGS
            // Either check alone is enough to report true; a failing file check is ignored and
            // falls through to false.
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true
            }

            try {
                if (File("/system/app/Superuser.apk").exists()) {
                    return true
                }
            } catch (ex: Throwable) {
                // Eat the error.
            }

            return false
        }

    val deviceManufacturer: String
        get() = Build.MANUFACTURER

    val deviceModel: String
        get() = Build.MODEL

    val macAddress: String?
        get() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    for (networkInterface in interfaces) {
                        if (networkInterface.name.equals("wlan0", ignoreCase = true)) {
                            // A wlan0 interface without a hardware address ends the search with
                            // null rather than checking the other interfaces.
                            val bytes = networkInterface.hardwareAddress ?: return null

                            val hex = StringBuilder()
                            for (b in bytes) {
                                // Each byte prints as two uppercase hex digits plus a colon, so
                                // bytes 0x0A and 0xFF build "0A:FF:" before the trailing colon is
                                // removed.
                                hex.append(String.format("%02X:", b))
                            }

                            if (hex.isNotEmpty()) {
                                hex.deleteCharAt(hex.length - 1)
                            }

                            return hex.toString()
                        }
                    }
                } else {
                    // Below Android M the address comes from the current Wi-Fi connection info
                    // instead of the network interfaces.
                    val wifiManager = ContextProvider.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    if (wifiManager != null) {
                        val wifiInfo = wifiManager.connectionInfo
                        return wifiInfo?.macAddress
                    }
                }
            } catch (ex: Exception) {
                ErrorLogger.reportError("Exception in Environment.getMacAddress()", ex)
            }

            return null
        }

    val osVersion: String
        get() = Build.VERSION.RELEASE

    val packageName: String
        get() = ContextProvider.getApplicationContext().packageName

    val platform: Int
        get() = 2

    val isRoaming: Boolean
        get() {
            try {
                val telephonyManager = ContextProvider.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyManager.isNetworkRoaming
            } catch (ex: Exception) {
                ErrorLogger.reportError("Exception in Environment.isRoaming()", ex)
            }

            return false
        }

    val deviceId: String
        get() {
            var deviceId = ""

            try {
                val contentResolver = ContextProvider.getApplicationContext().contentResolver
                deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            } catch (ex: Exception) {
                ErrorLogger.reportError("Exception in Environment.getDeviceId()", ex)
            }


            // The stripped copy only decides usability: an ID made solely of '0' and '*'
            // characters, or empty, counts as missing, but a usable ID is returned unchanged.
            val id = deviceId.replace("*", "").replace("0", "")

            if (id.isEmpty()) {
                val passiveSettings = PassiveSettings
                deviceId = passiveSettings.getString("deviceIdGuid") ?: ""

                // Generated once as a 32-character hex UUID without hyphens and committed, so
                // later calls read back the same stored value.
                if (deviceId.isEmpty()) {
                    deviceId = UUID.randomUUID().toString()
                    deviceId = deviceId.replace("-", "")
                    val editor = passiveSettings.getEditor()
                    editor.set("deviceIdGuid", deviceId)
                    editor.commit()
                }
            }
            return deviceId
        }

    val osName: String
        get() = "Android"
}
