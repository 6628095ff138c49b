/*
 * Serves as the base for Robolectric tests that drive the real MainActivity. Each test gets a
 * fresh local laboratory server, keys written through the JCSP provider, and helpers that reach
 * the current fragment's views and dialogs. The app's background work runs on real threads, so
 * tests poll with waitUntil, which idles the main looper between checks. signIn chains the helpers
 * in the order the app needs: licence state, token key, launch, key list, connect, then the
 * documents screen with a saved token.
 */
package com.app.pdfsign

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.app.pdfsign.ui.activity.MainActivity
import com.app.pdfsign.ui.fragment.base.BaseFragment
import com.app.pdfsign.utils.AppPrefs
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Permission
import java.security.cert.X509Certificate
import java.util.Date
import laboratory.LaboratoryServer
import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.CryptoPro.JCSP.CSPConfig

/** The app as a device runs it: the laboratory server stand-in in-process, the token stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Created before each test and stopped after it, so no server state carries over between
     * tests.
     */
    lateinit var server: LaboratoryServer
    /**
     * Gives host and port only, read from the running server, so tests never hard-code the port.
     */
    val domain get() = "127.0.0.1:${server.port}"

    @Before
    fun startServer() {
        // Port 0 is passed, and the port actually used is read back through domain.
        server = LaboratoryServer(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Puts a GOST R 34.10-2012 key with its certificate on the token of reader (or in HDIMAGE). */
    fun putKey(
        reader: String, alias: String = "key", password: String = "1234", surname: String = "Иванов",
        name: String = "Иван", organisation: String = "ООО Лаборатория", storeType: String = "PCSC",
    ): X509Certificate {
        // BouncyCastle generates a GOST 2012 key pair on the 256-bit paramset A curve.
        val generator = KeyPairGenerator.getInstance("ECGOST3410-2012", "BC")
        generator.initialize(ECNamedCurveGenParameterSpec("Tc26-Gost-3410-12-256-paramSetA"))
        val pair = generator.generateKeyPair()
        val subject = X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.SURNAME, surname)
            .addRDN(BCStyle.GIVENNAME, name).addRDN(BCStyle.O, organisation).addRDN(BCStyle.CN, alias).build()
        // The current time serves as the serial number and anchors validity. The certificate is
        // valid from one day (86 400 000 ms) before now to 365 days after.
        val now = System.currentTimeMillis()
        // The certificate is self-signed: the same name is issuer and subject, and the pair's own
        // private key signs it.
        val certificate = JcaX509CertificateConverter().setProvider("BC").getCertificate(
            JcaX509v3CertificateBuilder(
                subject, BigInteger.valueOf(now), Date(now - 86_400_000L), Date(now + 365 * 86_400_000L),
                subject, pair.public
            ).build(JcaContentSignerBuilder("GOST3411-2012-256WITHECGOST3410-2012-256").setProvider("BC").build(pair.private))
        )
        // The JCSP store writes to the reader named in the provider config. The reader is swapped
        // to reader for this write and then put back, so the app's chosen reader stays as it was.
        val config = CSPConfig.INSTANCE.getCSPProviderInfo().config
        val chosen = config.readerName
        config.readerName = reader
        KeyStore.getInstance(storeType, "JCSP").apply {
            // The store must be loaded before entries are added. store(null, null) then keeps the
            // entry without a stream.
            load(null, null)
            setKeyEntry(alias, pair.private, password.toCharArray(), arrayOf(certificate))
            store(null, null)
        }
        config.readerName = chosen
        return certificate
    }

    /**
     * setup takes the activity through create, start, resume and visible, so the first fragment is
     * in place on return.
     */
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper until condition holds: the app's IO work runs on real threads. */
    fun waitUntil(condition: () -> Boolean) {
        // Sets a 30-second ceiling. When it passes, check throws IllegalStateException with "timed
        // out".
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the queued main-thread tasks, such as LiveData posts, then sleeps 10 ms so the
            // IO threads can progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A final idle delivers anything posted as the condition turned true. waitUntil { true }
        // therefore just idles the looper once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws ClassCastException if the navigator's current fragment is not a BaseFragment.
     */
    fun MainActivity.current(): BaseFragment<*> = fragmentNavigator.currentFragment as BaseFragment<*>

    /**
     * Searches only the current fragment's view, so views of hidden fragments are not found.
     */
    fun <T : View> MainActivity.view(id: Int): T = current().requireView().findViewById(id)

    fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

    /** The key list has loaded: the alias spinner has its adapter. */
    fun MainActivity.keysLoaded() = view<Spinner>(R.id.select_alias_spinner).adapter != null

    /**
     * Gives null when no dialog has been shown yet, or when the latest one is not an AppCompat
     * AlertDialog.
     */
    fun latestDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * android.R.id.message is the message view of an AlertDialog. A null at any step gives null.
     */
    fun dialogText(dialog: AlertDialog?) = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Fills in the sign-in screen and taps Connect. */
    fun MainActivity.connect(server: String, password: String) {
        view<TextView>(R.id.server_text).text = server
        view<TextView>(R.id.key_password_text).text = password
        view<View>(R.id.connect_button).performClick()
    }

    /** Signs in through the sign-in screen with a key on the JaCarta token and a valid licence. */
    fun signIn(): MainActivity {
        // State 0 with type 2 reads as a perpetual licence, as
        // licenceStatesReadAsTheCspReportsThem shows. Without it, connect goes to the licence
        // screen instead.
        CSPConfig.INSTANCE.getCSPProviderInfo().license.setState(0, 2, 0)
        // Uses the default alias "key" and password "1234", the password that connect then enters.
        putKey("JaCarta")
        val activity = launch()
        waitUntil { activity.keysLoaded() }
        activity.connect(domain, "1234")
        // Both conditions must hold: the tag shows the screen has switched, and a saved token
        // shows sign-in has finished.
        waitUntil { activity.current().tag == "docs" && AppPrefs.token != null }
        return activity
    }

    /** Runs block with Runtime.exit refused, as rebirth() ends the process. */
    fun <T> exitRefused(block: () -> T): T {
        // Kept so finally can restore it, whatever block does.
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so only the exit is refused.
            override fun checkPermission(permission: Permission) {}
            // Runtime.exit consults the security manager first, so the exit in rebirth throws
            // SecurityException instead of ending the test JVM.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            return block()
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
