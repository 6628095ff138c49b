/* Stand-in for CryptoPro's CAdESSignature (not served by any registry): CAdES-BES for real, through
 * BouncyCastle's CMS generator, with the content encapsulated and signingCertificateV2 among the
 * signed attributes. CAdES-X Long Type 1 needs a time-stamp service and revocation data, which no
 * served package assembles: for that type this stand-in signs as BES, ignoring the TSA address. */
package ru.CryptoPro.CAdES;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import ru.CryptoPro.CAdES.exception.CAdESException;

public class CAdESSignature {
    private final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private OutputStream output;

    /** The stand-in always adds signed attributes. */
    public CAdESSignature(boolean signAttributes) {
    }

    /**
     * Adds a signer with its key and chain (the signer's certificate first). The digest and
     * public-key algorithm OIDs may be null: GOST R 34.11-2012 256 and the key's own are used.
     */
    public void addSigner(String provider, String digestOid, String publicKeyOid, PrivateKey key,
                          List<X509Certificate> chain, int type, String tsaUrl, boolean addCrl)
            throws CAdESException {
        try {
            X509Certificate certificate = chain.get(0);
            DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
            DigestCalculator certDigest = digests.get(new AlgorithmIdentifier(
                    RosstandartObjectIdentifiers.id_tc26_gost_3411_12_256));
            certDigest.getOutputStream().write(certificate.getEncoded());
            certDigest.getOutputStream().close();
            ESSCertIDv2 certId = new ESSCertIDv2(certDigest.getAlgorithmIdentifier(), certDigest.getDigest(),
                    new IssuerSerial(new GeneralNames(new GeneralName(
                            X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()))),
                            certificate.getSerialNumber()));
            AttributeTable attributes = new AttributeTable(new Attribute(
                    PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                    new DERSet(new SigningCertificateV2(new ESSCertIDv2[]{certId}))));
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes))
                    .build(new JcaContentSignerBuilder("GOST3411-2012-256WITHECGOST3410-2012-256")
                            .setProvider("BC").build(key), certificate));
            generator.addCertificates(new JcaCertStore(new ArrayList<>(chain)));
        } catch (Exception e) {
            throw new CAdESException(e);
        }
    }

    public void open(OutputStream output) {
        this.output = output;
    }

    public void update(byte[] data) {
        content.write(data, 0, data.length);
    }

    /** Writes the signature, DER encoded, to the stream given to open. */
    public void close() throws CAdESException, IOException {
        try {
            output.write(generator.generate(new CMSProcessableByteArray(content.toByteArray()), true)
                    .getEncoded("DER"));
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new CAdESException(e);
        }
    }
}
