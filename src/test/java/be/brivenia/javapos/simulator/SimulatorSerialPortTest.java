/*
 * Checks the two ways a SimulatorEntry becomes a port. The factory hands back the same Simulator
 * for the same entry while its port is open, and a new one after close; bytes written to the port
 * are answered through DATA_AVAILABLE events delivered on the simulator's own thread. An entry
 * whose class cannot be loaded, registered in InfocoCommDriver's shared maps, makes getSerialPort
 * throw a JposException instead of returning a port.
 */
package be.brivenia.javapos.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import be.brivenia.javapos.comm.InfocoCommDriver;
import be.brivenia.javapos.comm.PortEntry;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;

import jpos.JposException;

import org.junit.Test;

public class SimulatorSerialPortTest {

	@Test
	public void antwoordVanProcessCommandKomtAlsDataAvailable() throws Exception {
		SimulatorEntry entry = new SimulatorEntry("scanner");
		entry.addProperty("simulatorClass", "be.brivenia.javapos.scanner.simulator.BarcodeLezerSimulator");
		Simulator simulator = SimulatorInstanceFactory.createInstance(entry);
		assertSame(simulator, SimulatorInstanceFactory.createInstance(entry));
		final SimulatorSerialPort port = (SimulatorSerialPort) simulator.getCommPort();

		final StringBuffer ontvangen = new StringBuffer();
		final Thread[] ontvangstThread = new Thread[1];
		port.addEventListener(new SerialPortEventListener() {
			public void serialEvent(SerialPortEvent event) {
				try {
					assertEquals(SerialPortEvent.DATA_AVAILABLE, event.getEventType());
					InputStream in = port.getInputStream();
					byte[] buffer = new byte[100];
					// A reply may arrive over several events, so each read appends what is
					// available and the test waits for the closing \r\n.
					int lengte = in.read(buffer, 0, in.available());
					synchronized (ontvangen) {
						ontvangen.append(new String(buffer, 0, lengte, "ISO-8859-1"));
						// Kept so the test can check the event came from the simulator thread
						// itself.
						ontvangstThread[0] = Thread.currentThread();
						ontvangen.notifyAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Without this no DATA_AVAILABLE event is raised, so it must come before the write.
		port.notifyOnDataAvailable(true);
		port.getOutputStream().write("POLL_BATT".getBytes("ISO-8859-1"));

		synchronized (ontvangen) {
			long einde = System.currentTimeMillis() + 5000;
			while (!ontvangen.toString().endsWith("\r\n") && System.currentTimeMillis() < einde)
				ontvangen.wait(100);
		}
		assertTrue(ontvangen.toString(), ontvangen.toString().startsWith("Id:123456789012Ch:XX"));
		assertSame(simulator, ontvangstThread[0]);
		// An empty buffer shows the simulator consumed the command it answered.
		assertEquals(0, simulator.commandBuffer.size());

		port.close();
		Simulator nieuw = SimulatorInstanceFactory.createInstance(entry);
		assertNotSame(simulator, nieuw);
		nieuw.getCommPort().close();
	}

	@Test
	public void simulatorDieNietStartGeeftEenFoutInPlaatsVanGeenPoort() throws Exception {
		SimulatorEntry entry = new SimulatorEntry("kapot");
		entry.addProperty("simulatorClass", "be.brivenia.javapos.simulator.BestaatNiet");
		// Both maps are shared statics, so these entries stay registered after the test.
		InfocoCommDriver.getSimulators().put("kapot", entry);
		PortEntry poort = new PortEntry("Kapot");
		poort.addProperty("Simulator", "kapot");
		InfocoCommDriver.getPortMap().put("Kapot", poort);
		try {
			InfocoCommDriver.getSerialPort("Kapot");
			throw new AssertionError("no exception");
		} catch (JposException e) {
			assertEquals(104, e.getErrorCode());
		}
	}
}
