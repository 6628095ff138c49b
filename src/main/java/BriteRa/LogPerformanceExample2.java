/*
 * Runs the same five-way timing comparison of JCPLogger message styles as LogPerformanceExample,
 * but the message carries only two values: the certificate serial number in hex and its subject.
 * Each style runs 100 times between currentTimeMillis readings, and the five elapsed times print
 * at the end.
 */
package BriteRa;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import ru.CryptoPro.JCP.tools.JCPLogger;

import wss4j.config.XmlContainer;

import xades.config.IXAdESConfig;

public class LogPerformanceExample2 {
	public static void main(String[] args) throws Exception{
		IXAdESConfig contKT2001 = XmlContainer.createContainer(XmlContainer.KeyType.kt2001);
		// The key store is opened without a stream or password, and the certificate is fetched by
		// the alias from the container config.
		KeyStore ks = KeyStore.getInstance("HDImageStore");
		ks.load(null,null);
		PrivateKey pKey2 = (PrivateKey)ks.getKey(contKT2001.getSignatureContainer().getAlias(), contKT2001.getSignatureContainer().getPassword());
		X509Certificate keyCert2 = (X509Certificate)ks.getCertificate(contKT2001.getSignatureContainer().getAlias());
		final Date validationDate = new Date();
		long start1 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			// Variant 1 fills the two placeholders {0} and {1} by position from the hex serial and
			// the subject.
			JCPLogger.subTraceFormat("%%% Verifying the certificate chain for the target certificate\n\tserial number: {0}\n\tsubject: {1}\n\t%%%",
					keyCert2.getSerialNumber().toString(16), keyCert2.getSubjectDN());
		}
		long result1 =
				(System.currentTimeMillis() - start1);
		// start1 is reset before each later variant so every result covers only its own loop.
		start1 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			// Variant 2 concatenates the same two-value text before the call on every iteration.
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate\n\tserial number: " + keyCert2.getSerialNumber().toString(16)
					+  "\n\tsubject: " + keyCert2.getSubjectDN() + "\n\t%%%");
		}
		long result2 = (System.currentTimeMillis() - start1);
		start1 = System.currentTimeMillis();
		// Variant 3 makes four calls per iteration: header, two value lines and the closing
		// marker.
		for (int i=0;i<100;++i) {
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			JCPLogger.subTrace("serial number: " + keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTrace("subject: " + keyCert2.getSubjectDN());
			JCPLogger.subTrace("%%%");
		}
		long result3 = (System.currentTimeMillis() - start1);
		start1 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			// Variant 4 passes label and value as separate arguments rather than one joined
			// string.
			JCPLogger.subTrace("serial number: ", keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTrace("subject: ", keyCert2.getSubjectDN());
			JCPLogger.subTrace("%%%");
		}
		long result4 = (System.currentTimeMillis() - start1);
		start1 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			// Variant 5 routes each value line through a one-placeholder template.
			JCPLogger.subTraceFormat("serial number: {0}", keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTraceFormat("subject: {0}", keyCert2.getSubjectDN());
			JCPLogger.subTrace("%%%");
		}
		long result5 = (System.currentTimeMillis() - start1);
		// The five timings print in variant order only after every loop has finished.
		System.out.println("Result1: "+result1);
		System.out.println("Result2: "+result2);
		System.out.println("Result3: "+result3);
		System.out.println("Result4: "+result4);
		System.out.println("Result5: "+result5);
	}
}
