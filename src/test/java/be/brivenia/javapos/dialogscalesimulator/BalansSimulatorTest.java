package be.brivenia.javapos.dialogscalesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.brivenia.javapos.Vensters;
import be.brivenia.javapos.comm.InfocoCommDriver;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import gnu.io.SerialPort;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POS side of the scale: the port "Balans" of portconfig.xml, opened through InfocoCommDriver
 * as PosExample does, with the BalansSimulator behind it.
 */
public class BalansSimulatorTest {
	private SerialPort port;

	@Before
	public void open() throws Exception {
		port = InfocoCommDriver.getSerialPort("Balans");
	}

	@After
	public void sluit() {
		port.close();
	}

	private byte[] vraag(byte[] verzoek, int lengte) throws Exception {
		port.getOutputStream().write(verzoek);
		InputStream in = port.getInputStream();
		long einde = System.currentTimeMillis() + 5000;
		while (in.available() < lengte && System.currentTimeMillis() < einde)
			Thread.sleep(10);
		assertTrue("only " + in.available() + " bytes", in.available() >= lengte);
		byte[] antwoord = new byte[lengte];
		for (int i = 0; i < lengte; i++)
			antwoord[i] = (byte) in.read();
		assertEquals("more bytes than expected", 0, in.available());
		return antwoord;
	}

	private void zetGewicht(final int gram) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Component c : Vensters.alle("BalansSimulator")) {
					if (c instanceof JSlider)
						((JSlider) c).setValue(gram);
				}
			}
		});
	}

	@Test
	public void gewichtsaanvraagGeeftHetGewichtVanHetPaneel() throws Exception {
		zetGewicht(1250);
		String antwoord = new String(vraag(new byte[] {4, 4, 5}, 26), "ISO-8859-1");
		assertEquals("\u000202\u001b3\u001b01250\u001b000000\u001b000000\u0003", antwoord);
	}

	@Test
	public void record01AckAlleenBijStabielGewicht() throws Exception {
		byte[] record01 = new byte[] {4, 4, 2, '0', '1'};
		assertEquals(0x15, vraag(record01, 1)[0]);
		zetGewicht(2000);
		assertEquals(0x06, vraag(record01, 1)[0]);
	}

	@Test
	public void record08GeeftDeUnderflowCode() throws Exception {
		Vensters.vink("Underflow", true);
		String antwoord = new String(vraag(new byte[] {4, 4, 2, '0', '8'}, 7), "ISO-8859-1");
		assertEquals("\u000209\u001b31\u0003", antwoord);
		Vensters.vink("Underflow", false);
	}

	@Test
	public void naEenRestartStartHetPollenOpnieuw() throws Exception {
		BalansFrame frame = ((BalansSimulator) ((SimulatorSerialPort) port).simulator()).balansFrame;
		Thread voor = frame.scalePollingThread;
		frame.restart();
		vraag(BalansCommand.enableScalePolling(), 1);
		assertTrue(frame.scalePollingThread != null && frame.scalePollingThread != voor);
		assertTrue(frame.scalePollingThread.isAlive());
	}

	@Test
	public void displayCommandoTarraZettenEnTerugLezen() throws Exception {
		assertEquals(0x06, vraag(BalansCommand.setTareWeight(1500), 1)[0]);
		byte[] antwoord = vraag(BalansCommand.getTareWeight(), 3);
		assertEquals(0x06, antwoord[0]);
		assertEquals(1500, ((antwoord[1] & 0xFF) << 8) | (antwoord[2] & 0xFF));

		vraag(BalansCommand.clearDisplay(), 1);
		vraag(BalansCommand.setCursorPosition(2), 1);
		vraag(BalansCommand.displayString("I like JAVA"), 1);
		String display = new String(vraag(BalansCommand.getDisplayString(), 43), "ISO-8859-1");
		assertTrue(display, display.startsWith("  I like JAVA    "));
		assertEquals(13, vraag(BalansCommand.getCursorPosition(), 2)[1]);
	}
}
