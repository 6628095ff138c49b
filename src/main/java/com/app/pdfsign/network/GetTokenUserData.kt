/*
 * Holds the user object's snils string, reached through GetTokenResponseBody.user.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class GetTokenUserData(
    @SerializedName("snils") val snils: String
)
