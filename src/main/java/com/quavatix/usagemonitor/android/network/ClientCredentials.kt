/*
 * Pairs a client key with a TOTP secret held as a string.
 */
package com.quavatix.usagemonitor.android.network

class ClientCredentials (val clientKey: String, val base64TotpSecret: String) {
}
