/*
 * Covers the sign-in screen from start-up to the documents screen. It checks root certificate
 * install, saved settings, the token key list, the restart when no keys exist, reader choice and
 * error dialogs. It also covers the Bluetooth and licence steps and the licence screen. Keys are
 * written with putKey before launch, since the screen reads the token as it starts. The process
 * exit used for restarts is refused with exitRefused so the restart intent can be checked.
 */
package com.app.pdfsign

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.app.pdfsign.ui.activity.MainActivity
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.viewmodel.LicenseViewModel
import com.google.android.material.chip.Chip
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import ru.CryptoPro.JCSP.CSPConfig
import ru.CryptoPro.JCSP.support.BKSTrustStore

class SignInTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Lists the text of each spinner item, one per key.
     */
    private fun MainActivity.aliases() = view<Spinner>(R.id.select_alias_spinner).adapter.let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /** Waits for a dialog other than the one before and returns it. */
    private fun nextDialog(before: AlertDialog?): AlertDialog {
        // Compares by identity, so a dialog counts as new only if it is another instance, even
        // when its text repeats.
        waitUntil { latestDialog() != null && latestDialog() !== before }
        return latestDialog()!!
    }

    @Test
    fun startInstallsRootCertificatesAndShowsSavedSettings() {
        // Saves settings before launch. Reader 1 must show as the checked rutoken_chip.
        AppPrefs.domain = "lab.example:8443"
        AppPrefs.reader = 1
        val activity = launch()

        assertEquals("auth", activity.current().tag)
        assertEquals("lab.example:8443", activity.text(R.id.server_text))
        assertTrue(activity.view<Chip>(R.id.rutoken_chip).isChecked)
        // The root certificate in assets must end up in the BKS cacerts file under the CSP trust
        // store folder.
        val root = app.assets.open("root_certs/laboratory-root.pem").use {
            CertificateFactory.getInstance("X.509").generateCertificate(it)
        }
        val trustStore = KeyStore.getInstance("BKS").apply {
            // Opened with the store password that the CSP library defines.
            File(CSPConfig.getBksTrustStore(), "cacerts").inputStream().use { load(it, BKSTrustStore.STORAGE_PASSWORD) }
        }
        assertNotNull(trustStore.getCertificateAlias(root))
    }

    @Test
    fun listsTheTokenKeys() {
        val certificate = putKey("JaCarta", surname = "Петров", name = "Пётр", organisation = "ООО Стройлаб")
        val activity = launch()
        waitUntil { activity.keysLoaded() }

        // Dates are shown as dd-MM-yyyy in the default locale.
        val format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        // Each entry holds the name, the validity period and the organisation, on three lines.
        assertEquals(
            listOf("Петров Пётр\nс ${format.format(certificate.notBefore)} по ${format.format(certificate.notAfter)}\nООО Стройлаб"),
            activity.aliases()
        )
        assertEquals("Подключиться", activity.text(R.id.connect_button))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.key_password_text_layout).visibility)
    }

    @Test
    fun withoutKeysTheButtonRestartsTheApp() {
        val activity = launch()
        waitUntil { activity.keysLoaded() }

        // With no keys, a toast says so, the button turns into a restart and the password field is
        // hidden.
        assertEquals("Ключи не найдены", ShadowToast.getTextOfLatestToast())
        assertEquals("Перезапустить", activity.text(R.id.connect_button))
        assertEquals(View.GONE, activity.view<View>(R.id.key_password_text_layout).visibility)
        // The click calls rebirth, and its refused exit surfaces as SecurityException after the
        // restart activity has been requested.
        exitRefused {
            assertThrows(SecurityException::class.java) { activity.view<View>(R.id.connect_button).performClick() }
        }
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The restart intent clears the task.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun readerChipSavesTheReaderAndTheNextStartListsItsKeys() {
        // Keys sit on two readers; only the chosen reader's key is listed.
        putKey("JaCarta", surname = "Яковлев")
        putKey("Rutoken", surname = "Рудаков")
        val first = launch()
        waitUntil { first.keysLoaded() }
        assertTrue(first.aliases().single().startsWith("Яковлев"))

        exitRefused {
            // The chip saves the reader and restarts. waitUntil { false } idles until the refused
            // exit throws.
            first.view<View>(R.id.rutoken_chip).performClick()
            assertThrows(SecurityException::class.java) { waitUntil { false } }
        }
        assertEquals(1, AppPrefs.reader)

        val second = launch()
        waitUntil { second.keysLoaded() }
        // On start, the saved choice sets the provider's reader name.
        assertEquals("Rutoken", CSPConfig.INSTANCE.getCSPProviderInfo().config.readerName)
        assertTrue(second.aliases().single().startsWith("Рудаков"))
    }

    @Test
    fun signsInWithTheTokenKey() {
        val activity = signIn()

        assertEquals("docs", activity.current().tag)
        assertEquals(domain, AppPrefs.domain)
        // Sign-in saves the domain and a token id.
        assertNotNull(AppPrefs.tokenId)
    }

    @Test
    fun signInErrorsAreShownAsDialogs() {
        CSPConfig.INSTANCE.getCSPProviderInfo().license.setState(0, 2, 0)
        putKey("JaCarta")
        val activity = launch()
        waitUntil { activity.keysLoaded() }

        // Each error comes as a fresh dialog, and nextDialog waits for one other than the last.
        activity.connect(domain, "wrong")
        var dialog = nextDialog(null)
        assertEquals("Неверный пароль ключа", dialogText(dialog))

        activity.connect("nowhere", "1234")
        dialog = nextDialog(dialog)
        assertEquals("Не удалось подключиться к серверу", dialogText(dialog))

        // A bare name gets the default suffix: the hosts file of the tests points it at 127.0.0.1:443,
        // where nothing listens.
        activity.connect("lab", "1234")
        dialog = nextDialog(dialog)
        assertTrue(dialogText(dialog)!!.contains("lab.auth-host.example"))
        // After the errors, the screen stays on auth.
        assertEquals("auth", activity.current().tag)
    }

    @Test
    fun connectAsksForBluetoothOnHuaweiThenForALicence() {
        putKey("JaCarta")
        val activity = launch()
        waitUntil { activity.keysLoaded() }
        // With Bluetooth off and the manufacturer set, connect first asks to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        ShadowBuild.setManufacturer("HUAWEI")

        activity.connect(domain, "1234")
        waitUntil { true }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).nextStartedActivity.action)

        // With another manufacturer, connect moves on. With no licence state set, it opens the
        // licence screen and saves no token.
        ShadowBuild.setManufacturer("Google")
        activity.connect(domain, "1234")
        waitUntil { activity.current().tag == "license" }
        assertEquals(null, AppPrefs.token)
    }

    @Test
    fun docsButtonOpensTheDocumentation() {
        val activity = launch()
        activity.view<View>(R.id.docs_button).performClick()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://vendor.example/docs/spec/sign-etp-android", intent.dataString)
    }

    @Test
    fun licenceScreenShowsTheStateAndRefusesASerial() {
        val activity = launch()
        activity.view<View>(R.id.license_button).performClick()
        waitUntil { activity.current().tag == "license" }
        // With no licence state set, the text ends with the invalid-licence line.
        assertTrue(activity.text(R.id.license_text).endsWith("\n\nЛицензия недействительна"))

        activity.view<View>(R.id.license_button).performClick()
        val dialog = latestDialog()!!
        dialog.findViewById<TextView>(R.id.serial_text)!!.text = "4040E-Q0000-01234-56789-ABCDE"
        // The CSP refuses this serial, and the refusal shows as a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals("Лицензия недействительна", ShadowToast.getTextOfLatestToast())

        // Back returns to the auth screen.
        activity.view<View>(R.id.back_button).performClick()
        waitUntil { activity.current().tag == "auth" }
    }

    @Test
    fun licenceStatesReadAsTheCspReportsThem() {
        val license = CSPConfig.INSTANCE.getCSPProviderInfo().license
        // Each state is read through a fresh LicenseViewModel, which loads asynchronously.
        fun shown(state: Int, type: Int, days: Int): String {
            license.setState(state, type, days)
            val model = LicenseViewModel(app as Application)
            waitUntil { model.licenseData.value != null }
            return model.licenseData.value!!.expiringIn
        }
        // State 1 reads as invalid and 2 as expired. State 0 reads as perpetual with type 2, or
        // shows the remaining days with type 1.
        assertEquals("Лицензия недействительна", shown(1, 0, 0))
        assertEquals("Срок действия лицензии истёк", shown(2, 0, 0))
        assertEquals("Бессрочная лицензия", shown(0, 2, 0))
        assertEquals("Лицензия действительна, осталось дней: 30", shown(0, 1, 30))
    }
}
