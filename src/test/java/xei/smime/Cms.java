/*
 * Feeds the library's output to the openssl cms command through a child process and returns
 * openssl's output as text. openHtml first cuts the PEM block out of an HTML page, openSmime
 * passes raw S/MIME through, and verify checks a signature against the test certificate.
 * Recipients are chosen with BY_KEY (certificate plus encrypted key) or byPassword.
 */
package xei.smime;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xei.conf.XecureConfig;

/** Opens what the library makes with the openssl command, for the tests. */
public class Cms {
	public static final String KEY_PASSWORD = "keypass";
	public static final String[] BY_KEY = { "-recip", "src/test/resources/cert.pem",
			"-inkey", "src/test/resources/key.pem", "-passin", "pass:" + KEY_PASSWORD };

	public static XecureConfig config() throws Exception {
		return new XecureConfig(".");
	}

	public static byte[] resource(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	public static String[] byPassword(String password) {
		return new String[] { "-pwri_password", password };
	}

	/** The secure part of an HTML secure mail page. */
	public static String payload(byte[] html) throws Exception {
		String page = new String(html, "UTF-8");
		int start = page.indexOf("<pre class=\"secure\">\n");
		// 21 is the length of the opening tag plus its newline, so the text starts right after
		// that newline and ends at the first "</pre>" after it.
		String text = page.substring(start + 21, page.indexOf("</pre>", start));
		// "&amp;" is undone last so that an escaped "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	public static String openHtml(byte[] html, String... recipient) throws Exception {
		return openssl(payload(html), concat(new String[] { "-decrypt", "-inform", "PEM" }, recipient));
	}

	public static String openSmime(byte[] smime, String... recipient) throws Exception {
		return openssl(new String(smime, "UTF-8"), concat(new String[] { "-decrypt" }, recipient));
	}

	/** The content of a signed S/MIME message whose signature checks out. */
	public static String verify(String smime) throws Exception {
		// Signed content comes back with CRLF line ends; dropping "\r" lets it compare equal to
		// the test messages' "\n".
		return openssl(smime, "-verify", "-CAfile", "src/test/resources/cert.pem", "-purpose", "any").replace("\r", "");
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static String openssl(String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("openssl", "cms"));
		command.addAll(Arrays.asList(args));
		// Naming any provider turns off the implicit default one, so "default" is listed along
		// with "legacy". The legacy provider holds ciphers such as SEED, RC2 and DES that OpenSSL
		// 3 moved there.
		command.addAll(Arrays.asList("-provider", "default", "-provider", "legacy"));
		// openssl's stderr goes to the test's own output so its error text is visible when a call
		// fails.
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		OutputStream os = p.getOutputStream();
		os.write(input.getBytes("UTF-8"));
		// Closing stdin tells openssl the input has ended; the whole input is written before any
		// output is read.
		os.close();
		InputStream is = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		if (p.waitFor() != 0) {
			// The message names the first argument, e.g. "openssl cms -decrypt failed".
			throw new AssertionError("openssl cms " + args[0] + " failed");
		}
		return out.toString("UTF-8");
	}
}
