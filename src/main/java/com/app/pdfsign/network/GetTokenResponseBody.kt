/*
 * Gson maps the response's nested user and token JSON objects onto typed fields.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class GetTokenResponseBody(
    @SerializedName("user") val user: GetTokenUserData,
    @SerializedName("token") val token: GetTokenData
)
