/*
 * Drives a jpos.Scanner opened as "Scanner" against the simulator window of that title, typing a
 * barcode into its text field and clicking SCAN as a person would. Both listeners feed one shared
 * queue, so each test checks the order and kind of what arrived by polling it with a timeout.
 * open() claims and enables the device before each test, and sluit() closes it after. Further
 * tests cover directIO battery queries, parsing of extended battery text, and the Start button of
 * a file-fed simulator.
 */
package be.brivenia.javapos.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.brivenia.javapos.Vensters;
import be.brivenia.javapos.scanner.service.ScannerBatteryExtInfo;
import be.brivenia.javapos.scanner.service.ScannerBatteryInfo;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorEntry;
import be.brivenia.javapos.simulator.SimulatorInstanceFactory;

import java.awt.Component;
import java.awt.TextField;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POS side through jpos.Scanner against the BarcodeLezerSimulator window (instanceName
 * Scanner), configured as shipped.
 */
public class ScannerServiceTest {
	private Scanner scanner;
	/**
	 * Holds Strings from data events and ErrorEvent objects in arrival order; poll returns null
	 * once its timeout passes with nothing queued, which the error test relies on.
	 */
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();

	@Before
	public void open() throws Exception {
		scanner = new Scanner();
		scanner.open("Scanner");
		scanner.addDataListener(new DataListener() {
			public void dataOccurred(DataEvent e) {
				try {
					// ISO-8859-1 turns each byte into one char, so the digits compare equal to the
					// text typed into the window.
					events.put(new String(scanner.getScanData(), "ISO-8859-1"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		scanner.addErrorListener(new ErrorListener() {
			public void errorOccurred(ErrorEvent e) {
				events.add(e);
			}
		});
		// In JavaPOS a scanner must be claimed, here within 1000 ms, before it can be enabled.
		scanner.claim(1000);
		scanner.setDeviceEnabled(true);
	}

	@After
	public void sluit() throws Exception {
		scanner.close();
	}

	private static void scan(String barcode) throws Exception {
		// zoek waits up to 10 s for an enabled SCAN button, so the text is set only once the
		// window is ready.
		Vensters.zoek("SCAN");
		Vensters.tekstVak("Scanner").setText(barcode);
		Vensters.klik("SCAN");
	}

	@Test
	public void tweeBarcodesWordenTweeDataEvents() throws Exception {
		scanner.setDataEventEnabled(true);
		scan("5412345678908");
		assertEquals("5412345678908", events.poll(5, TimeUnit.SECONDS));
		scanner.setDataEventEnabled(true); // sends the ACK: the simulator takes the next barcode
		scan("96385074");
		assertEquals("96385074", events.poll(5, TimeUnit.SECONDS));
		assertEquals("96385074", new String(scanner.getScanData(), "ISO-8859-1"));
	}

	@Test
	public void barcodeZonderDataEventEnabledGeeftErrorEvent() throws Exception {
		// DataEventEnabled is still false here; the sleep gives the barcode time to arrive before
		// events are enabled.
		scan("5412345678908");
		Thread.sleep(300);
		scanner.setDataEventEnabled(true);
		Object event = events.poll(5, TimeUnit.SECONDS);
		assertTrue(String.valueOf(event), event instanceof ErrorEvent);
		assertEquals(JposConst.JPOS_EL_INPUT, ((ErrorEvent) event).getErrorLocus());
		// Nothing may follow the ErrorEvent: the barcode must not come through as data as well.
		assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void directIOVultDeBatterijInfo() throws Exception {
		ScannerBatteryInfo info = new ScannerBatteryInfo();
		// Both directIO calls pass {2000} and an info object that the call fills from the
		// simulator's battery reply.
		scanner.directIO(1, new int[] {2000}, info);
		assertTrue(info.getBatteryInfo(), info.getBatteryInfo().startsWith("Id:123456789012Ch:XX"));

		ScannerBatteryExtInfo extInfo = new ScannerBatteryExtInfo();
		scanner.directIO(2, new int[] {2000}, extInfo);
		assertEquals("25.5", extInfo.getTemp());
		assertEquals("4100", extInfo.getVolt());
		assertEquals("2200", extInfo.getCapacity());
		assertEquals("LP002610100", extInfo.getSN());
	}

	@Test
	public void gelijkeWaardenInDeUitgebreideBatterijInfo() {
		ScannerBatteryExtInfo extInfo = new ScannerBatteryExtInfo();
		// Temperature and voltage both hold 0 and the last line ends in a bare \n; each getter
		// must still return the value of its own line.
		extInfo.setBatteryExtInfo("emp.   = 0\r\nVolt    = 0\r\nCurrent = 120\r\nTime    = 12:00:00\r\n"
				+ "IOffSet = 7\r\nDisconect   = 8\r\nLast Charge = 2026-12-01\r\nPid      = 4711\r\n"
				+ "Capacity = 2200\r\nI Max    = 900\r\nR Sens   = 0.05\r\nS.N.     = LP002610100\n");
		assertEquals("0", extInfo.getTemp());
		assertEquals("0", extInfo.getVolt());
		assertEquals("120", extInfo.getCurrent());
		assertEquals("LP002610100", extInfo.getSN());
	}

	@Test
	public void bestandslezerBlijftStartbaarNaEenOngeldigeDelay() throws Exception {
		// With InputWijze File the simulator shows a window titled FileBarcodeLezer; the loop
		// waits up to 10 s for its two text fields.
		SimulatorEntry entry = new SimulatorEntry("BarcodeBestand");
		entry.addProperty("simulatorClass", "be.brivenia.javapos.scanner.simulator.BarcodeLezerSimulator");
		entry.addProperty("InputWijze", "File");
		Simulator simulator = SimulatorInstanceFactory.createInstance(entry);
		try {
			List<TextField> velden = new ArrayList<TextField>();
			long einde = System.currentTimeMillis() + 10000;
			while (velden.size() < 2 && System.currentTimeMillis() < einde) {
				Thread.sleep(20);
				velden.clear();
				for (Component c : Vensters.alle("FileBarcodeLezer"))
					if (c instanceof TextField)
						velden.add((TextField) c);
			}
			velden.get(0).setText(File.createTempFile("barcodes", ".txt").getPath());
			for (String delay : new String[] {"", "0"}) { // not a number, not positive
				velden.get(1).setText(delay);
				Vensters.klik("Start");
				Vensters.zoek("Start"); // enabled again
			}
		} finally {
			// Closing the port ends this simulator so it does not stay open for other tests.
			simulator.getCommPort().close();
		}
	}
}
