/*
 * Checks MimeParser on mail.eml and on a single-part text message. It compares the parsed HTML
 * content and decoded attachments with known text, and counts attachment temp files before
 * parsing, after parsing and after cleanup(). assertHoldsTestMail is shared with EnveloperTest,
 * which runs the same checks on decrypted mail.
 */
package xei.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.james.mime4j.message.storage.TempStorage;
import org.junit.Test;

import xei.log.XecureLogger;

public class MimeParserTest {

	private static int countTempFiles() {
		// Counts files whose names start with "attachment" in the folder of the global TempStorage
		// instance, which is where the parser's bodies are stored.
		File dir = new File(TempStorage.getInstance().getRootTempPath().getAbsolutePath());
		return dir.list(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.startsWith("attachment");
			}
		}).length;
	}

	/** The HTML part of mail.eml is the content, and both its attachments come back decoded under their names. */
	static void assertHoldsTestMail(MimeParser parser) throws Exception {
		assertEquals("<p>html body</p>", new String(parser.getContent(), "UTF-8").trim());
		Map<String, String> attachments = new HashMap<String, String>();
		Iterator it = parser.getAttachments().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			// Attachment names and bodies both come back as byte arrays and are read as UTF-8 so
			// they can be compared as strings.
			attachments.put(new String((byte[]) e.getKey(), "UTF-8"), new String((byte[]) e.getValue(), "UTF-8"));
		}
		assertEquals(2, attachments.size());
		assertEquals("hello attachment\n", attachments.get("hello.bin"));
		// The non-ASCII file name must come back decoded to Unicode, not left in its encoded
		// header form.
		assertEquals("bonjour\n", attachments.get("\uBCF4\uACE0\uC11C.txt"));
	}

	@Test
	public void parsesHtmlContentAndDecodedAttachments() throws Throwable {
		File logDir = Files.createTempDirectory("log").toFile();
		XecureLogger logger = new XecureLogger(logDir.getPath(), "parser", XecureLogger.LOG_TRACE);
		MimeParser parser = new MimeParser(null, logger);
		int before = countTempFiles();
		parser.parse(Files.readAllBytes(Paths.get("src/test/resources/mail.eml")));

		assertHoldsTestMail(parser);
		// Parsing must have left files on disk. cleanup() must then report that all were deleted
		// and bring the count back to where it was.
		assertTrue(countTempFiles() > before);
		assertTrue(parser.cleanup());
		assertEquals(before, countTempFiles());
	}

	@Test
	public void decodesTextInItsOwnCharset() throws Throwable {
		File logDir = Files.createTempDirectory("log").toFile();
		MimeParser parser = new MimeParser(null, new XecureLogger(logDir.getPath(), "parser", 0));
		// The quoted-printable "=E9" is an ISO-8859-1 byte, so the content must come back as UTF-8
		// "café", converted from the part's own charset.
		parser.parse("Content-Type: text/plain; charset=ISO-8859-1\nContent-Transfer-Encoding: quoted-printable\n\ncaf=E9\n".getBytes());
		assertEquals("caf\u00E9", new String(parser.getContent(), "UTF-8").trim());
		parser.cleanup();
	}
}
