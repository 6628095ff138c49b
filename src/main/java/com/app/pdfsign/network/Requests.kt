/*
 * Wraps the signing server's HTTP API. Each function builds a URL from a domain and an endpoint
 * path, posts a JSON or multipart body through one shared OkHttp client, and runs the call with
 * execute(). requestCode and requestToken take the domain as an argument, while later calls read
 * the domain and auth values from AppPrefs. Most responses pass through checkErrorAndConvert,
 * which throws on a server error body before parsing the expected type.
 */
package com.app.pdfsign.network

import android.util.Base64
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.FromServerException
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

private const val API_URL_PLACEHOLDER = "https://%s/api/"

/**
 * One client shared by every call here, so they all reuse its connection pool and settings.
 */
val client = OkHttpClient.Builder().build()

val gson = Gson()

/**
 * Posts {"sn": sn} and returns just the code string from the parsed reply.
 */
suspend fun requestCode(domain: String, sn: String): String {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, domain) + "auth/certAuth")
        .post(
            gson.toJson(SerialCodeRequestBody(sn)).toRequestBody(
                contentType = "application/json".toMediaType()
            )
        )
        .build()

    val response = client.newCall(request).execute()

    return response.checkErrorAndConvert(SerialCodeResponseBody::class.java).code
}

/**
 * Both values are Base64 with NO_WRAP, so no line breaks enter the JSON strings; the code is first
 * turned into its UTF-8 bytes.
 */
suspend fun requestToken(domain: String, code: String, signedCode: ByteArray): GetTokenResponseBody {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, domain) + "auth/gettoken")
        .post(gson.toJson(
            GetTokenRequestBody(
                Base64.encodeToString(signedCode, Base64.NO_WRAP),
                Base64.encodeToString(code.encodeToByteArray(), Base64.NO_WRAP),
            )).toRequestBody(
            contentType = "application/json".toMediaType()
        ))
        .build()

    val response = client.newCall(request).execute()

    return response.checkErrorAndConvert(GetTokenResponseBody::class.java)
}

suspend fun requestCRMList(domain: String): CRMListResponseBody {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, domain) + "system/crmlist")
        .post(gson.toJson(CRMListRequestBody()).toRequestBody(
            contentType = "application/json".toMediaType()
        ))
        .addAuthHeaders()
        .build()

    val response = client.newCall(request).execute()

    return response.checkErrorAndConvert(CRMListResponseBody::class.java)
}

/**
 * Requests rows 0 to 500, filtered to status 15 and etp 0 or 1. Repeating the same part name sends
 * both etp values.
 */
suspend fun requestDocuments(): GetProtocolsListResponseBody {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, AppPrefs.domain) + "laboratory/requests/protocols/list")
        .addAuthHeaders()
        .post(
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("startRow", "0")
                .addFormDataPart("endRow", "500")
                .addFormDataPart("pivotMode", "false")
                .addFormDataPart("filterModel[status][values][]", "15")
                .addFormDataPart("filterModel[status][filterType]", "set")
                .addFormDataPart("filterModel[etp][values][]", "0")
                .addFormDataPart("filterModel[etp][values][]", "1")
                .addFormDataPart("filterModel[etp][filterType]", "set")
                .build()
        )
        .build()

    val response = client.newCall(request).execute()

    return response.checkErrorAndConvert(GetProtocolsListResponseBody::class.java)
}

suspend fun previewDocument(id: Long): String {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, AppPrefs.domain) + "laboratory/requests/protocols/sign/preview")
        .addAuthHeaders()
        .post(
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", id.toString())
                .build()
        )
        .build()

    val response = client.newCall(request).execute()

    return response.checkErrorAndConvert(ProtocolPreviewResponseBody::class.java).href
}

/**
 * Only builds a URL, with the id in the query string; no request is sent.
 */
suspend fun getProt(id: Long): String {
    return String.format(API_URL_PLACEHOLDER, AppPrefs.domain) + "laboratory/requests/protocols/sign/getProt?id=$id"
}

// Returns null on success, otherwise the server's error body.
suspend fun saveSignDocument(signedBytes: ByteArray, id: Long): ErrorResponseBody? {
    val request = Request.Builder()
        .url(String.format(API_URL_PLACEHOLDER, AppPrefs.domain) + "laboratory/requests/protocols/sign/saveCert")
        .addAuthHeaders()
        .post(gson.toJson(
            SaveProtocolRequestBody(
                Base64.encodeToString(signedBytes, Base64.NO_WRAP),
                id,
            )).toRequestBody(
                contentType = "application/json".toMediaType()
            )
        )
        .build()

    val response = client.newCall(request).execute()

    // On 200 the body is closed unread so the connection is released. Any other status has its
    // body parsed as an ErrorResponseBody.
    return if (response.code == 200) { response.close(); null } else {
        gson.fromJson(response.body!!.string(), ErrorResponseBody::class.java)
    }
}

/**
 * Values go through toString(), so a null AppPrefs value would be sent as the text "null".
 */
fun Request.Builder.addAuthHeaders(): Request.Builder {
    return addHeader("token", AppPrefs.token.toString())
        .addHeader("TokenID", AppPrefs.tokenId.toString())
        .addHeader("uid", AppPrefs.uid.toString())
}

/**
 * The body can be read only once, so it is read into a string and that string is parsed twice:
 * once as an error, then as T.
 */
fun <T> Response.checkErrorAndConvert(t: Class<T>): T {
    val responseString = body!!.string()
    val error = gson.fromJson(responseString, ErrorResponseBody::class.java)

    // A title or mess field marks an error whatever the HTTP status. For example, {"mess":"x"}
    // throws FromServerException(null, "x").
    return if (error?.title != null || error?.mess != null) {
        throw FromServerException(error.title, error.mess)
    } else {
        gson.fromJson(responseString, t)
    }
}
