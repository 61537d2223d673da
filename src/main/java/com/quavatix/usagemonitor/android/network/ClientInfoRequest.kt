/*
 * Sends a GET describing the client, with operating system, package name and locale as query
 * parameters, and returns the raw response unparsed.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import java.util.Locale

internal class ClientInfoRequest(
    baseUrl: String,
) : AbstractGetRequest<GenericNetworkResponse>(baseUrl, buildClientInfoParameters()) {
    companion object {
        /**
         * Evaluated once, when the request is constructed. The locale is language and country
         * joined by a hyphen, e.g. "en-US", or "en-" when no country is set.
         */
        private fun buildClientInfoParameters(): Map<String, String> {
            return hashMapOf(
                "os" to DeviceEnvironment.osName,
                "clientBrand" to DeviceEnvironment.packageName,
                "clientLocale" to "${Locale.getDefault().language}-${Locale.getDefault().country}"
            )
        }
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse {
        return genericResponse
    }
}
