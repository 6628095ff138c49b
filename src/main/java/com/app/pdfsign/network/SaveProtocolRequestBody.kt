/*
 * JSON body for saving a signature: Base64 signature plus protocol id.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class SaveProtocolRequestBody(
    @SerializedName("sign")
    val sign: String,
    @SerializedName("id")
    val id: Long,
)
