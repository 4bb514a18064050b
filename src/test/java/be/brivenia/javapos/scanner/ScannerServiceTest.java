package be.brivenia.javapos.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.brivenia.javapos.Vensters;
import be.brivenia.javapos.scanner.service.ScannerBatteryExtInfo;
import be.brivenia.javapos.scanner.service.ScannerBatteryInfo;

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
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();

	@Before
	public void open() throws Exception {
		scanner = new Scanner();
		scanner.open("Scanner");
		scanner.addDataListener(new DataListener() {
			public void dataOccurred(DataEvent e) {
				try {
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
		scanner.claim(1000);
		scanner.setDeviceEnabled(true);
	}

	@After
	public void sluit() throws Exception {
		scanner.close();
	}

	private static void scan(String barcode) throws Exception {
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
		scan("5412345678908");
		Thread.sleep(300);
		scanner.setDataEventEnabled(true);
		Object event = events.poll(5, TimeUnit.SECONDS);
		assertTrue(String.valueOf(event), event instanceof ErrorEvent);
		assertEquals(JposConst.JPOS_EL_INPUT, ((ErrorEvent) event).getErrorLocus());
		assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void directIOVultDeBatterijInfo() throws Exception {
		ScannerBatteryInfo info = new ScannerBatteryInfo();
		scanner.directIO(1, new int[] {2000}, info);
		assertTrue(info.getBatteryInfo(), info.getBatteryInfo().startsWith("Id:123456789012Ch:XX"));

		ScannerBatteryExtInfo extInfo = new ScannerBatteryExtInfo();
		scanner.directIO(2, new int[] {2000}, extInfo);
		assertEquals("25.5", extInfo.getTemp());
		assertEquals("4100", extInfo.getVolt());
		assertEquals("2200", extInfo.getCapacity());
		assertEquals("LP002610100", extInfo.getSN());
	}
}
