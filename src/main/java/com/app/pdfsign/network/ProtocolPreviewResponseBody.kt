/*
 * Gson reads the single href string from a protocol preview response.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class ProtocolPreviewResponseBody(
    @SerializedName("href") val href: String
)
