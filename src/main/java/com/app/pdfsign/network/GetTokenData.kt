/*
 * Gson model of token data, mapping the JSON key tokenid to tokenId and keeping token and uid as
 * named.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class GetTokenData(
    @SerializedName("token")
    val token: String,
    @SerializedName("tokenid")
    val tokenId: Long,
    @SerializedName("uid")
    val uid: Long
)
