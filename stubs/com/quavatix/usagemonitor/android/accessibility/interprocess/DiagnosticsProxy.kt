// Stand-in for the call into the accessibility service's process for its diagnostics: that
// process is not part of this build, so there are none (null).
package com.quavatix.usagemonitor.android.accessibility.interprocess

import org.json.JSONObject

object DiagnosticsProxy {
    fun requestDiagnostics(): JSONObject? = null
}
