/*
 * Checks the CMS signatures the app builds. Each key is written to the HDIMAGE store through JCSP
 * and read back with getPrivateKey. Every signature is then parsed and verified with BouncyCastle
 * against the certificate it carries. The tests pin how the flags of create shape the result,
 * detached or attached and with or without the signing-certificate attribute, and that createCAdES
 * gives an attached BES signature.
 */
package com.app.pdfsign

import com.app.pdfsign.utils.CMS
import com.app.pdfsign.utils.getPrivateKey
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import org.bouncycastle.asn1.ess.SigningCertificateV2
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.CMSSignerDigestMismatchException
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.bouncycastle.util.Selector

class CmsTest : AppTestBase() {
    /**
     * The same content is signed in every case, and detached signatures are checked against these
     * bytes.
     */
    private val data = "Protocol No. 101".toByteArray()

    private fun key(alias: String): Pair<PrivateKey, X509Certificate> {
        // The HDIMAGE store type puts the key there rather than in the token store.
        val certificate = putKey("JaCarta", alias = alias, storeType = "HDIMAGE")
        val store = KeyStore.getInstance("HDIMAGE", "JCSP").apply { load(null, null) }
        // Reads the key back with putKey's default password "1234".
        return store.getPrivateKey(alias, "1234") to certificate
    }

    /**
     * Gives the reference digest: the signing-certificate attribute must carry this hash of the
     * certificate.
     */
    private fun gost(bytes: ByteArray) = MessageDigest.getInstance("GOST3411-2012-256", "BC").digest(bytes)

    /** Parses signature (detached when data is given) and checks that every signer verifies. */
    private fun verified(signature: ByteArray, data: ByteArray?): CMSSignedData {
        // A detached signature needs the content supplied from outside; an attached one carries it
        // inside.
        val signed = if (data == null) CMSSignedData(signature) else CMSSignedData(CMSProcessableByteArray(data), signature)
        for (signer in signed.signerInfos.signers) {
            @Suppress("UNCHECKED_CAST")
            val certificate = signed.certificates.getMatches(signer.sid as Selector<X509CertificateHolder>).first()
            // verify also checks the content digest. When the content differs it throws
            // CMSSignerDigestMismatchException rather than returning false.
            assertTrue(signer.verify(JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate)))
        }
        return signed
    }

    /**
     * Gives null when there are no signed attributes or none is signingCertificateV2. Otherwise it
     * gives the hash of the first certificate named.
     */
    private fun signingCertificateHash(signed: CMSSignedData) =
        signed.signerInfos.signers.first().signedAttributes?.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2)
            ?.let { SigningCertificateV2.getInstance(it.attrValues.getObjectAt(0)).certs[0].certHash }

    @Test
    fun createGivesSignaturesThatVerify() {
        val (key, certificate) = key("first")

        // With the last two flags true, the signature is detached and carries the certificate
        // hash.
        val detached = verified(CMS.create(data, false, arrayOf(key), arrayOf(certificate), true, true), data)
        assertArrayEquals(gost(certificate.encoded), signingCertificateHash(detached))

        // With both flags false, the signature is attached, holds the data and has no certificate
        // hash.
        val attached = verified(CMS.create(data, false, arrayOf(key), arrayOf(certificate), false, false), null)
        assertArrayEquals(data, attached.signedContent.content as ByteArray)
        assertNull(signingCertificateHash(attached))

        val (key2, certificate2) = key("second")
        // The digest is passed with the second flag true, yet verifying against the raw data
        // succeeds, so the input is taken as a precomputed hash. Two keys give two signer infos.
        val twoSigners = CMS.create(gost(data), true, arrayOf(key, key2), arrayOf(certificate, certificate2), true, false)
        assertEquals(2, verified(twoSigners, data).signerInfos.size())

        // Raising the first byte by one is enough to make the digest check fail.
        val changed = data.copyOf().also { it[0] = (it[0] + 1).toByte() }
        assertThrows(CMSSignerDigestMismatchException::class.java) {
            verified(CMS.create(data, false, arrayOf(key), arrayOf(certificate), true, true), changed)
        }
    }

    @Test
    fun createCAdESGivesABesSignatureThatVerifies() {
        val (key, certificate) = key("cades")

        // CADES_BES gives an attached signature that verifies and carries the certificate hash.
        val signed = verified(CMS.createCAdES(data, key, listOf(certificate), "CADES_BES", ""), null)
        assertArrayEquals(data, signed.signedContent.content as ByteArray)
        assertArrayEquals(gost(certificate.encoded), signingCertificateHash(signed))
    }
}
