/*
 * Exercises the documents screen after a real sign-in against the local server. It covers listing,
 * selection, preview, confirmed signing, partial failures, cancelling and lost keys. Actions go
 * through the visible views, or straight to DocumentsViewModel when a test needs an exact set of
 * documents or exact timing. Each step waits on the model's loading state, a toast or a dialog,
 * since loading and signing run off the main thread.
 */
package com.app.pdfsign

import android.content.Intent
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.pdfsign.adapter.DocumentsAdapter
import com.app.pdfsign.network.requestCRMList
import com.app.pdfsign.network.saveSignDocument
import com.app.pdfsign.ui.activity.MainActivity
import com.app.pdfsign.ui.fragment.DocumentsFragment
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.CMS
import com.app.pdfsign.utils.getPrivateKey
import com.app.pdfsign.utils.loadingstate.LoadingState
import com.app.pdfsign.viewmodel.DocumentsViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.checkbox.MaterialCheckBox
import java.io.File
import java.security.KeyStore
import java.security.cert.Certificate
import kotlinx.coroutines.runBlocking
import laboratory.LaboratoryServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import ru.CryptoPro.JCSP.CSPConfig

class DocumentsTest : AppTestBase() {
    /**
     * Throws ClassCastException when another screen is current, so these helpers only work after
     * signIn.
     */
    private val MainActivity.documents get() = current() as DocumentsFragment
    private val MainActivity.model get() = documents.viewModel as DocumentsViewModel
    private val MainActivity.adapter get() = view<RecyclerView>(R.id.documents_recycler).adapter as DocumentsAdapter

    private fun MainActivity.loaded(): MainActivity {
        // LOADED marks the end of a list load. Tests call this after anything that reloads.
        waitUntil { model.loadingStateData.value == LoadingState.LOADED }
        return this
    }

    /**
     * Needs the RecyclerView to have laid out the row. An unbound position gives null, and the !!
     * throws.
     */
    private fun MainActivity.row(position: Int): View =
        view<RecyclerView>(R.id.documents_recycler).findViewHolderForAdapterPosition(position)!!.itemView

    private fun MainActivity.sign(vararg positions: Int) {
        // Each click toggles a checkbox, so a position given twice ends up unchecked.
        positions.forEach { row(it).findViewById<MaterialCheckBox>(R.id.sign_checkbox).performClick() }
        view<View>(R.id.sign_button).performClick()
        // The sheet is added asynchronously. Waiting for its view makes the OK button reachable.
        waitUntil { documents.childFragmentManager.findFragmentByTag("ModalBottomSheet")?.view != null }
    }

    /**
     * The OK click reaches DocumentsFragment through SigningBottomSheet's listener, which is what
     * starts the signing.
     */
    private fun MainActivity.confirm() =
        documents.childFragmentManager.findFragmentByTag("ModalBottomSheet")!!.requireView()
            .findViewById<View>(R.id.ok_btn).performClick()

    @Test
    fun listsTheProtocolsAwaitingSignature() {
        val activity = signIn().loaded()

        // All three protocols are listed, in this order.
        assertEquals(listOf(101L, 102L, 103L), activity.adapter.documents.map { it.id })
        assertEquals("№ 101 от 14.03.2025", activity.row(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("г. Казань, ул. Декабристов, 85", activity.row(0).findViewById<TextView>(R.id.address_text).text.toString())

        val toolbar = activity.view<MaterialToolbar>(R.id.toolbar)
        // Finds the select-all action among the toolbar's child views by its content description.
        val selectAll = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it.contentDescription == "Выбрать все" }
        selectAll.performClick()
        // Idles the looper once so the selection reaches the rows before one is unchecked.
        waitUntil { true }
        // After select-all, unchecking the second row leaves 101 and 103.
        activity.row(1).findViewById<MaterialCheckBox>(R.id.sign_checkbox).performClick()
        assertEquals(listOf(101L, 103L), activity.adapter.selectedDocuments().map { it.id })
        // While one row is unchecked, select-all selects all three again; pressing it once more
        // clears them all.
        selectAll.performClick()
        assertEquals(3, activity.adapter.selectedDocuments().size)
        selectAll.performClick()
        assertTrue(activity.adapter.selectedDocuments().isEmpty())

        val exit = toolbar.menu.getItem(0)
        // Exit is pressed while a reload runs and must not kill the process. Once the load ends,
        // the same item kills it.
        activity.model.load()
        toolbar.menu.performIdentifierAction(exit.itemId, 0)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        activity.loaded()
        toolbar.menu.performIdentifierAction(exit.itemId, 0)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun previewOpensTheLinkAndThenTheCachedOne() {
        val activity = signIn().loaded()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        activity.row(0).findViewById<View>(R.id.preview_button).performClick()
        waitUntil { app.peekNextStartedActivity() != null }
        // The preview opens the protocol's file link on the server.
        val link = "https://$domain/files/protocol-101.pdf"
        assertEquals(Intent.ACTION_VIEW, app.peekNextStartedActivity().action)
        assertEquals(link, app.nextStartedActivity.dataString)

        // With the server stopped, the second preview can only use the link kept from the first.
        server.stop()
        activity.row(0).findViewById<View>(R.id.preview_button).performClick()
        waitUntil { true }
        assertEquals(link, app.nextStartedActivity.dataString)
    }

    @Test
    fun signsTheCheckedProtocolsAndReloads() {
        val activity = signIn().loaded()
        activity.sign(0, 2)
        val sheet = activity.documents.childFragmentManager.findFragmentByTag("ModalBottomSheet")!!.requireView()
        // The sheet text counts the checked protocols, here rows 0 and 2.
        assertEquals("Подключите токен. Документов к подписанию: 2", sheet.findViewById<TextView>(R.id.text).text.toString())

        activity.confirm()
        waitUntil { activity.model.loadingStateData.value == LoadingState.PROCESSING_FINISHED }
        // The status counts successes out of attempts. With no failures, the failed list stays
        // hidden.
        assertEquals("Обработано 2 из 2", activity.text(R.id.status_text))
        assertEquals(View.GONE, activity.view<View>(R.id.failed_text).visibility)
        assertEquals("Все документы отправлены", ShadowToast.getTextOfLatestToast())

        // When processing has finished, the same button reloads. Only 102, which was not signed,
        // remains.
        activity.view<View>(R.id.action_button).performClick()
        activity.loaded()
        assertEquals(listOf(102L), activity.adapter.documents.map { it.id })
    }

    @Test
    fun signingWithNothingCheckedDoesNothing() {
        val activity = signIn().loaded()
        activity.view<View>(R.id.sign_button).performClick()
        waitUntil { true }
        // No sheet appears, so nothing can be signed.
        assertNull(activity.documents.childFragmentManager.findFragmentByTag("ModalBottomSheet"))
    }

    @Test
    fun refusedProtocolsAreListedWithTheServersReasonAndTheRestCounted() {
        val activity = signIn().loaded()
        val known = activity.adapter.documents[0]
        // The copy with id 999 is unknown to the server, so one of the two fails while the other
        // is signed.
        activity.model.signDocuments(listOf(known, known.copy(id = 999, prnum = "999")), "1234")
        waitUntil { activity.model.loadingStateData.value == LoadingState.PROCESSING_FINISHED }

        assertEquals("Обработано 1 из 2", activity.text(R.id.status_text))
        // Each failure line reads "№ <prnum> от <date>: " followed by the server's title and
        // message, joined as formattedError does.
        assertEquals("№ 999 от 14.03.2025: Ошибка запроса. Протокол 999 не найден", activity.text(R.id.failed_text))

        // The server refuses a signature of other bytes than the protocol's PDF, with its reason.
        val store = KeyStore.getInstance("PCSC", "JCSP").apply { load(null, null) }
        // Signs other bytes with the token key, so the signature cannot match protocol 102's PDF.
        val other = CMS.create(
            "other".toByteArray(), false, arrayOf(store.getPrivateKey("key", "1234")),
            arrayOf<Certificate>(store.getCertificate("key")), true, true
        )
        // saveSignDocument returns the server's error body rather than throwing, and its title is
        // checked.
        assertEquals("Подпись отклонена", runBlocking { saveSignDocument(other, 102) }!!.title)
    }

    @Test
    fun aDownloadAnsweredWithAnErrorFailsItsRowUnsigned() {
        val activity = signIn().loaded()
        // A server whose download answers with an error status and whose upload takes anything.
        val other = LaboratoryServer.loopbackHttps(0)
        other.createContext("/") { exchange ->
            val upload = exchange.requestURI.path.endsWith("/saveCert")
            val body = (if (upload) """{"ok":true}""" else """{"title":"Не найдено","mess":"Файл протокола недоступен"}""").toByteArray()
            // The upload path answers 200; every other path answers 404 with an error body.
            exchange.sendResponseHeaders(if (upload) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        other.start()
        try {
            // Points the app at this server for the signing that follows.
            AppPrefs.domain = "127.0.0.1:${other.address.port}"
            activity.model.signDocuments(activity.adapter.documents.take(1), "1234")
            waitUntil { activity.model.loadingStateData.value == LoadingState.PROCESSING_FINISHED }
            assertEquals("Обработано 0 из 1", activity.text(R.id.status_text))
            // The 404 body's title and message become the row's failure, and no protocol counts as
            // processed.
            assertEquals("№ 101 от 14.03.2025: Не найдено. Файл протокола недоступен", activity.text(R.id.failed_text))
        } finally {
            // stop(0) closes at once, and finally runs it even when an assertion fails.
            other.stop(0)
        }
    }

    @Test
    fun cancelStopsBeforeTheNextRequestAndReloads() {
        val activity = signIn().loaded()
        // Cancel right after the start, as the sheet's closing would let the first protocol through.
        activity.model.signDocuments(activity.adapter.documents, "1234")
        activity.view<View>(R.id.action_button).performClick()
        activity.loaded()

        // Nothing was signed, so the reload still lists all three.
        assertEquals(listOf(101L, 102L, 103L), activity.adapter.documents.map { it.id })
    }

    @Test
    fun signingThatStopsBeforeTheFirstProtocolLeavesTheListUsable() {
        val activity = signIn().loaded()
        val signButton = activity.view<View>(R.id.sign_button)
        val refresh = activity.view<SwipeRefreshLayout>(R.id.swipe_refresh)

        // The token taken away: its container file is gone.
        File(CSPConfig.getDataDir(), "PCSC-JaCarta.bks").delete()
        activity.sign(0)
        activity.confirm()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Хранилище ключа не найдено" }
        // The model returns to LOADED, and the sign button and refresh indicator are released.
        waitUntil { activity.model.loadingStateData.value == LoadingState.LOADED }
        assertTrue(signButton.isEnabled)
        assertFalse(refresh.isRefreshing)

        // The same alias back on the token with another password.
        putKey("JaCarta", password = "4321")
        activity.sign(1)
        activity.confirm()
        waitUntil { dialogText(latestDialog()) == "Неверный пароль ключа" }
        // A wrong password ends in ERROR rather than LOADED, yet the controls are released here
        // too.
        waitUntil { activity.model.loadingStateData.value == LoadingState.ERROR }
        assertTrue(signButton.isEnabled)
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun aRefusedTokenShowsTheServersError() {
        val activity = signIn().loaded()
        // The server does not accept this token, so the next load gets an authorisation error.
        AppPrefs.token = "stale"
        activity.model.load()
        waitUntil { latestDialog() != null }

        assertEquals("Токен недействителен", dialogText(latestDialog()))
        // The dialog title is the error's title and the message its text.
        assertEquals("Ошибка авторизации", latestDialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun crmListGivesTheLaboratorysEtpType() {
        signIn()
        // etpType is read from the laboratory part of the CRM list's settings.
        assertEquals("2", runBlocking { requestCRMList(domain) }.sets?.laboratory?.etpType)
    }
}
