/*
 * Gson model nested between CRMListResponseBody and CRMLaboratory, holding a nullable laboratory.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class CRMSets(
    @SerializedName("laboratory")
    val laboratory: CRMLaboratory?
)
