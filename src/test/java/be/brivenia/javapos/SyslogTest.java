package be.brivenia.javapos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Syslog as a program started with the README's command meets it: a fresh JVM with
 * target/native on java.library.path, and a logconfig.xml in its working directory.
 */
public class SyslogTest {

	/** The program that the test starts: one line at INFO, one at DEBUG. */
	public static void main(String[] args) {
		Syslog.info("doorgelaten regel");
		Syslog.debug("tegengehouden regel");
	}

	@Test
	public void infoBereiktLogbestandEnConsoleDebugNiet() throws Exception {
		File map = Files.createTempDirectory("syslog").toFile();
		File logbestand = new File(map, "javapos.log");
		Files.write(new File(map, "logconfig.xml").toPath(), ("<logconfig><logentry werkpost=\""
				+ InetAddress.getLocalHost().getHostName() + "\" loglevel=\"6\" console=\"T\" logfile=\""
				+ logbestand.getAbsolutePath() + "\"/></logconfig>").getBytes("UTF-8"));
		File console = new File(map, "console.txt");
		Process proces = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + new File("target/native").getAbsolutePath(),
				SyslogTest.class.getName())
				.directory(map).redirectErrorStream(true).redirectOutput(console).start();
		assertEquals(0, proces.waitFor());

		String uitvoer = new String(Files.readAllBytes(console.toPath()), "UTF-8");
		String log = new String(Files.readAllBytes(logbestand.toPath()), "UTF-8");
		assertFalse(uitvoer, uitvoer.contains("UnsatisfiedLinkError"));
		assertTrue(uitvoer, uitvoer.contains("< INFO  > doorgelaten regel"));
		assertTrue(log, log.contains("< INFO  > doorgelaten regel"));
		assertFalse(uitvoer, uitvoer.contains("tegengehouden"));
		assertFalse(log, log.contains("tegengehouden"));
	}
}
