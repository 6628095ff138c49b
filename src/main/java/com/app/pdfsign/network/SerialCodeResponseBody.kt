/*
 * Reply to the serial-number request; requestCode returns only code.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class SerialCodeResponseBody(
    @SerializedName("ok")
    val ok: Boolean,
    @SerializedName("code")
    val code: String,
)
