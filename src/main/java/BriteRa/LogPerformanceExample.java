/*
 * Times five ways of writing the same certificate-chain trace message through JCPLogger, then
 * prints the elapsed milliseconds of each. The signing certificate is read once from a key store,
 * using the alias and password held by the container config. Its serial number, subject and issuer
 * feed every variant. Each variant runs 100 times between two System.currentTimeMillis readings,
 * so a printed result is the wall-clock cost of 100 messages, not of one.
 */
package BriteRa;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import ru.CryptoPro.JCP.tools.JCPLogger;

import wss4j.config.XmlContainer;

import xades.config.IXAdESConfig;

public class LogPerformanceExample {
	public static void main(String[] args) throws Exception{
		IXAdESConfig contKT2001 = XmlContainer.createContainer(XmlContainer.KeyType.kt2001);
		// Passing null for both stream and password opens the store without an input stream; the
		// key and certificate below are then looked up by the container's alias.
		KeyStore ks = KeyStore.getInstance("HDImageStore");
		ks.load(null,null);
		PrivateKey pKey2 = (PrivateKey)ks.getKey(contKT2001.getSignatureContainer().getAlias(), contKT2001.getSignatureContainer().getPassword());
		X509Certificate keyCert2 = (X509Certificate)ks.getCertificate(contKT2001.getSignatureContainer().getAlias());
		// One Date is shared by all variants, so every message carries the same validation date
		// and the variants differ only in how the text is built.
		final Date validationDate = new Date();
		long start1 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			// Variant 1 uses one template with placeholders {0} to {7}, matched by position to the
			// eight arguments that follow; toString(16) renders the serial in hexadecimal, so 255
			// becomes ff.
			JCPLogger.subTraceFormat("%%% Verifying the certificate chain for the target certificate\n\tserial number: {0}\n\tsubject: {1}\n\tissuer: {2}\n\tsignature provider: {3}\n\tvalidation date: {4}\n\trevocation algorithm: {5}\n\trevocation validator: {6}\n\tonline: {7}\n\t%%%",
					keyCert2.getSerialNumber().toString(16), keyCert2.getSubjectDN(), keyCert2.getIssuerDN(), "JCP", validationDate, "CPPKIX", "RevCheck", true);
		}
		// This is the elapsed milliseconds for 100 formatted calls; at millisecond granularity a
		// very fast loop can report 0.
		long result1 =
				(System.currentTimeMillis() - start1);
		long start2 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			// Variant 2 builds the same text by string concatenation before the call, so the full
			// string is assembled on every iteration whatever the logger then does with it.
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate\n\tserial number: " + keyCert2.getSerialNumber().toString(16)
					+  "\n\tsubject: " + keyCert2.getSubjectDN() + "\n\tissuer: " + keyCert2.getIssuerDN() + "\n\tsignature provider: " + "JCP" +
					"\n\tvalidation date: " + validationDate + "\n\trevocation algorithm: " + "CPPKIX" +
					"\n\trevocation validator: " + "RevCheck" + "\n\tonline: " + "true"
					+ "\n\t%%%");
		}
		long result2 = (System.currentTimeMillis() - start2);
		// start2 is reused as the start mark for variants 3 to 5; each reset must come right
		// before its loop, or the result would include time from the earlier loops.
		start2 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			// Variant 3 splits the message into ten separate calls per iteration, each with its
			// own concatenated line.
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			JCPLogger.subTrace("serial number: " + keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTrace("subject: " + keyCert2.getSubjectDN());
			JCPLogger.subTrace("issuer: " + keyCert2.getIssuerDN());
			JCPLogger.subTrace("signature provider: " + "JCP");
			JCPLogger.subTrace("validation date: " + validationDate);
			JCPLogger.subTrace("revocation algorithm: " + "CPPKIX");
			JCPLogger.subTrace("revocation validator: " + "RevCheck");
			JCPLogger.subTrace("tonline: " + "true");
			JCPLogger.subTrace("%%%");
		}
		long result3 = (System.currentTimeMillis() - start2);
		start2 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			// Variant 4 passes label and value as two arguments instead of one concatenated
			// string; the online flag is boxed explicitly with Boolean.valueOf.
			JCPLogger.subTrace("serial number: ", keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTrace("subject: ", keyCert2.getSubjectDN());
			JCPLogger.subTrace("issuer: ", keyCert2.getIssuerDN());
			JCPLogger.subTrace("signature provider: ", "JCP");
			JCPLogger.subTrace("validation date: ", validationDate);
			JCPLogger.subTrace("revocation algorithm: ", "CPPKIX");
			JCPLogger.subTrace("revocation validator: ", "RevCheck");
			JCPLogger.subTrace("tonline: ", Boolean.valueOf(true));
			JCPLogger.subTrace("%%%");
		}
		long result4 = (System.currentTimeMillis() - start2);
		start2 = System.currentTimeMillis();
		for (int i=0;i<100;++i) {
			JCPLogger.subTrace("%%% Verifying the certificate chain for the target certificate");
			// Variant 5 formats each value line through a one-placeholder template, while the
			// header and closing marker stay plain subTrace calls.
			JCPLogger.subTraceFormat("serial number: {0}", keyCert2.getSerialNumber().toString(16));
			JCPLogger.subTraceFormat("subject: {0}", keyCert2.getSubjectDN());
			JCPLogger.subTraceFormat("issuer: {0}", keyCert2.getIssuerDN());
			JCPLogger.subTraceFormat("signature provider: {0}", "JCP");
			JCPLogger.subTraceFormat("validation date: {0}", validationDate);
			JCPLogger.subTraceFormat("revocation algorithm: {0}", "CPPKIX");
			JCPLogger.subTraceFormat("revocation validator: {0}", "RevCheck");
			JCPLogger.subTraceFormat("online: {0}", true);
			JCPLogger.subTrace("%%%");
		}
		long result5 = (System.currentTimeMillis() - start2);
		// Results print in variant order, 1 to 5, only after all timing ends, so console output
		// falls inside no measured interval.
		System.out.println("Result1: "+result1);
		System.out.println("Result2: "+result2);
		System.out.println("Result3: "+result3);
		System.out.println("Result4: "+result4);
		System.out.println("Result5: "+result5);
	}
}
