/*
 * Wraps the AppString array parsed from one language's JSON object; parse is the only way to build
 * one.
 */
package com.quavatix.usagemonitor.android.strings

import org.json.JSONObject

class AppStrings private constructor(private val mLocaleStrings: Array<AppString>) {

    companion object Factory {

        fun parse(jsonObject: JSONObject): AppStrings {
            return AppStrings(AppString.parseAll(jsonObject))
        }

    }

}
