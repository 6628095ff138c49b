/*
 * JSON body for requestCode, carrying the serial number under "sn".
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class SerialCodeRequestBody(
    @SerializedName("sn")
    val sn: String,
)
