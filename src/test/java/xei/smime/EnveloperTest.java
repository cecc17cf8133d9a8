/*
 * Checks each Enveloper entry point by opening its output with openssl and comparing the recovered
 * text with the input. The entry points covered are password and certificate enveloping,
 * sign-then-envelope, the many encryption overloads, whole .eml mail, and stored-password
 * encryption. A mail made for a password must open with byPassword("secret"), and one made for the
 * test certificate must open with Cms.BY_KEY.
 */
package xei.smime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import xei.log.XecureLogger;
import xei.smime.jni.XecureLib;

public class EnveloperTest {
	private static final String MESSAGE = "<p>secure message</p>\n";
	private static final byte[] OPTIONS = "".getBytes();

	private Enveloper enveloper() throws Exception {
		return new Enveloper(Cms.config());
	}

	@Test
	public void envelopesForPassword() throws Exception {
		Enveloper enveloper = enveloper();
		byte[] html = enveloper.make_enveloped_message_with_pwd(1, "secret", 1, MESSAGE.getBytes(),
				Algorithms.SF_ENVALGID_SEED_CBC, 0, OPTIONS, 0, 0);
		// The page's PEM block must decrypt with the password alone.
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.byPassword("secret")));

		// the certificate beside the password is a second recipient
		html = enveloper.make_enveloped_message_with_pwd(1, "secret", 1, Cms.resource("cert.pem"),
				MESSAGE.getBytes(), Algorithms.SF_ENVALGID_ARIA_CBC, 0, OPTIONS, 0, 0);
		// The overload that also takes a certificate makes two recipients: the same mail opens
		// both with the password and with the private key.
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.byPassword("secret")));
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.BY_KEY));
	}

	@Test
	public void emptyPasswordGivesNoMail() throws Exception {
		// An empty password is expected to give null instead of a mail.
		assertNull(enveloper().make_enveloped_message_with_pwd(1, "", 1, MESSAGE.getBytes(),
				Algorithms.SF_ENVALGID_SEED_CBC, 0, OPTIONS, 0, 0));
	}

	@Test
	public void envelopesForCertificate() throws Exception {
		byte[][] certs = { Cms.resource("cert.pem") };
		byte[] html = enveloper().make_enveloped_message_with_cert(1, certs, 1, MESSAGE.getBytes(),
				Algorithms.SF_ENVALGID_AES_CBC, 0, OPTIONS, 0, 0);
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.BY_KEY));
	}

	@Test
	public void envelopeDataHtmlTakesShortKeyAsPasswordAndLongAsCertificate() throws Exception {
		Enveloper enveloper = enveloper();
		byte[] html = enveloper.envelopeData_HTML("secret", 0, MESSAGE.getBytes(), Algorithms.SF_ENVALGID_3DES_CBC,
				0, "kim@example.com", "lee@example.com", OPTIONS, 0, 0);
		// "secret" is short, so it is used as a password; the sender and recipient names are also
		// expected in the page text.
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.byPassword("secret")));
		assertTrue(new String(html).contains("kim@example.com"));

		String cert = new String(Cms.resource("cert.pem"));
		// The PEM certificate text in the same argument is used as a certificate recipient, so
		// only the private key opens the result.
		html = enveloper.envelopeData_HTML(cert, 1, MESSAGE.getBytes(), Algorithms.SF_ENVALGID_3DES_CBC,
				0, "kim@example.com", "lee@example.com", OPTIONS, 0, 0);
		assertEquals(MESSAGE, Cms.openHtml(html, Cms.BY_KEY));
	}

	@Test
	public void signsThenEnvelopes() throws Exception {
		Enveloper enveloper = enveloper();
		byte[] key = Cms.resource("key.pem");
		byte[] cert = Cms.resource("cert.pem");
		byte[] html = enveloper.make_sign_enveloped_with_pwd(0, key, Cms.KEY_PASSWORD.getBytes(), 1, "secret", 1,
				MESSAGE.getBytes(), Algorithms.SF_ENVALGID_AES_CBC, 0, OPTIONS, 0, 0, cert);
		// Opening with the password yields a signed S/MIME message, and verify must return the
		// original text, which proves signing came before enveloping.
		assertEquals(MESSAGE, Cms.verify(Cms.openHtml(html, Cms.byPassword("secret"))));

		// The overload with one more int argument before the message must give the same signed and
		// enveloped result.
		html = enveloper.make_sign_enveloped_with_pwd(0, key, Cms.KEY_PASSWORD.getBytes(), 1, "secret", 1, 0,
				MESSAGE.getBytes(), Algorithms.SF_ENVALGID_AES_CBC, 0, OPTIONS, 0, 0, cert);
		assertEquals(MESSAGE, Cms.verify(Cms.openHtml(html, Cms.byPassword("secret"))));

		html = enveloper.make_sign_enveloped_with_cert(0, key, Cms.KEY_PASSWORD.getBytes(), 1, new byte[][] { cert }, 1,
				MESSAGE.getBytes(), Algorithms.SF_ENVALGID_AES_CBC, 0, OPTIONS, 0, 0, cert);
		assertEquals(MESSAGE, Cms.verify(Cms.openHtml(html, Cms.BY_KEY)));
	}

	@Test
	public void encryptsForPassword() throws Exception {
		Enveloper enveloper = enveloper();
		byte[] msg = MESSAGE.getBytes();
		byte[] pwd = "secret".getBytes();
		int aes = Algorithms.SF_ENVALGID_AES_CBC;
		// Seven entry points with different argument layouts must each produce a mail that opens
		// with the same password.
		byte[][] mails = {
				enveloper.make_encrypt_message_with_pwd(1, msg, 0, pwd, aes, 0, OPTIONS, 0, 0),
				enveloper.make_encrypt_message_with_pwd(1, msg, 0, pwd, null, aes, 0, OPTIONS, 0, 0),
				enveloper.make_encrypt_message_with_pwd(1, msg, 0, 0, pwd, null, aes, 0, OPTIONS, 0, 0),
				enveloper.encryptData_HTML(MESSAGE, "secret", 0, null, 0, null, aes, 0, null, null, OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLEx(MESSAGE, "secret", 0, null, null, 0, null, aes, 0, null, null, OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLWithPwd(MESSAGE, 0, "secret", 0, null, null, 0, null, aes, 0, null, null, OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLWithPwdEx(MESSAGE, 0, "secret", 0, null, null, 0, null, aes, 0, null, null, OPTIONS, 0, 0, 0, 0) };
		for (byte[] html : mails) {
			assertEquals(MESSAGE, Cms.openHtml(html, Cms.byPassword("secret")));
		}
	}

	@Test
	public void encryptsForCertificate() throws Exception {
		Enveloper enveloper = enveloper();
		byte[] msg = MESSAGE.getBytes();
		byte[] cert = Cms.resource("cert.pem");
		int seed = Algorithms.SF_ENVALGID_RSASEED_CBC;
		// The same seven entry points, given the certificate in their various slots, must each
		// produce a mail that opens with the private key.
		byte[][] mails = {
				enveloper.make_encrypt_message_with_cert(1, msg, 0, null, cert, null, seed, 0, OPTIONS, 0, 0),
				enveloper.make_encrypt_message_with_cert(1, msg, 0, null, null, null, cert, seed, 0, OPTIONS, 0, 0),
				enveloper.make_encrypt_message_with_cert(1, msg, 0, 0, cert, null, null, null, seed, 0, OPTIONS, 0, 0),
				enveloper.encryptData_HTML(MESSAGE, null, 0, cert, 0, null, seed, 0, "kim", "lee", OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLEx(MESSAGE, null, 0, null, cert, 0, null, seed, 0, "kim", "lee", OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLWithPwd(MESSAGE, 0, null, 0, cert, null, 0, null, seed, 0, "kim", "lee", OPTIONS, 0, 0, 0),
				enveloper.encryptData_HTMLWithPwdEx(MESSAGE, 0, null, 0, null, cert, 0, null, seed, 0, "kim", "lee", OPTIONS, 0, 0, 0, 0) };
		for (byte[] html : mails) {
			assertEquals(MESSAGE, Cms.openHtml(html, Cms.BY_KEY));
		}
	}

	@Test
	public void encryptsMailWithAttachments() throws Throwable {
		new XecureLib(Cms.config()); // the native side is set up once; later instances must still keep the settings
		// The whole mail.eml, attachments included, is encrypted for the password.
		byte[] html = enveloper().encryptData_eml("secret", 1, Algorithms.SF_ENVALGID_3DES_CBC, Cms.resource("mail.eml"), 0);

		XecureLogger logger = new XecureLogger(Files.createTempDirectory("log").toString(), "parser", 0);
		MimeParser parser = new MimeParser(null, logger);
		parser.parse(Cms.openHtml(html, Cms.byPassword("secret")));
		// After decryption the MIME must parse to the same content and attachments as mail.eml
		// read directly.
		MimeParserTest.assertHoldsTestMail(parser);
		parser.cleanup();
	}

	@Test
	public void storedPasswordOpensOnlyWithItsKey() throws Exception {
		Enveloper enveloper = enveloper();
		// encrypt_password stores the password under "master". The round trip must restore it, and
		// any other key must give null.
		byte[] stored = enveloper.encrypt_password("mail password".getBytes(), "master".getBytes());
		assertArrayEquals("mail password".getBytes(), enveloper.decrypt_password(stored, "master".getBytes()));
		assertNull(enveloper.decrypt_password(stored, "other".getBytes()));
	}
}
