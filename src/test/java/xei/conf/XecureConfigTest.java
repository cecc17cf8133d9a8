/*
 * Checks how XecureConfig reads its settings file. The file is written first to a given folder and
 * then to the configuration folder under a substitute user.home. The tests cover typed getters,
 * counted lists of password messages and JS templates, and the error raised for a declared but
 * absent template. They also check that XecureLog filters lines by the configured level.
 */
package xei.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class XecureConfigTest {

	/**
	 * Holds a comment line, a whitespace-only line and a key with no value (infoSign) as well as
	 * normal pairs. The counts nPwdNumber and nBodyTemplateJSNumber match the entries that follow
	 * them.
	 */
	private static final String SETTINGS = "# comment\nlogDir LOGDIR\nlogFile smime\nlogLevel 2\n"
			+ "nPwdNumber 2\n \t\ninfoSign\nport 80\npwdMsg1 first\npwdMsg2 second\n"
			+ "nBodyTemplateJSNumber 2\nbodyTemplateJS1 one.js\nbodyTemplateJS2 two.js\n"
			+ "infoPwd pwd-info\nmaxAttachmentSize 1024\n";

	private static File write(File dir, String settings) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, XecureConfig.XEI_CONF_FILE).toPath(), settings.getBytes());
		return dir;
	}

	@Test
	public void readsSettingsFromFolderAndUserHome() throws Exception {
		File dir = write(Files.createTempDirectory("conf").toFile(), SETTINGS);
		XecureConfig config = new XecureConfig(dir.getPath());
		assertEquals(dir.getPath() + File.separator + XecureConfig.XEI_CONF_FILE, config.get_configFile());
		assertEquals("LOGDIR", config.get_logDir());
		assertEquals(2, config.get_logLevel());
		assertArrayEquals(new String[] { "first", "second" }, config.getPwdMsgArray());
		// Two messages are configured, and index 2 is expected to give an empty string rather than
		// fail.
		assertEquals("", config.getPwdMsgArray(2));
		// Template JS is looked up from 1, so index 2 is "two.js", while the no-argument
		// getTemplateJS() at the end returns the first.
		assertEquals("two.js", config.getTemplateJS(2));
		assertArrayEquals("pwd-info".getBytes(), config.getBytesInfoPwd());
		// infoSign has no value and is expected to read back as null, unlike infoPwd, which comes
		// back as its bytes.
		assertNull(config.getBytesInfoSign());
		assertEquals(1024L, config.getMaxAttachmentSize());

		File home = Files.createTempDirectory("home").toFile();
		write(new File(home, XecureConfig.XEI_CONF_DIR), SETTINGS);
		String oldHome = System.getProperty("user.home");
		// The no-argument constructor is expected to read XEI_CONF_DIR under user.home. The
		// property is restored in finally so later tests see the real home.
		System.setProperty("user.home", home.getPath());
		try {
			config = new XecureConfig();
		} finally {
			System.setProperty("user.home", oldHome);
		}
		assertEquals(new File(home, XecureConfig.XEI_CONF_DIR).getPath(), config.get_configDir());
		assertEquals("second", config.getPwdMsg2());
		assertEquals("one.js", config.getTemplateJS());
	}

	@Test
	public void missingJsTemplateIsRejected() throws Exception {
		// Declares two JS templates but supplies only the first. Construction must fail with a
		// message naming the missing index, "index : 2".
		File dir = write(Files.createTempDirectory("conf").toFile(), "nBodyTemplateJSNumber 2\nbodyTemplateJS1 one.js\n");
		try {
			new XecureConfig(dir.getPath());
			fail("a missing JS template must be reported");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("index : 2"));
		}
	}

	@Test
	public void xecureLogWritesUpToConfiguredLevel() throws Exception {
		File logDir = Files.createTempDirectory("log").toFile();
		File dir = write(Files.createTempDirectory("conf").toFile(),
				SETTINGS.replace("LOGDIR", new File(logDir, "smime.log").getPath()));
		XecureConfig config = new XecureConfig(dir.getPath());
		XecureLog.write(config, XecureLog.LOG_INFO, "kept line");
		// The overload without a level must be filtered out at logLevel 2, so only the LOG_INFO
		// line is left.
		XecureLog.write(config, "trace line");
		List<String> lines = Files.readAllLines(new File(logDir, "smime.log").toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(":kept line"));
	}
}
