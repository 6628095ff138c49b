/*
 * Prepares the CryptoPro JCSP environment on Android and offers two helpers around it. init must
 * run first: it starts the CSP, registers the providers (each only if absent), points AdES, CAdES
 * and SSL at JCSP, and sets CRL and TLS system properties. addToTrustStoreIfNeeded edits the BKS
 * trust store file that CSPConfig points to. getKeyStoreTypeList lists the key store types the
 * JCSP provider offers for user selection.
 */
package com.app.pdfsign.utils

import android.content.Context
import android.util.Log
import android.widget.Toast

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.LinkedList

import ru.CryptoPro.AdES.AdESConfig
import ru.CryptoPro.CAdES.CAdESConfig
import ru.CryptoPro.JCP.JCP
import ru.CryptoPro.JCSP.CSPConfig
import ru.CryptoPro.JCSP.JCSP
import ru.CryptoPro.JCSP.support.BKSTrustStore
import ru.CryptoPro.reprov.RevCheck
import ru.CryptoPro.ssl.util.cpSSLConfig

object SDKUtils {

    //Initialization before operation
    fun init(ctx: Context): Boolean {
        //system initialization
        val code: Int = CSPConfig.init(ctx)
        // A nonzero code from CSPConfig.init means the CSP failed to start. In that case the code
        // is shown to the user and logged, and false is returned before any provider is
        // registered.
        if (code != 0) {
            Toast.makeText(ctx, "ERROR: [$code]", Toast.LENGTH_LONG).show()
            Log.e("sampleuser", "Error: $code")
            return false
        }
        // Each provider is added only when its name is not yet registered, so calling init again
        // does not create duplicate registrations.
        if (Security.getProvider("JCSP") == null)
            Security.addProvider(JCSP())
        if (Security.getProvider("JTLS") == null)
            Security.addProvider(ru.CryptoPro.ssl.Provider())
        if (Security.getProvider("RevCheck") == null)
            Security.addProvider(RevCheck())
        AdESConfig.setDefaultProvider("JCSP")
        CAdESConfig.setDefaultProvider("JCSP")
        if (Security.getProvider("JTLS") == null)
            Security.addProvider(ru.CryptoPro.ssl.Provider())
        if (Security.getProvider("JCP") == null)
            Security.addProvider(JCP())
        cpSSLConfig.setDefaultSSLProvider("JCSP")

        //system properties
        System.setProperty("com.sun.security.crl.timeout", "5")
        // CRL download timeouts and CRL distribution point checks are configured globally through
        // system properties, so they apply to every later revocation check in the process.
        System.setProperty("ru.CryptoPro.crl.read_timeout", "5")
        System.setProperty("com.sun.security.enableCRLDP", "true")
        System.setProperty("com.ibm.security.enableCRLDP", "true")
        System.setProperty("tls_prohibit_disabled_validation", "true")
        System.setProperty("disable_default_context", "true")
        System.setProperty("ngate_set_jcsp_if_gost", "true")
        return true
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun addToTrustStoreIfNeeded(certificate: X509Certificate) {
        val storeType = "BKS"
        val fileName = "cacerts"
        // The serial number in hex serves as the alias, so serial 255 becomes "ff". If an entry
        // already exists under that alias, setCertificateEntry overwrites it.
        val certAlias: String = certificate.serialNumber.toString(16)
        val file = File("${CSPConfig.getBksTrustStore()}${File.separator}$fileName")
        val cacerts: KeyStore = KeyStore.getInstance(storeType)
        FileInputStream(file).use { cacerts.load(it, BKSTrustStore.STORAGE_PASSWORD) }
        // The file is rewritten only when this exact certificate is not already stored, which
        // makes repeated calls cheap.
        if (cacerts.getCertificateAlias(certificate) == null) {
            cacerts.setCertificateEntry(certAlias, certificate)
            FileOutputStream(file).use { cacerts.store(it, BKSTrustStore.STORAGE_PASSWORD) }
        }
    }
    fun getKeyStoreTypeList(): List<String> {
        //keystores
        val list = LinkedList<String>()
        // Every KeyStore service algorithm offered by a fresh JCSP provider instance is collected
        // by name.
        for (s in JCSP().services) {
            if (s.type.equals("KeyStore", ignoreCase = true)) list.add(s.algorithm)
        }
        // The names are sorted case-insensitively, and then HDIMAGE is forced to the front. It is
        // added even if the provider did not list it.
        list.sortWith { a, b -> a.compareTo(b, ignoreCase = true) }
        list.remove("HDIMAGE")
        list.add(0, "HDIMAGE")
        // These store types are dropped from the choices. Each remove deletes only the first
        // match.
        list.remove("CertStore")
        list.remove("PFXSTORE")
        list.remove("MY")
        list.remove("ROOT")
        list.remove("CA")
        list.remove("AddressBook")
        list.remove("FILE")
        list.remove("SST")
        // The caller receives a read-only view, so any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(list)
    }
}
