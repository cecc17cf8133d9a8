/*
 * Checks that a body template and banner set through Template show up in enveloped HTML mail only
 * while the template switch is on. The switch is turned off in finally so a failed assertion
 * cannot leave it on for other tests.
 */
package xei.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import xei.smime.Algorithms;
import xei.smime.Enveloper;

public class TemplateTest {

	private static String mail(XecureConfig config) {
		return new String(new Enveloper(config).make_enveloped_message_with_pwd(1, "secret", 1, "message".getBytes(),
				Algorithms.SF_ENVALGID_AES_CBC, 0, "".getBytes(), 0, 0));
	}

	@Test
	public void htmlMailCarriesTemplateWhileItIsOn() throws Exception {
		XecureConfig config = new XecureConfig(".");
		Template template = new Template(config);
		assertEquals(0, template.setTemplate("<div>body template</div>", "banner.png", "7"));
		template.setIsTemplate(true);
		try {
			String html = mail(config);
			assertTrue(html, html.contains("<div>body template</div>"));
			// The banner is expected with its version appended as a query, so "banner.png" with
			// version "7" gives "banner.png?version=7".
			assertTrue(html, html.contains("banner.png?version=7"));
		} finally {
			template.setIsTemplate(false);
		}
		// With the switch off, the same config produces mail without the template body.
		assertFalse(mail(config).contains("body template"));
	}
}
