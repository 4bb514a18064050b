/*
 * Checks the POSPrinter service through jpos.POSPrinter, judging the output by the text in the
 * simulator's window, which Vensters finds. Before each test the printer is opened, a listener is
 * added that records each StatusUpdateEvent status, and the printer is claimed and enabled; after
 * each test it is closed. wachtOpStatus and tekstMet poll for up to 5 s, because statuses and
 * printed text arrive on other threads.
 */
package be.brivenia.javapos.POSPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.brivenia.javapos.Vensters;
import be.brivenia.javapos.simulator.SimulatorEntry;
import be.brivenia.javapos.simulator.SimulatorInstanceFactory;

import gnu.io.CommPort;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POS side through jpos.POSPrinter against the ChequedrukkerSimulator window, configured as
 * shipped (ShowCommands on).
 */
public class POSPrinterServiceTest {
	private POSPrinter printer;
	/**
	 * Filled on the event thread, in arrival order; each access locks the list.
	 */
	private final List statussen = new ArrayList();

	@Before
	public void open() throws Exception {
		printer = new POSPrinter();
		printer.open("POSPrinter");
		// The listener goes on before claim and enable, so statuses sent while enabling are caught
		// too.
		printer.addStatusUpdateListener(new StatusUpdateListener() {
			public void statusUpdateOccurred(StatusUpdateEvent e) {
				synchronized (statussen) {
					statussen.add(Integer.valueOf(e.getStatus()));
				}
			}
		});
		printer.claim(1000);
		printer.setDeviceEnabled(true);
	}

	@After
	public void sluit() throws Exception {
		printer.close();
	}

	private void wachtOpStatus(int status) throws InterruptedException {
		long einde = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < einde) {
			synchronized (statussen) {
				if (statussen.contains(Integer.valueOf(status)))
					return;
			}
			Thread.sleep(20);
		}
		// Fails with the statuses seen so far, to show what came instead.
		throw new AssertionError("no status " + status + " in " + statussen);
	}

	/** The printer window's text once it holds this part, or after 5 s. */
	private static String tekstMet(String deel) throws InterruptedException {
		long einde = System.currentTimeMillis() + 5000;
		while (!Vensters.tekstVak("Chequedrukker").getText().contains(deel) && System.currentTimeMillis() < einde)
			Thread.sleep(20);
		// Returns the text whether or not the part showed up; the caller's assertion judges it.
		return Vensters.tekstVak("Chequedrukker").getText();
	}

	@Test
	public void powerStateNaEnable() throws Exception {
		long einde = System.currentTimeMillis() + 5000;
		// Polled, since the power state can change only after enabling has finished.
		while (printer.getPowerState() != JposConst.JPOS_PS_ONLINE && System.currentTimeMillis() < einde)
			Thread.sleep(20);
		assertEquals(JposConst.JPOS_PS_ONLINE, printer.getPowerState());
	}

	@Test
	public void enableZonderClaimGeeftNotClaimed() throws Exception {
		// release leaves the printer open but unclaimed, so enabling must fail with
		// JPOS_E_NOTCLAIMED.
		printer.release();
		try {
			printer.setDeviceEnabled(true);
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_NOTCLAIMED, e.getErrorCode());
		}
	}

	@Test
	public void tekenVanMeerdereBytesGaatHeelNaarDeDrukker() throws Exception {
		// The euro sign takes more than one byte; the test checks that the text after it reaches
		// the window whole.
		printer.printNormal(POSPrinterConst.PTR_S_SLIP, "\u20ac 12,50");
		String tekst = tekstMet("12,");
		assertTrue(tekst, tekst.endsWith(" 12,50"));
	}

	@Test
	public void eenLosseEscLaatDeSimulatorNietHangen() throws Exception {
		// A private entry name gives a separate simulator, not the one the claimed printer uses.
		SimulatorEntry entry = new SimulatorEntry("ChequedrukkerEsc");
		entry.addProperty("simulatorClass", "be.brivenia.javapos.POSPrinter.simulator.ChequedrukkerSimulator");
		final CommPort poort = SimulatorInstanceFactory.createInstance(entry).getCommPort();
		Thread schrijven = new Thread() {
			public void run() {
				try {
					poort.getOutputStream().write(new byte[] {'E', 0x1b}); // the rest of the command comes later
				} catch (IOException e) {
				}
			}
		};
		schrijven.setDaemon(true);
		schrijven.start();
		// processCommand runs on the writer's thread, so a simulator stuck on the lone ESC shows
		// as a write still running after 5 s.
		schrijven.join(5000);
		assertFalse("the simulator hangs on the ESC", schrijven.isAlive());
		poort.close();
	}

	@Test
	public void insertieDrukkenEnVerwijderen() throws Exception {
		printer.beginInsertion(0);
		// With no slip in, endInsertion must fail with the extended code JPOS_EPTR_SLP_EMPTY.
		wachtOpStatus(POSPrinterConst.PTR_SUE_SLP_EMPTY);
		try {
			printer.endInsertion();
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(POSPrinterConst.JPOS_EPTR_SLP_EMPTY, e.getErrorCodeExtended());
		}

		// Ticking TOF and BOF puts a slip in, which should bring the PAPEROK status and clear
		// SlpEmpty.
		Vensters.vink("TOF", true);
		Vensters.vink("BOF", true);
		wachtOpStatus(POSPrinterConst.PTR_SUE_SLP_PAPEROK);
		assertFalse(printer.getSlpEmpty());
		printer.endInsertion();

		// The expected window text shows the directIO call as "[Set tabs 8 16]" and 21 line chars
		// as "[Font 7X5 Dwide]", in that order before the printed line.
		printer.directIO(2, new int[] {8, 16}, null);
		printer.setSlpLineChars(21);
		printer.printNormal(POSPrinterConst.PTR_S_SLIP, "Betaal 12,50");
		String tekst = tekstMet("Betaal");
		assertTrue(tekst, tekst.endsWith("[Set tabs 8 16]\n[Font 7X5 Dwide]\nBetaal 12,50"));

		// The slip is still in, so endRemoval must fail with JPOS_EPTR_SLP_FORM.
		printer.beginRemoval(0);
		try {
			printer.endRemoval();
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(POSPrinterConst.JPOS_EPTR_SLP_FORM, e.getErrorCodeExtended());
		}
	}
}
