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
		String[] uitvoerEnLog = start(new File("target/native"));
		assertFalse(uitvoerEnLog[0], uitvoerEnLog[0].contains("UnsatisfiedLinkError"));
		assertTrue(uitvoerEnLog[0], uitvoerEnLog[0].contains("< INFO  > doorgelaten regel"));
		assertTrue(uitvoerEnLog[1], uitvoerEnLog[1].contains("< INFO  > doorgelaten regel"));
		assertFalse(uitvoerEnLog[0], uitvoerEnLog[0].contains("tegengehouden"));
		assertFalse(uitvoerEnLog[1], uitvoerEnLog[1].contains("tegengehouden"));
	}

	@Test
	public void zonderBibliotheekTochConsoleEnLogbestand() throws Exception {
		String[] uitvoerEnLog = start(new File("target/geen-native"));
		assertTrue(uitvoerEnLog[0], uitvoerEnLog[0].contains("< INFO  > doorgelaten regel"));
		assertTrue(uitvoerEnLog[1], uitvoerEnLog[1].contains("< INFO  > doorgelaten regel"));
	}

	/** Starts main with this java.library.path; returns what it printed and its log file. */
	private static String[] start(File bibliotheken) throws Exception {
		File map = Files.createTempDirectory("syslog").toFile();
		File logbestand = new File(map, "javapos.log");
		Files.write(new File(map, "logconfig.xml").toPath(), ("<logconfig><logentry werkpost=\""
				+ InetAddress.getLocalHost().getHostName() + "\" loglevel=\"6\" console=\"T\" logfile=\""
				+ logbestand.getAbsolutePath() + "\"/></logconfig>").getBytes("UTF-8"));
		File console = new File(map, "console.txt");
		Process proces = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + bibliotheken.getAbsolutePath(), SyslogTest.class.getName())
				.directory(map).redirectErrorStream(true).redirectOutput(console).start();
		assertEquals(0, proces.waitFor());
		return new String[] {new String(Files.readAllBytes(console.toPath()), "UTF-8"),
				new String(Files.readAllBytes(logbestand.toPath()), "UTF-8")};
	}
}
