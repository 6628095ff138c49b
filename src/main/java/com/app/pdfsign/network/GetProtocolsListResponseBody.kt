/*
 * Gson model of one page of protocol results: total and filtered record counts, the page number
 * and that page's ProtocolRow rows.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class GetProtocolsListResponseBody(
    @SerializedName("records")
    val records: Int,
    @SerializedName("recordsFiltered")
    val recordsFiltered: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("rows")
    val rows: List<ProtocolRow>
)
