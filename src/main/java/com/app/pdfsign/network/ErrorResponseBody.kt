/*
 * Gson model of an error response, whose formattedError joins title and mess into one message.
 */
package com.app.pdfsign.network

import com.google.gson.annotations.SerializedName

data class ErrorResponseBody(
    @SerializedName("title")
    val title: String?,
    @SerializedName("mess")
    val mess: String?
) {
    val formattedError: String
        get() {
            // If both are null the result is ERROR, if only mess is null it is the title alone,
            // and otherwise it is "title. mess".
            return if (title == null && mess == null) "ERROR"
            else if (mess == null) title.toString()
            else "${title}. ${mess}"
        }
}
