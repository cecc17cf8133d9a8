/*
 * Checks HtmlMail's two builders. The MIME entity made from a text part and an HTML part must
 * parse with MimeParser so that the HTML part comes out as the content. The object tag must carry
 * every value passed to it.
 */
package xei.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import xei.log.XecureLogger;
import xei.smime.jni.XecureLib;

public class HtmlMailTest {

	@Test
	public void makesHtmlMailOfTextAndHtml() throws Throwable {
		HtmlMail mail = new HtmlMail(new XecureLib(Cms.config()));
		byte[] entity = mail.make_html_mail_message("plain text".getBytes(), "<p>html text</p>".getBytes(), 1);
		XecureLogger logger = new XecureLogger(Files.createTempDirectory("log").toString(), "parser", 0);
		MimeParser parser = new MimeParser(null, logger);
		parser.parse(entity);
		assertEquals("<p>html text</p>", new String(parser.getContent(), "UTF-8").trim());
		parser.cleanup();

		// With 0 as the last argument the HTML part is expected raw as 8bit, with its header block
		// ending in a CRLF blank line.
		String eightBit = new String(mail.make_html_mail_message("plain text".getBytes(), "<p>html text</p>".getBytes(), 0));
		assertTrue(eightBit.contains("Content-Transfer-Encoding: 8bit\r\n\r\n<p>html text</p>"));
	}

	@Test
	public void makesObjectTag() throws Exception {
		HtmlMail mail = new HtmlMail(new XecureLib(Cms.config()));
		// Each passed value must appear in the tag; the numbers 2, 7, 1 and 5 appear as quoted
		// attribute values.
		String tag = new String(mail.make_object_tag_message(2, 7, 1, "inline.js".getBytes(), "file.bin".getBytes(),
				"enc-key".getBytes(), 5, "option".getBytes(), "xead".getBytes()));
		assertTrue(tag, tag.startsWith("<object"));
		for (String value : new String[] { "\"2\"", "\"7\"", "\"1\"", "inline.js", "file.bin", "enc-key", "\"5\"", "option", "xead" }) {
			assertTrue(value, tag.contains(value));
		}
	}
}
