/*
 * Checks Smime's plain S/MIME output, without the HTML page, by opening it with openssl. The cases
 * are enveloping for a certificate, encryption for a password, and signing followed by enveloping.
 */
package xei.smime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xei.smime.jni.XecureLib;

public class SmimeTest {
	private static final String MESSAGE = "plain S/MIME message\n";

	@Test
	public void envelopesAndEncryptsIntoSmime() throws Exception {
		Smime smime = new Smime(new XecureLib(Cms.config()));
		byte[][] certs = { Cms.resource("cert.pem") };
		// RC2 is one of the ciphers openssl only offers through the legacy provider that Cms
		// loads.
		byte[] mail = smime.sf_smime_envelope_message(0, certs, 1, Algorithms.SF_ENVALGID_RC2_CBC, MESSAGE.getBytes());
		assertEquals(MESSAGE, Cms.openSmime(mail, Cms.BY_KEY));

		mail = smime.sf_smime_encrypt_messageWithPwd(0, MESSAGE.getBytes(), 6, Algorithms.SF_ENVALGID_DES_CBC,
				"secret".getBytes(), null, null);
		assertEquals(MESSAGE, Cms.openSmime(mail, Cms.byPassword("secret")));
	}

	@Test
	public void signsThenEnvelopes() throws Exception {
		Smime smime = new Smime(new XecureLib(Cms.config()));
		byte[] cert = Cms.resource("cert.pem");
		byte[] mail = smime.sf_smime_sign_envelope(0, MESSAGE.getBytes(), cert, 1, new byte[][] { cert }, 0,
				Algorithms.SF_ENVALGID_AES_CBC, Cms.KEY_PASSWORD.getBytes(), Cms.resource("key.pem"));
		// The message is decrypted with the key first and then verified, so the signature must sit
		// inside the envelope.
		assertEquals(MESSAGE, Cms.verify(Cms.openSmime(mail, Cms.BY_KEY)));
	}
}
