/*
 * Checks Signer with the test key and certificate, and how it reports failure. Both signing entry
 * points must give HTML whose secure block passes openssl verify. A missing private key must give
 * null plus an error code and message.
 */
package xei.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignerTest {
	private static final String MESSAGE = "signed message\n";

	@Test
	public void signsMessage() throws Exception {
		Signer signer = new Signer(Cms.config());
		byte[] cert = Cms.resource("cert.pem");
		byte[] key = Cms.resource("key.pem");
		byte[] html = signer.make_signed_message(0, MESSAGE.getBytes(), cert, key, 0, 0,
				Cms.KEY_PASSWORD.getBytes(), 0, 0, "".getBytes());
		assertEquals(MESSAGE, Cms.verify(Cms.payload(html)));
		// A successful call is expected to leave the last error at 0.
		assertEquals(0, signer.getLastError());

		html = signer.signMessage_HTML(0, MESSAGE.getBytes(), 0, 0, Cms.KEY_PASSWORD, null, cert, 0, 0, key);
		assertEquals(MESSAGE, Cms.verify(Cms.payload(html)));
	}

	@Test
	public void signingWithoutKeyFailsWithReason() throws Exception {
		Signer signer = new Signer(Cms.config());
		// Passing a null key gives null instead of a mail; the reason is then read through
		// getLastError and getLastErrorMsg.
		assertNull(signer.make_signed_message(0, MESSAGE.getBytes(), Cms.resource("cert.pem"), null, 0, 0,
				Cms.KEY_PASSWORD.getBytes(), 0, 0, "".getBytes()));
		assertNotEquals(0, signer.getLastError());
		assertTrue(signer.getLastErrorMsg(), signer.getLastErrorMsg().contains("private key"));
	}
}
