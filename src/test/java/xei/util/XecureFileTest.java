/*
 * Checks that bytes written by XecureFile read back unchanged, both as UTF-8 and as EUC-KR text
 * and as raw bytes. It also checks that the three read calls leave no file descriptors open.
 */
package xei.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class XecureFileTest {

	@Test
	public void writtenBytesReadBack() throws Exception {
		String text = "\uC548\uB155 line one\nline two\n";
		// The "new" subfolder does not exist yet, so BufferedWriter must create it.
		File dir = new File(Files.createTempDirectory("file").toFile(), "new");
		XecureFile.BufferedWriter(text.getBytes("UTF-8"), dir.getPath(), "mail.txt");
		String path = dir.getPath() + XecureFile.separator + "mail.txt";
		assertEquals(text, XecureFile.BufferedReader(path, "UTF-8"));
		assertArrayEquals(text.getBytes("UTF-8"), XecureFile.readBytesFromFileName(path));

		XecureFile.BufferedWriter(text.getBytes("EUC-KR"), dir.getPath(), "euc.txt");
		String eucPath = dir.getPath() + XecureFile.separator + "euc.txt";
		assertEquals(text, XecureFile.BufferedReader(eucPath, "EUC-KR"));
		// Counts the entries in /proc/self/fd, which only exists on Linux. The count must be the
		// same after three more reads, so each read closes its file.
		int open = new File("/proc/self/fd").list().length;
		XecureFile.BufferedReader(path, "UTF-8");
		XecureFile.BufferedReader(eucPath, "EUC-KR");
		XecureFile.readBytesFromFileName(path);
		assertEquals("files left open", open, new File("/proc/self/fd").list().length);
	}
}
