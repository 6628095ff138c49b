/*
 * Gson request body carrying login and pwd, with etp serialized as true unless overridden.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class GetTokenRequestBody(
    @SerializedName("login") val login: String,
    @SerializedName("pwd") val pwd: String,
    @SerializedName("etp") val etp: Boolean = true,
)
