/*
 * Gson maps one protocol record; each key ending in _txt binds to a property without that suffix,
 * and only factory is nullable.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class ProtocolRow(
    @SerializedName("id") val id: Long,
    @SerializedName("address_txt") val address: String,
    @SerializedName("city") val city: String,
    @SerializedName("front") val front: String,
    @SerializedName("prnum") val prnum: String,
    @SerializedName("pdate") val pdate: String,
    @SerializedName("tdate") val tdate: String,
    @SerializedName("sip_txt") val sip: String,
    @SerializedName("ctid_txt") val ctid: String,
    @SerializedName("rcid_txt") val rcid: String,
    @SerializedName("prorab_txt") val prorab: String,
    @SerializedName("factory_txt") val factory: String?,
    @SerializedName("ltp_txt") val ltp: String,
    @SerializedName("owner_txt") val owner: String,
    @SerializedName("uowner_txt") val uowner: String,
    @SerializedName("etp") val etp: Int
)
