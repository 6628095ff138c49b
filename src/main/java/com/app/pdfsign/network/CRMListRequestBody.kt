/*
 * Gson request body whose client and v default to fixed values, so CRMListRequestBody() sends
 * both.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class CRMListRequestBody(
    @SerializedName("client")
    val client: String = "ProSign",
    @SerializedName("v")
    val v: String = "1.0"
)
