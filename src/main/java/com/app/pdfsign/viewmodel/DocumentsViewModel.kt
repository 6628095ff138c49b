/*
 * Loads the server's protocol rows, opens document previews, and signs a chosen batch of documents
 * with a certificate and private key from the device's key stores. Rows and preview links reach
 * the UI through LiveData and one-shot events. Signing runs as one cancellable job: it finds the
 * certificate, unlocks the key with the password, then downloads, signs and uploads each row in
 * turn. Progress is posted as signed-out-of-total, failed rows are collected with their messages,
 * and loadingStateData moves from LOADING through PROCESSING to a final state; cancel() stops the
 * job and reloads the list.
 */
package com.app.pdfsign.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.app.pdfsign.R
import com.app.pdfsign.network.ErrorResponseBody
import com.app.pdfsign.network.ProtocolRow
import com.app.pdfsign.network.addAuthHeaders
import com.app.pdfsign.network.client
import com.app.pdfsign.network.getProt
import com.app.pdfsign.network.gson
import com.app.pdfsign.network.previewDocument
import com.app.pdfsign.network.requestDocuments
import com.app.pdfsign.network.saveSignDocument
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.CMS
import com.app.pdfsign.utils.Event
import com.app.pdfsign.utils.SDKUtils
import com.app.pdfsign.utils.getOGRN
import com.app.pdfsign.utils.getPrivateKey
import com.app.pdfsign.utils.updateList
import com.app.pdfsign.utils.loadingstate.LoadingState
import com.app.pdfsign.viewmodel.base.BaseViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Request

class DocumentsViewModel(
    application: Application
) : BaseViewModel(application) {
    val protocolsData = MutableLiveData<List<ProtocolRow>>()

    /**
     * Preview links keyed by row id; an entry is never removed here, so a second preview of the
     * same row opens the stored link without a request.
     */
    val linkCache = mutableMapOf<Long, String>()

    /**
     * Pair of documents signed and saved so far and rows in the batch, e.g. 3 to 5 after three of
     * five uploads succeed.
     */
    val documentsProcessedData = MutableLiveData<Pair<Int, Int>>()
    /**
     * Failed rows with their error text; each run starts it from an empty list.
     */
    val failedProtocolsData = MutableLiveData<MutableList<Pair<ProtocolRow, String>>>()

    /**
     * Handle to the signing job, so cancel() can stop it; each signDocuments call replaces it.
     */
    private var runningTask: Job? = null

    init {
        load()
    }

    fun load() {
        launchOnIO {
            val list = requestDocuments()
            protocolsData.postValue(list.rows)
        }
    }

    fun preview(row: ProtocolRow) {
        // A preview request is ignored while a load is in progress.
        if (loadingStateData.value == LoadingState.LOADING) return
        val id = row.id
        if (linkCache[id] != null) {
            // The cached path is already on the main thread, so it sets the event directly; the
            // network path below has to post from the IO thread.
            eventsData.value = Event(EVENT_TYPE_OPEN_PREVIEW, linkCache[id])
        } else {
            launchOnIO {
                val linkToPdf = previewDocument(id)
                linkCache[id] = linkToPdf
                eventsData.postValue(Event(EVENT_TYPE_OPEN_PREVIEW, linkToPdf))
            }
        }
    }

    fun cancel() {
        runningTask?.cancel()
        ok()
    }

    fun ok() {
        load()
    }

    fun signDocuments(rows: List<ProtocolRow>, password: String) {
        // The task posts its own states; launchOnIO's LOADED would replace PROCESSING_FINISHED.
        runningTask = launchOnIO(false) {
            loadingStateData.postValue(LoadingState.LOADING)

            val alias = AppPrefs.alias
            var keyStore: KeyStore? = null
            var certificate: X509Certificate? = null
            // Every store type is checked; the last one holding the alias wins
            for (storeType in SDKUtils.getKeyStoreTypeList()) {
                // Each store type is opened with the JCSP provider and loaded with no stream and
                // no password before the alias lookup.
                val instance = KeyStore.getInstance(storeType, "JCSP")
                instance.load(null, null)
                val certFromKeyStore = instance.getCertificate(alias)
                if (certFromKeyStore != null) {
                    certificate = certFromKeyStore as X509Certificate
                    keyStore = instance
                }
            }

            if (keyStore == null || certificate == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        getApplication(),
                        R.string.keystore_not_found,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                loadingStateData.postValue(LoadingState.LOADED)
                return@launchOnIO
            }

            val privateKey = try {
                keyStore.getPrivateKey(alias, password)
            } catch (e: Exception) {
                // launchOnIO shows the error dialog
                loadingStateData.postValue(LoadingState.ERROR)
                throw e
            }
            certificate.getOGRN() == "1027739113049"

            // Progress starts at 0 of the batch size before the state switches to PROCESSING.
            documentsProcessedData.postValue(0 to rows.size)
            var succeeded = 0
            failedProtocolsData.postValue(mutableListOf())
            loadingStateData.postValue(LoadingState.PROCESSING)

            for (protocolRow in rows) {
                // Cancellation is checked before the download, the signing and the upload, so it
                // takes effect only between those steps; rows already uploaded stay counted.
                if (!isActive) break
                try {
                    val id = protocolRow.id
                    val file = downloadCert(id)
                    if (!isActive) break
                    val input = file.readBytes()
                    // The downloaded bytes are signed with one key and its matching certificate.
                    val signed = CMS.create(
                        input,
                        false,
                        arrayOf(privateKey),
                        arrayOf<Certificate>(certificate),
                        true,
                        true
                    )
                    if (!isActive) break
                    val result = saveSignDocument(signed, id)
                    // A null result means the server accepted the signed document; otherwise its
                    // formattedError is stored. With five rows and one rejected, progress ends at
                    // 4 to 5 with one failure.
                    if (result == null) {
                        documentsProcessedData.postValue(++succeeded to rows.size)
                    } else {
                        failedProtocolsData.updateList {
                            add(protocolRow to result.formattedError)
                        }
                    }
                    file.delete()
                } catch (e: Exception) {
                    // A failure in any step of one row is recorded and the loop moves on to the
                    // next row.
                    e.printStackTrace()
                    failedProtocolsData.updateList {
                        add(protocolRow to (e.localizedMessage ?: "ERROR"))
                    }
                }
            }

            // After cancel() the completion toast and PROCESSING_FINISHED are skipped, because
            // cancel() reloads the list instead; LOADED ends the stopped run.
            if (isActive) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(getApplication(), R.string.sent_all, Toast.LENGTH_SHORT).show()
                }
            }

            if (isActive) {
                loadingStateData.postValue(LoadingState.PROCESSING_FINISHED)
            } else {
                loadingStateData.postValue(LoadingState.LOADED)
            }
        }
    }

    private suspend fun downloadCert(id: Long): File {
        // The file is named by row id inside the app's private files directory, so a repeated id
        // overwrites the earlier download.
        val file = File(context.filesDir, "$id.pdf")
        // execute() blocks until the response arrives; the caller runs this on the IO dispatcher.
        val certResponse = client.newCall(
            Request.Builder()
                .url(getProt(id))
                .addAuthHeaders()
                .build()
        ).execute()
        certResponse.use {
            // Any status but 200 carries the server's error, not the document: the row fails with it.
            if (certResponse.code != 200) {
                // The error body is parsed as ErrorResponseBody and its formattedError becomes the
                // exception message, which the caller stores as the row's failure text.
                throw IOException(gson.fromJson(certResponse.body!!.string(), ErrorResponseBody::class.java).formattedError)
            }
            try {
                FileOutputStream(file).use { outputStream -> certResponse.body!!.byteStream().copyTo(outputStream) }
            } catch (e: Exception) {
                // A broken download leaves no partial file behind.
                file.delete()
                throw e
            }
        }
        return file
    }

    companion object {
        const val EVENT_TYPE_OPEN_PREVIEW = "open_preview"
    }
}
