/*
 * Checks the CAT service end to end through jpos.CAT against the simulator, plus
 * EuroCaisseTpeProtocol on its own and the simulator's error window. open and claim run before
 * each test and close after it. Tests that need a click in a window start a helper thread that
 * polls the shown components through Vensters and clicks, because the call under test blocks the
 * test thread until the terminal answers.
 */
package be.brivenia.javapos.CAT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import be.brivenia.javapos.CAT.service.EuroCaisseTpeProtocol;
import be.brivenia.javapos.CAT.service.ThalesTpeVraag;
import be.brivenia.javapos.Vensters;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorEntry;
import be.brivenia.javapos.simulator.SimulatorInstanceFactory;

import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import jpos.CAT;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POS side through jpos.CAT, with jpos.xml, portconfig.xml and simulator.xml as shipped: the
 * ThalesTpeCATSimulator answers by itself after its autoAntwoordDelay.
 */
public class CATServiceTest {
	private CAT cat;

	@Before
	public void open() throws Exception {
		cat = new CAT();
		cat.open("CAT");
		cat.claim(1000);
		// Without this a test run after asyncModeGeeftOutputCompleteEvent would still be
		// asynchronous.
		cat.setAsyncMode(false); // the service keeps AsyncMode across open and close
	}

	@After
	public void sluit() throws Exception {
		cat.close();
	}

	@Test
	public void authorizeSalesGeeftHetAntwoordVanDeSimulator() throws Exception {
		cat.setDeviceEnabled(true);
		cat.authorizeSales(7, 1250, 0, 60000);
		// The test expects the simulator's automatic answer to give approval code "0" and to keep
		// the sequence number passed in.
		assertEquals("0", cat.getApprovalCode());
		assertEquals(7, cat.getSequenceNumber());
	}

	@Test
	public void asyncModeGeeftOutputCompleteEvent() throws Exception {
		// A one-slot array lets the anonymous listener store the event; its lock is also the
		// monitor the test waits on.
		final OutputCompleteEvent[] ontvangen = new OutputCompleteEvent[1];
		cat.addOutputCompleteListener(new OutputCompleteListener() {
			public void outputCompleteOccurred(OutputCompleteEvent e) {
				synchronized (ontvangen) {
					ontvangen[0] = e;
					ontvangen.notifyAll();
				}
			}
		});
		cat.setDeviceEnabled(true);
		cat.setAsyncMode(true);
		cat.authorizeSales(8, 990, 0, 60000);
		synchronized (ontvangen) {
			// The event may already have come before the wait, hence the check; if none comes in
			// 20 s the slot stays null and the next line fails.
			if (ontvangen[0] == null)
				ontvangen.wait(20000);
		}
		// The output ID is expected to equal the sequence number 8 given to authorizeSales.
		assertEquals(8, ontvangen[0].getOutputID());
		assertEquals(8, cat.getSequenceNumber());
	}

	@Test
	public void nietEnabledEnStopVanDeTerminal() throws Exception {
		try {
			// Before setDeviceEnabled the call must fail with JPOS_E_DISABLED.
			cat.authorizeSales(9, 100, 0, 60000);
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
		}
		cat.setDeviceEnabled(true);
		// authorizeSales blocks this thread, so the Stop click comes from a second thread that
		// polls every 20 ms for the request's form.
		Thread klik = new Thread() {
			public void run() {
				try {
					// toon enables Stop before it fills the type list: wait for this request's form
					while (!formVoor("9"))
						Thread.sleep(20);
					Vensters.klik("Stop");
				} catch (InterruptedException e) {
				}
			}
		};
		klik.start();
		cat.authorizeSales(9, 100, 0, 60000);
		// Stopping the terminal is expected to give approval code "6".
		assertEquals("6", cat.getApprovalCode());

		// the auto answer of request 9, due 3 s after it, must not break the next one
		Thread.sleep(3500);
		cat.authorizeSales(10, 100, 0, 60000);
		assertEquals("0", cat.getApprovalCode());
		assertEquals(10, cat.getSequenceNumber());
	}

	@Test
	public void stilleTerminalZonderAcktimeoutGeeftTimeoutEnMagDaarnaZelfBeginnen() throws Exception {
		SimpleEntry entry = new SimpleEntry();
		entry.addProperty("Port", "POSPrinter"); // a device that never answers ENQ
		// The protocol is built straight from a SimpleEntry, without the jpos control, on a port
		// whose device never answers ENQ.
		final EuroCaisseTpeProtocol protocol = new EuroCaisseTpeProtocol(entry);
		// Slot 0 takes the exception from send, slot 1 the bytes that read returns.
		final Object[] uitkomst = new Object[2];
		Thread zender = new Thread() {
			public void run() {
				try {
					protocol.send(new ThalesTpeVraag(100, 11));
				} catch (JposException e) {
					uitkomst[0] = e;
				}
			}
		};
		zender.setDaemon(true);
		zender.start();
		// If send has not failed within 10 s, slot 0 is still null and the cast below fails the
		// test.
		zender.join(10000);
		try {
			assertEquals(JposConst.JPOS_E_TIMEOUT, ((JposException) uitkomst[0]).getErrorCode());

			Thread lezer = new Thread() {
				public void run() {
					try {
						uitkomst[1] = protocol.read(5000);
					} catch (JposException e) {
					}
				}
			};
			// The reader starts first and gets 100 ms, so read is already waiting when the
			// terminal's bytes come in through inputAvailable.
			lezer.start();
			Thread.sleep(100);
			// the terminal opens a session: ENQ, STX A ETX LRC, EOT
			protocol.inputAvailable(new byte[] {0x05});
			// The LRC is the XOR of the bytes after STX: 0x41 ^ 0x03 = 0x42.
			protocol.inputAvailable(new byte[] {0x02, 0x41, 0x03, 0x41 ^ 0x03});
			protocol.inputAvailable(new byte[] {0x04});
			lezer.join(5000);
			// read returns the frame body after STX, up to and including ETX.
			assertArrayEquals(new byte[] {0x41, 0x03}, (byte[]) uitkomst[1]);
		} finally {
			protocol.close();
		}
	}

	@Test
	public void foutvensterIconifiedBijEenKeuzeZonderAantal() throws Exception {
		// A private entry name makes createInstance build a separate simulator rather than reuse
		// the one from simulator.xml.
		SimulatorEntry entry = new SimulatorEntry("ThalesTpeCATMetFouten");
		entry.addProperty("simulatorClass", "be.brivenia.javapos.CAT.simulator.ThalesTpeCATSimulator");
		entry.addProperty("betaaltypesbestand", "betaaltypes.xml");
		entry.addProperty("protocolsimulator", "T");
		Simulator simulator = SimulatorInstanceFactory.createInstance(entry);
		try {
			final List<JRadioButton> keuzes = new ArrayList<JRadioButton>();
			long einde = System.currentTimeMillis() + 10000;
			// Polls for up to 10 s, each scan run on the Swing thread; buttons count only once
			// their window is fully built, so the clicks below never reach a half-built window.
			while (keuzes.size() < 2 && System.currentTimeMillis() < einde) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						keuzes.clear();
						for (Component c : Vensters.alle("EuroCaisseTpeProtocolFrame"))
							if (c instanceof JRadioButton)
								keuzes.add((JRadioButton) c);
						if (!keuzes.isEmpty() && !gebouwd(SwingUtilities.getWindowAncestor(keuzes.get(0))))
							keuzes.clear();
					}
				});
			}
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					keuzes.get(1).doClick(); // Nack, its count left empty
					Window venster = SwingUtilities.getWindowAncestor(keuzes.get(1));
					// The iconify event is dispatched straight to the window, so its listener runs
					// as if the user minimized it; the test passes if neither step throws.
					venster.dispatchEvent(new WindowEvent(venster, WindowEvent.WINDOW_ICONIFIED));
				}
			});
		} finally {
			// Closing the port tears the simulator down and removes it from the factory.
			simulator.getCommPort().close();
		}
	}

	/** True once the window has its own window listener, which it gets after its components. */
	private static boolean gebouwd(Window venster) {
		for (WindowListener luisteraar : venster.getWindowListeners())
			if (luisteraar.getClass().getName().startsWith("be.brivenia"))
				return true;
		return false;
	}

	/**
	 * True when some TextField in the ThalesTpeCAT window shows this sequence number and some
	 * Choice has a selected item.
	 */
	private static boolean formVoor(String sequenceNr) {
		boolean seq = false, type = false;
		for (Component c : Vensters.alle("ThalesTpeCAT")) {
			seq |= c instanceof TextField && sequenceNr.equals(((TextField) c).getText());
			type |= c instanceof Choice && ((Choice) c).getSelectedItem() != null;
		}
		return seq && type;
	}
}
