/*
 * Builds CMS SignedData messages with GOST algorithms, either by assembling the ASN.1 structures
 * by hand in create or by handing the work to the CAdES library in createCAdES. create fills the
 * ContentInfo tree top-down: digest algorithms, encapsulated content, certificates, and then one
 * SignerInfo per private key. For each SignerInfo, the signed attributes are encoded and then
 * signed through the JCSP provider. The two private digest overloads serve create: the byte-array
 * form wraps the data in a stream, and the stream form reads it through a DigestInputStream. Each
 * public method returns its encoded result as a new byte array.
 */
package com.app.pdfsign.utils

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer
import com.objsys.asn1j.runtime.Asn1Exception
import com.objsys.asn1j.runtime.Asn1Null
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier
import com.objsys.asn1j.runtime.Asn1OctetString
import com.objsys.asn1j.runtime.Asn1UTCTime

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.Calendar

import ru.CryptoPro.CAdES.CAdESSignature
import ru.CryptoPro.CAdES.CAdESType
import ru.CryptoPro.CAdES.exception.CAdESException
import ru.CryptoPro.JCP.ASN.CertificateExtensions.GeneralName
import ru.CryptoPro.JCP.ASN.CertificateExtensions.GeneralNames
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.CMSVersion
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.CertificateChoices
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.CertificateSet
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.ContentInfo
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.DigestAlgorithmIdentifier
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.DigestAlgorithmIdentifiers
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.EncapsulatedContentInfo
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.IssuerAndSerialNumber
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignatureAlgorithmIdentifier
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignatureValue
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignedAttributes
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignedData
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignerIdentifier
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignerInfo
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.SignerInfos
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.ALL_PKIX1Explicit88Values
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Attribute
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Attribute_values
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.CertHash
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.CertificateSerialNumber
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.ESSCertIDv2
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.IssuerSerial
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Name
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.SigningCertificateV2
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Time
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88._SeqOfESSCertIDv2
import ru.CryptoPro.JCP.params.OID
import ru.CryptoPro.JCP.tools.AlgorithmUtility

object CMS {
    private const val STR_CMS_OID_DATA = "1.2.840.113549.1.7.1"
    private const val STR_CMS_OID_SIGNED = "1.2.840.113549.1.7.2"
    private const val STR_CMS_OID_CONT_TYP_ATTR = "1.2.840.113549.1.9.3"
    private const val STR_CMS_OID_SIGN_TYM_ATTR = "1.2.840.113549.1.9.5"
    private const val STR_CMS_OID_DIGEST_ATTR = "1.2.840.113549.1.9.4"
    /**
     * Passed to the CAdESSignature constructor in createCAdES, so that signer always produces
     * signed attributes.
     */
    private const val needSignAttributes = true

    /* digest algorithm OID */
    private const val GOST3411 = "1.2.643.7.1.1.2.2"
    /* digest algorithm name for MessageDigest */
    private const val GOST3411_12_256 = "GOST3411_2012_256"

    /**
     * Keys and certificates pair up by index: keys[i] signs with certs[i] as its identity, so
     * certs needs at least keys.size entries, and each of those must be an X509Certificate or the
     * cast throws. When isExternalDigest is true, data is taken to be an already computed hash. It
     * goes unchanged into the message-digest attribute of every signer. When it is false, the GOST
     * 2012-256 hash of the content is computed here instead. With detached set, the content is
     * left out of encapContentInfo, and the caller must ship it alongside the signature.
     */
    @Throws(
        Asn1Exception::class, IOException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class,
        SignatureException::class, CertificateEncodingException::class,
    )
    fun create(
        data: ByteArray, isExternalDigest: Boolean,
        keys: Array<PrivateKey>, certs: Array<Certificate>,
        detached: Boolean, addSignCertV2: Boolean,
    ): ByteArray {
        // Starts as the input and is replaced by a computed hash inside the signer loop unless
        // isExternalDigest is set, so it ends up holding whatever value goes into the
        // message-digest attribute.
        var bytesForSign = data
        /* CMS data */
        val contentInfo = ContentInfo()
        // The outer ContentInfo is tagged as signed-data, and its content is the SignedData object
        // filled in below.
        contentInfo.contentType = Asn1ObjectIdentifier(OID(STR_CMS_OID_SIGNED).value)

        /* CMS signed data */
        val signedData = SignedData()
        contentInfo.content = signedData

        /* version */
        signedData.version = CMSVersion(1L)

        /* DigestAlgorithms */
        signedData.digestAlgorithms = DigestAlgorithmIdentifiers(1)
        // The same GOST digest OID with NULL parameters is declared here at the top level and
        // again in every SignerInfo, so the two lists stay consistent.
        val dai = DigestAlgorithmIdentifier(OID(GOST3411).value)
        dai.parameters = Asn1Null()
        signedData.digestAlgorithms.elements[0] = dai

        /* Encapsulated Content Info */
        if (detached) signedData.encapContentInfo =
            EncapsulatedContentInfo(Asn1ObjectIdentifier(OID(STR_CMS_OID_DATA).value), null)
        else signedData.encapContentInfo = EncapsulatedContentInfo(
            Asn1ObjectIdentifier(OID(STR_CMS_OID_DATA).value),
            Asn1OctetString(data)
        )

        /* Certificates */
        var nPublicKeys = certs.size
        // The set is sized to the number of certificates, and its element array is then replaced
        // by a fresh null array of the same length, which the loop below fills slot by slot.
        signedData.certificates = CertificateSet(nPublicKeys)
        signedData.certificates.elements =
            arrayOfNulls<CertificateChoices>(signedData.certificates.elements.size)
        for (i in signedData.certificates.elements.indices) {
            val cert = ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Certificate()
            // Each certificate is re-parsed from its DER encoding into the ASN.1 Certificate type,
            // so the embedded bytes match the original certificate exactly.
            cert.decode(Asn1BerDecodeBuffer(certs[i].encoded))
            signedData.certificates.elements[i] = CertificateChoices()
            signedData.certificates.elements[i].set_certificate(cert)
        }

        /* Private Keys */
        val signature = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", "JCSP")
        // The counter is reused to size SignerInfos by the number of keys, not certificates, so a
        // certificate without a matching key is embedded but signs nothing.
        nPublicKeys = keys.size
        /* Signature */
        signedData.signerInfos = SignerInfos(nPublicKeys)
        for (i in signedData.signerInfos.elements.indices) {
            signedData.signerInfos.elements[i] = SignerInfo()
            signedData.signerInfos.elements[i].version = CMSVersion(1)
            signedData.signerInfos.elements[i].sid = SignerIdentifier()
            // The signer is identified by issuer name and serial number, both read from the paired
            // certificate. The issuer Name decoded here is reused later in the
            // signing-certificate-v2 attribute.
            val id = (certs[i] as X509Certificate).issuerX500Principal
            val buffer = Asn1BerDecodeBuffer(id.encoded)
            val issuer = Name()
            issuer.decode(buffer)
            val number = (certs[i] as X509Certificate).serialNumber
            val serialNumber = CertificateSerialNumber(number)
            signedData.signerInfos.elements[i].sid.set_issuerAndSerialNumber(
                IssuerAndSerialNumber(issuer, serialNumber)
            )
            signedData.signerInfos.elements[i].digestAlgorithm =
                DigestAlgorithmIdentifier(OID(GOST3411).value)
            signedData.signerInfos.elements[i].digestAlgorithm.parameters = Asn1Null()
            // The signatureAlgorithm OID comes from mapping the algorithm name of the first key
            // through AlgorithmUtility.
            val signAlg =
                AlgorithmUtility.keyAlgToKeyAlgorithmOid(keys[0].algorithm)
            signedData.signerInfos.elements[i].signatureAlgorithm =
                SignatureAlgorithmIdentifier(OID(signAlg).value)
            signedData.signerInfos.elements[i].signatureAlgorithm.parameters = Asn1Null()
            // Slots 0–2 always hold the content-type, signing-time and message-digest attributes.
            // A fourth slot is reserved only when signing-certificate-v2 is requested, which gives
            // 4 slots, otherwise 3.
            val attrNum = if (addSignCertV2) 4 else 3
            signedData.signerInfos.elements[i].signedAttrs = SignedAttributes(attrNum)
            signedData.signerInfos.elements[i].signedAttrs.elements[0] =
                Attribute(OID(STR_CMS_OID_CONT_TYP_ATTR).value, Attribute_values(1))
            signedData.signerInfos.elements[i].signedAttrs.elements[0].values.elements[0] =
                Asn1ObjectIdentifier(OID(STR_CMS_OID_DATA).value)
            signedData.signerInfos.elements[i].signedAttrs.elements[1] =
                Attribute(OID(STR_CMS_OID_SIGN_TYM_ATTR).value, Attribute_values(1))
            val time = Time()
            val utcTime = Asn1UTCTime()
            // The signing time is the device's current time, read separately for each signer as
            // its SignerInfo is built.
            utcTime.setTime(Calendar.getInstance())
            time.set_utcTime(utcTime)
            signedData.signerInfos.elements[i].signedAttrs.elements[1].values.elements[0] =
                time.element
            signedData.signerInfos.elements[i].signedAttrs.elements[2] =
                Attribute(OID(STR_CMS_OID_DIGEST_ATTR).value, Attribute_values(1))
            // With detached content, the raw input is hashed. Otherwise the octets just placed in
            // eContent are hashed, which are the same bytes as data, so both paths give the same
            // digest.
            if (!isExternalDigest) {
                bytesForSign = if (detached) digest(data, GOST3411_12_256)
                else digest(signedData.encapContentInfo.eContent.value, GOST3411_12_256)
            }

            /* message digest value */signedData.signerInfos.elements[i]
                .signedAttrs
                .elements[2]
                .values
                .elements[0] = Asn1OctetString(bytesForSign)
            // The attribute binds the signer certificate by its GOST hash together with the issuer
            // name and serial. This makes swapping in another certificate with the same key
            // detectable.
            if (addSignCertV2) {
                signedData.signerInfos.elements[i].signedAttrs.elements[3] = Attribute(
                    OID(ALL_PKIX1Explicit88Values.id_aa_signingCertificateV2).value,
                    Attribute_values(1)
                )
                val essCertId = ESSCertIDv2(
                    DigestAlgorithmIdentifier(OID(GOST3411).value),
                    CertHash(digest(certs[i].encoded, GOST3411_12_256)),
                    IssuerSerial(GeneralNames().also {
                        it.elements = arrayOfNulls<GeneralName>(1)
                        it.elements[0] = GeneralName().also { it.set_directoryName(issuer) }
                    }, serialNumber)
                )
                signedData.signerInfos.elements[i].signedAttrs.elements[3].values.elements[0] =
                    SigningCertificateV2(_SeqOfESSCertIDv2(1).also { it.elements = arrayOfNulls<ESSCertIDv2?>(1)
                        it.elements[0] = essCertId
                    })
            }

            /* SignedAttributes */
            val enSignedAttributes = Asn1BerEncodeBuffer()
            // The signature covers the encoded signed attributes and not the content itself. The
            // content is bound only through the message-digest attribute, so every attribute must
            // be set before this encode.
            signedData.signerInfos.elements[i].signedAttrs.encode(enSignedAttributes)
            // One Signature instance is re-initialised with each signer's own key. initSign resets
            // any earlier state, so the signers do not affect one another.
            signature.initSign(keys[i])
            signature.update(enSignedAttributes.msgCopy)
            val sign = signature.sign()
            signedData.signerInfos.elements[i].signature = SignatureValue(sign)
        }

        /* Encode contentInfo */
        val smDataOS = Asn1BerEncodeBuffer()
        // The whole ContentInfo tree is encoded in one pass. The true argument asks for explicit
        // tagging of the outer type.
        contentInfo.encode(smDataOS, true)
        return smDataOS.msgCopy
    }

    /**
     * Wraps the bytes in a stream so both overloads share one hashing path.
     */
    @Throws(Exception::class)
    private fun digest(b: ByteArray, alg: String): ByteArray {
        val inputStream = ByteArrayInputStream(b)
        return digest(inputStream, alg)
    }

    @Throws(Exception::class)
    private fun digest(inputStream: InputStream, digestAlgorithmName: String?): ByteArray {
        // Throws NoSuchAlgorithmException if no installed provider offers the named algorithm,
        // which for the GOST name means JCSP must already be registered.
        val digest = MessageDigest.getInstance(digestAlgorithmName)
        val dis = DigestInputStream(inputStream, digest)
        // The DigestInputStream updates the digest on every read, so the loop just drains the
        // stream one byte at a time. It stops when available() reports 0, which for a
        // ByteArrayInputStream means all bytes are consumed, and an empty input yields the hash of
        // zero bytes.
        do {
            if (dis.available() == 0) break
            dis.read()
        } while (true)
        return digest.digest()
    }

    /**
     * Only the exact string "CADES_X_LONG_TYPE_1" selects the X Long Type 1 form, and any other
     * value, including a typo, silently produces CAdES-BES. The tsa address is passed to the
     * signer only for the X Long form and is ignored for BES.
     */
    @Throws(IOException::class, CAdESException::class)
    fun createCAdES(data: ByteArray, key: PrivateKey, certs: List<X509Certificate>,
        type: String, tsa: String): ByteArray {
        val cadesType: Int = if (type == "CADES_X_LONG_TYPE_1") {
            CAdESType.CAdES_X_Long_Type_1
        } else {
            CAdESType.CAdES_BES
        }

        val signer = CAdESSignature(needSignAttributes)
        signer.addSigner("JCSP", null, null, key, certs, cadesType, if (cadesType == CAdESType.CAdES_BES) null else tsa, false)

        val outputStream = ByteArrayOutputStream()
        // The data is streamed through open, update and close in that order, and the buffer is
        // read only after close has finished writing the signature.
        signer.open(outputStream)
        signer.update(data)
        signer.close()

        outputStream.close()
        return outputStream.toByteArray()
    }
}
