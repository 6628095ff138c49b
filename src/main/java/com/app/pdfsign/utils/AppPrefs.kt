/*
 * Keeps session values in memory and persists domain and reader index to private shared
 * preferences; init must run before domain or reader is used, or the lateinit prefs throws.
 */
package com.app.pdfsign.utils

import android.content.Context
import android.content.SharedPreferences

object AppPrefs {
    private lateinit var prefs: SharedPreferences
    /**
     * Held only in memory, so these are null again after the process restarts.
     */
    var alias : String? = null
    var uid : String? = null
    var tokenId : String? = null
    var token : String? = null
    var password : String? = null
    fun init(ctx: Context) {
        prefs = ctx.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    var domain : String
        get() = prefs.getString("domain_name", "") ?: ""
        set(value) = prefs.edit().putString("domain_name", value).apply()

    var reader : Int
        get() = prefs.getInt("reader_index", 0)
        set(value) {
            // commit writes synchronously, unlike the apply used by domain.
            prefs.edit().putInt("reader_index", value).commit()
        }

}
