/*
 * Decides whether the running device falls into one of several device-specific behaviours, each
 * configured as a regular expression held in PassiveSettings. Each public check reads its own
 * setting key and passes the pattern to matchesDevicePattern, which searches a single description
 * string built from the device. A missing, empty or invalid pattern gives false.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.utils.ErrorLogger

import java.util.regex.Pattern

object DeviceSpecificPatterns
{
    fun matchesExcludeFromRecents() : Boolean
    {
        return matchesDevicePattern(PassiveSettings.getString("androidExcludeFromRecentsPattern"))
    }

    fun matchesAutoStartPrompt() : Boolean
    {
        return matchesDevicePattern(PassiveSettings.getString("androidPromptForAutoStartPattern"))
    }

    fun matchesBatteryOptimisationPrompt() : Boolean
    {
        return matchesDevicePattern(PassiveSettings.getString("androidPromptToIgnoreBatteryOptimisationPattern"))
    }

    fun matchesLockToRecentsPrompt() : Boolean
    {
        return matchesDevicePattern(PassiveSettings.getString("androidPromptToLockToRecentsScreenPattern"))
    }

    fun matchesSwipeAwayWarning() : Boolean
    {
        return matchesDevicePattern(PassiveSettings.getString("androidShowSwipeAwayWarningPattern"))
    }

    private fun matchesDevicePattern(pattern: String?): Boolean
    {
        var match = false

        if (pattern != null && pattern.isNotEmpty())
        {
            // For manufacturer "Acme", model "X1" and osVersion "12" this builds "Acme X1 Android
            // 12", so one pattern can test manufacturer, model and OS version together.
            val deviceFull = DeviceEnvironment.deviceManufacturer + " " + DeviceEnvironment.deviceModel + " " + "Android " + DeviceEnvironment.osVersion

            try
            {
                val regexp = Pattern.compile(pattern)
                val matcher = regexp.matcher(deviceFull)

                // find() accepts a match anywhere in the string, so "Android 12" matches the
                // example above without anchoring the whole text.
                match = matcher.find()
            }
            catch(e: Exception)
            {
                // A malformed pattern throws when compiled; the error is logged and match stays
                // false, so the behaviour is simply off for that device.
                ErrorLogger.reportError("Exception matching device specific regex setting '$pattern'", e)
            }
        }

        return match
    }
}
