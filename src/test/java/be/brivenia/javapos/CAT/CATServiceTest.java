package be.brivenia.javapos.CAT;

import static org.junit.Assert.assertEquals;

import be.brivenia.javapos.Vensters;

import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;

import jpos.CAT;
import jpos.JposConst;
import jpos.JposException;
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
		assertEquals("0", cat.getApprovalCode());
		assertEquals(7, cat.getSequenceNumber());
	}

	@Test
	public void asyncModeGeeftOutputCompleteEvent() throws Exception {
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
			if (ontvangen[0] == null)
				ontvangen.wait(20000);
		}
		assertEquals(8, ontvangen[0].getOutputID());
		assertEquals(8, cat.getSequenceNumber());
	}

	@Test
	public void nietEnabledEnStopVanDeTerminal() throws Exception {
		try {
			cat.authorizeSales(9, 100, 0, 60000);
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
		}
		cat.setDeviceEnabled(true);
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
		assertEquals("6", cat.getApprovalCode());
	}

	private static boolean formVoor(String sequenceNr) {
		boolean seq = false, type = false;
		for (Component c : Vensters.alle("ThalesTpeCAT")) {
			seq |= c instanceof TextField && sequenceNr.equals(((TextField) c).getText());
			type |= c instanceof Choice && ((Choice) c).getSelectedItem() != null;
		}
		return seq && type;
	}
}
