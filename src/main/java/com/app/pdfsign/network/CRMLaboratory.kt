/*
 * Gson model for the laboratory object, mapping the JSON key prot_etp_type to a nullable etpType.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class CRMLaboratory(
    @SerializedName("prot_etp_type")
    val etpType: String?
)
