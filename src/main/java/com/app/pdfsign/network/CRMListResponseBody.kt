/*
 * Gson model of the CRM list response; sets stays null when the JSON lacks that key.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class CRMListResponseBody(
    @SerializedName("sets")
    val sets: CRMSets?
)
