/*
 * Static file helpers: a path separator chosen from the operating system name, writers that dump a
 * byte array to a file, and readers that return a file's contents as a String in one of two
 * encodings or as raw bytes. readBytesFromFileName delegates the copy loop to readBytesFromStream
 * and closes the file itself.
 */
package xei.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XecureFile {
	public static String separator = null;
	static {
		// Any os.name starting with "win", in any letter case, gets a backslash; every other
		// system gets a forward slash.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			separator = "\\";
		} else {
			separator = "/";
		}

	}

	/**
	 * Joins path and file name with separator and overwrites any existing file. mkdir creates only
	 * the last directory level, so a missing parent makes the file open fail.
	 */
	public static void BufferedWriter(byte[] content, String path, String sFileName) throws IOException {
		FileOutputStream out =null;
		String filePath = path + separator + sFileName;
		try {
			if(!new File(path).exists()) {
				new File(path).mkdir();
			}			
			out = new FileOutputStream(new File(filePath));	
			out.write(content);
			out.close();
		} catch (IOException ex) {
			throw new IOException("XecureFile.BufferedWriter : " + ex.getMessage());
		}

	}

	public static String BufferedReader(String filePath, String charEncoding) throws IOException, FileNotFoundException {
		BufferedReader in = null;
		StringBuffer sb = new StringBuffer();
		String strLine = new String();
		String str = null;
		BufferedInputStream bis = null;
		try {
			// Reading line by line turns each line ending into a single newline and adds one after
			// the last line, so a file holding "a\r\nb" yields "a\nb\n". Any encoding other than
			// EUC-KR or UTF-8 returns null.
			if (charEncoding.equalsIgnoreCase("EUC-KR")) {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charEncoding));
				while ((strLine = in.readLine()) != null) {
					sb.append(strLine);
					sb.append("\n");
				}
				str = sb.toString();

			} else if (charEncoding.equalsIgnoreCase("UTF-8")) {
				bis = new BufferedInputStream(new FileInputStream(filePath));
				byte[] all_bytes = new byte[bis.available()];
				int readCnt = 0, totalCnt = 0;
				// Reads until the array sized from available() is full or the stream ends; the
				// bytes are decoded as they are, keeping the original line endings.
				while(totalCnt < all_bytes.length
						&& (readCnt = bis.read(all_bytes, totalCnt, all_bytes.length - totalCnt)) != -1) {
					totalCnt += readCnt;
				}
				str = new String(all_bytes, "UTF-8");
			}
		} catch (IOException e) {
			throw new IOException("XecureFile.BufferedReader : " + e.getMessage());
		} finally {
			if (in != null) {
				in.close();
			}
			if (bis != null) {
				bis.close();
			}
		}
		return str;
	}
	
	public static byte[] readBytesFromFileName(String filePath) throws IOException {
		InputStream is = new FileInputStream(filePath);
		byte[] bytes = null;
		try {
			// A read error inside the helper comes back as null rather than as an exception. A
			// missing file throws from the constructor above, before this try.
			bytes = readBytesFromStream(is);
		} catch (IOException e) {
			throw new IOException("XecureFile.readBytesFromFileName : " + filePath + " " + e.toString());
		} finally {
			is.close();
		}
		return bytes;
	}

	protected static byte[] readBytesFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(10 * 1024);
		byte[] buf = new byte[10 * 1024];
		int len = 0;
		try {
			// Copies in 10 KB chunks until end of stream; closing the stream is left to the
			// caller.
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		return os.toByteArray();
	}
	public static void writeBytesToFile(byte[] pkcs7, String sname) throws IOException
	{
		try {
			// Creates or truncates the file at sname. Failures are rethrown with the original
			// exception's text appended.
			FileOutputStream fos = new FileOutputStream(sname);
			fos.write(pkcs7);
			fos.close();
		} catch (IOException e) {
			throw new IOException("XecureFile.writeBytesToFile " + e.toString());
		}
	}
}
