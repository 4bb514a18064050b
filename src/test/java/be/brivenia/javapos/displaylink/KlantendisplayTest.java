package be.brivenia.javapos.displaylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import jpos.JposConst;
import jpos.JposException;

import org.junit.Test;

/**
 * The Klantendisplay control with the shipped klantendisplayconfig.xml: on Linux every frame goes
 * as RGB565 to the file that the port names.
 */
public class KlantendisplayTest {
	private static final File PORT = new File("target/klantendisplay.rgb565");

	/** The RGB565 value of pixel x, y: two bytes a pixel, low byte first. */
	private static int pixel(byte[] frame, int x, int y) {
		int i = (y * 800 + x) * 2;
		return (frame[i] & 0xFF) | ((frame[i + 1] & 0xFF) << 8);
	}

	@Test
	public void tekstKomtInHetPoortbestandEnClearMaaktHetLeeg() throws Exception {
		Klantendisplay klantendisplay = new Klantendisplay();
		klantendisplay.open("KlantendisplayElo");
		klantendisplay.claim(0);
		try {
			LinkedHashMap<String, String> scherm = new LinkedHashMap<String, String>();
			scherm.put("ClearScreenWhite", null);
			scherm.put("TestText1", "CUSTOMER DISPLAY");
			klantendisplay.showMap(scherm);
			byte[] frame = Files.readAllBytes(PORT.toPath());
			assertEquals(800 * 480 * 2, frame.length);
			int zwart = 0;
			// TestText1: black, 48 pt, centred on x 400 with its baseline at y 240
			for (int y = 195; y < 240; y++)
				for (int x = 150; x < 650; x++)
					if (pixel(frame, x, y) == 0)
						zwart++;
			assertTrue("black text pixels: " + zwart, zwart > 500);
			assertEquals(0xFFFF, pixel(frame, 400, 100));
			assertEquals(0xFFFF, pixel(frame, 400, 300));

			klantendisplay.clear();
			frame = Files.readAllBytes(PORT.toPath());
			for (int i = 0; i < frame.length; i++)
				assertEquals(0, frame[i]);

			klantendisplay.sleep();
			frame = Files.readAllBytes(PORT.toPath());
			// StartupScreen: a 10 pixel border of 0,0,128 around black
			assertEquals(0x0010, pixel(frame, 5, 5));
			assertEquals(0, pixel(frame, 400, 240));
		} finally {
			klantendisplay.release();
			klantendisplay.close();
		}
	}

	@Test
	public void foutenVanOpenEnClaim() throws Exception {
		Klantendisplay klantendisplay = new Klantendisplay();
		try {
			klantendisplay.open("Onbekend");
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
		}
		klantendisplay.open("KlantendisplayElo");
		try {
			klantendisplay.showMap(new LinkedHashMap<String, String>());
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_NOTCLAIMED, e.getErrorCode());
		} finally {
			klantendisplay.close();
		}
	}
}
