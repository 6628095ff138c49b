/*
 * Sets up SDKUtils and AppPrefs at app start, then trusts every certificate under
 * assets/root_certs by parsing each as X.509 and passing it to SDKUtils.addToTrustStoreIfNeeded.
 */
package com.app.pdfsign

import android.app.Application
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.SDKUtils
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class PDFApplication: Application() {

    override fun onCreate() {
        super.onCreate()

        SDKUtils.init(this)
        AppPrefs.init(this)

        installCerts()
    }

    private fun installCerts() {
        val certs = mutableListOf<X509Certificate>()
        // All files are parsed before any certificate is added, so a file that does not parse
        // throws here and none get added.
        assets.list("root_certs")?.forEach{
            assets.open("root_certs/${it}").use {  inputStream ->
                certs.add(CertificateFactory.getInstance("X.509").generateCertificate(inputStream) as X509Certificate)
            }
        }
        certs.forEach {
            SDKUtils.addToTrustStoreIfNeeded(it)
        }
    }

}
