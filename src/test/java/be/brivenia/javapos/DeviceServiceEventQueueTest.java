/*
 * Drives DeviceService's event queue and event thread directly. A Service subclass exposes
 * starting and stopping the thread and putEvent, and an Ontvanger stands in for the jpos control,
 * recording each event it is given. Each test opens the service, starts the thread and enables the
 * device first, and stops the thread after. The tests cover data events held back, frozen events,
 * an event put while the thread passes from searching to waiting, close called from the event
 * thread, and the error codes of the device state.
 */
package be.brivenia.javapos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeviceServiceEventQueueTest {

	/** Collects what the event thread fires, as the jpos control would receive it. */
	static class Ontvanger implements EventCallbacks {
		/**
		 * Filled on the event thread; the test reads it under the same lock through wachtOp.
		 */
		final List events = new ArrayList();
		public synchronized void fireDataEvent(DataEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireDirectIOEvent(DirectIOEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireErrorEvent(ErrorEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireOutputCompleteEvent(OutputCompleteEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add(e); notifyAll(); }
		public jpos.BaseControl getEventSource() { return null; }

		/**
		 * Waits in 100 ms steps, for at most 5 s, for at least aantal events and returns a copy;
		 * after a timeout it returns fewer, which the assertion then shows.
		 */
		synchronized List wachtOp(int aantal) throws InterruptedException {
			long einde = System.currentTimeMillis() + 5000;
			while (events.size() < aantal && System.currentTimeMillis() < einde)
				wait(100);
			return new ArrayList(events);
		}
	}

	static class Service extends DeviceService {
		/** Runs in the event thread once a StatusUpdateEvent is taken, before it is fired. */
		volatile Runnable haak;
		public boolean preStatusUpdateEvent(Object info, StatusUpdateEvent e) {
			Runnable h = haak;
			if (h != null)
				h.run();
			// Returning true lets the event go on to be fired.
			return true;
		}
		void start() { startEventThread("test"); }
		void stop() { stopEventThread(); }
		boolean zet(JposEvent event) { return putEvent(event, null); }
	}

	private Service service;
	private Ontvanger ontvanger;

	@Before
	public void open() throws Exception {
		service = new Service();
		ontvanger = new Ontvanger();
		service.open("test", ontvanger);
		service.start();
		service.setDeviceEnabled(true);
		Thread.sleep(100); // the event thread waits for its first event
	}

	@After
	public void sluit() {
		service.stop();
	}

	@Test
	public void dataEventWachtOpDataEventEnabledEnStatusUpdateNiet() throws Exception {
		DataEvent data = new DataEvent(this, 1);
		StatusUpdateEvent status = new StatusUpdateEvent(this, 2);
		// The DataEvent is put first but must be held while DataEventEnabled is false; the
		// StatusUpdateEvent behind it is fired, and 200 ms later it is still the only one.
		service.zet(data);
		service.zet(status);
		List events = ontvanger.wachtOp(1);
		Thread.sleep(200);
		assertEquals(1, ontvanger.wachtOp(1).size());
		assertTrue(events.get(0) == status);

		// Enabling data events releases the held DataEvent, which then comes second.
		service.setDataEventEnabled(true);
		events = ontvanger.wachtOp(2);
		assertEquals(2, events.size());
		assertTrue(events.get(1) == data);
	}

	@Test
	public void bevrorenEventsWachtenTotZeVrijkomen() throws Exception {
		service.setDataEventEnabled(true);
		// While events are frozen nothing may be fired, even after 300 ms.
		service.setFreezeEvents(true);
		service.zet(new StatusUpdateEvent(this, 2));
		Thread.sleep(300);
		assertEquals(0, ontvanger.wachtOp(0).size());

		service.setFreezeEvents(false);
		assertEquals(1, ontvanger.wachtOp(1).size());
	}

	@Test
	public void eventTussenZoekenEnWachtenWordtTochAfgevuurd() throws Exception {
		// inHaak signals that the event thread is inside the hook; verder lets it go on.
		final CountDownLatch inHaak = new CountDownLatch(1), verder = new CountDownLatch(1);
		service.haak = new Runnable() {
			public void run() {
				// The hook clears itself, so only the first event stops in it.
				service.haak = null;
				inHaak.countDown();
				try { verder.await(); } catch (InterruptedException e) {}
			}
		};
		service.zet(new StatusUpdateEvent(this, 2));
		inHaak.await();
		// the thread finds the queue empty and stops at the monitor it waits on; then the next
		// event comes
		synchronized (service.eventQueue) {
			verder.countDown();
			long einde = System.currentTimeMillis() + 5000;
			// The event thread is let go while this thread holds the monitor; once it shows
			// BLOCKED (or after 5 s) the second event is put, the case where the thread has found
			// the queue empty but not yet waited.
			while (service.eventQueue.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < einde)
				Thread.sleep(5);
			service.zet(new StatusUpdateEvent(this, 3));
		}
		// Both events must be fired; a lost wakeup would leave only one.
		assertEquals(2, ontvanger.wachtOp(2).size());
	}

	@Test
	public void closeVoorHetAfvurenLaatDeThreadLeven() throws Exception {
		// The hook closes the service from the event thread, before the first event is fired.
		service.haak = new Runnable() {
			public void run() {
				service.haak = null;
				try { service.close(); } catch (JposException e) {}
			}
		};
		service.zet(new StatusUpdateEvent(this, 2));
		Thread.sleep(200);
		// After reopening and enabling, the second event must still come, so the thread survived
		// the close.
		service.open("test", ontvanger);
		service.setDeviceEnabled(true);
		StatusUpdateEvent tweede = new StatusUpdateEvent(this, 3);
		service.zet(tweede);
		assertTrue(ontvanger.wachtOp(2).contains(tweede));
	}

	@Test
	public void foutcodesVanDeToestand() throws Exception {
		Service nietGeopend = new Service();
		try {
			nietGeopend.getDataEventEnabled();
			throw new AssertionError("no exception");
		} catch (JposException e) {
			// 101 is JPOS_E_CLOSED, for a service that was never opened.
			assertEquals(101, e.getErrorCode());
		}
		service.claim(0);
		try {
			service.claim(0);
			throw new AssertionError("no exception");
		} catch (JposException e) {
			// 102 is JPOS_E_CLAIMED, for a second claim of a device already claimed.
			assertEquals(102, e.getErrorCode());
		}
	}
}
