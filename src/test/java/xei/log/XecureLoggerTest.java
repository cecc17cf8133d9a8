/*
 * Builds a logger whose folder does not exist yet, at WARNING level. It then checks that fatal and
 * warning lines are written and the info line is dropped. Each written line starts with a padded
 * level tag and ends with "| " and the message.
 */
package xei.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class XecureLoggerTest {

	@Test
	public void writesOnlyLinesAtOrUnderItsLevel() throws Exception {
		// The "missing" subfolder is never created here, so the logger itself must create it
		// before writing.
		File logDir = new File(Files.createTempDirectory("log").toFile(), "missing");
		XecureLogger logger = new XecureLogger(logDir.getPath(), "test.log", XecureLogger.LOG_WARNING);
		logger.addLog(XecureLogger.LOG_FATAL, "fatal line");
		logger.addLog(XecureLogger.LOG_WARNING, "warning line");
		logger.addLog(XecureLogger.LOG_INFO, "info line");
		List<String> lines = Files.readAllLines(new File(logDir, "test.log").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("[FATAL] ") && lines.get(0).endsWith("| fatal line"));
		assertTrue(lines.get(1).startsWith("[ WARN] ") && lines.get(1).endsWith("| warning line"));
	}
}
