/*
 * Implements a JavaPOS CAT device service whose only working operation is a debit sale, sent to a
 * payment terminal through an EuroCaisseTpeProtocol layer. authorizeSales builds a request from
 * the amount and sequence number and sends it. It then either waits for the reply on the calling
 * thread or starts an AsyncModeThread that waits and queues an OutputCompleteEvent or an
 * ErrorEvent. The reply ends up in ingResponse, which the result getters and directIO read. claim
 * must run before authorizeSales because it creates the protocol layer, and release closes it
 * again. The busy flag keeps two asynchronous sales from overlapping.
 */
package be.brivenia.javapos.CAT.service;

import be.brivenia.javapos.DeviceService;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.Syslog;

import jpos.CATConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.services.CATService18;
import jpos.services.EventCallbacks;

public class CATServiceThalesTpeCAT extends DeviceService implements
		CATService18 {

	/**
	 * Set only by authorizeSales, to the sales constant; getTransactionType reports it as a
	 * decimal string and reports 0 before any sale.
	 */
	private int transactionType = 0;
	/**
	 * Reply wait in milliseconds, 3 * 60 * 1000 = 180000 by default; setJposEntry can override it
	 * from the responseTimeout entry property.
	 */
	private int responseTimeout = 3 * 60 * 1000;
	private int paymentMedia = 0;

	/**
	 * Last terminal reply. It is null before the first sale and is reset at the start of each
	 * sale, and the getters turn that null into null or 0.
	 */
	private ThalesTpeResponse ingResponse = null;
	private boolean asyncMode = false;

	private EuroCaisseTpeProtocol protocolLayer = null;
	/**
	 * True only while an AsyncModeThread is waiting; authorizeSales rejects new sales with
	 * JPOS_E_BUSY while it is set.
	 */
	private boolean busy = false;
	/**
	 * Sequence number of the request in flight, handed to the response parser; it is reset to -1
	 * after a successful asynchronous reply.
	 */
	private int lastSeqNr = -1;

	/**
	 * Waits for the reply of an asynchronous sale on its own thread and turns the result into
	 * exactly one queued event.
	 */
	private class AsyncModeThread extends Thread {

		public void run() {
			try {
				ThalesTpeResponse ingRespons = wachtOpRespons();
				Syslog.debug("ingRespons: " + ingRespons.toString());
				// The parsed reply is queued together with the event, and preOutputCompleteEvent
				// casts its source back to a ThalesTpeResponse to store it.
				putEvent(new OutputCompleteEvent(eventCallbacks
						.getEventSource(), outputID), ingRespons);
				lastSeqNr = -1;
			} catch (JposException e) {
				Syslog.info("ThalesTpeCAT: JposException: " + e.toString());

				// Timeouts and other JposExceptions from the wait become an output ErrorEvent that
				// carries the same error codes.
				ErrorEvent ev = new ErrorEvent(eventCallbacks.getEventSource(),
						e.getErrorCode(), e.getErrorCodeExtended(),
						JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CLEAR);
				putEvent(ev, null);

			} finally {
				// Cleared in finally so that a failed wait still lets the next sale start.
				busy = false;
			}
		}
	}

	public CATServiceThalesTpeCAT() {
		Syslog.debug("Constructor");
		deviceServiceDescription = "Exemplar BV. JavaPOS CAT Device Service Thales TPE";
		// Under the JavaPOS version encoding, major * 1000000 + minor * 1000 + build, this reads
		// as 1.8.0, matching CATService18.
		deviceServiceVersion = 1008000;

	}

	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	
	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	
	public void resetStatistics(String statisticsName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapStatisticsReporting is false");
	}

	
	public void retrieveStatistics(String[] statisticsNames)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapStatisticsReporting is false");
	}

	
	public void updateStatistics(String statistics) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapStatisticsReporting is false");
	}

	
	public int getPaymentMedia() throws JposException {
		return paymentMedia;
	}

	
	/**
	 * Only CAT_MEDIA_DEBIT is accepted; any other value leaves paymentMedia unchanged and throws
	 * JPOS_E_ILLEGAL.
	 */
	public void setPaymentMedia(int media) throws JposException {
		if (media == CATConst.CAT_MEDIA_DEBIT) {
			paymentMedia = media;
		} else
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"enkel DEBIT is toegelaten");
	}

	public boolean getCapAdditionalSecurityInformation() throws JposException {
		return false;
	}

	public boolean getCapAuthorizeCompletion() throws JposException {
		return false;
	}

	public boolean getCapAuthorizePreSales() throws JposException {
		return false;
	}

	public boolean getCapAuthorizeRefund() throws JposException {
		return false;
	}

	public boolean getCapAuthorizeVoid() throws JposException {
		return false;
	}

	public boolean getCapAuthorizeVoidPreSales() throws JposException {
		return false;
	}

	public boolean getCapCenterResultCode() throws JposException {
		return true;
	}

	public boolean getCapCheckCard() throws JposException {
		return false;
	}

	public int getCapDailyLog() throws JposException {
		return 0;
	}

	public boolean getCapInstallments() throws JposException {
		return false;
	}

	public boolean getCapPaymentDetail() throws JposException {
		return false;
	}

	public boolean getCapTaxOthers() throws JposException {
		return false;
	}

	public boolean getCapTransactionNumber() throws JposException {
		return true;
	}

	public boolean getCapTrainingMode() throws JposException {
		return false;
	}

	public String getAccountNumber() throws JposException {
		return null;
	}

	public String getAdditionalSecurityInformation() throws JposException {
		return null;
	}

	public void setAdditionalSecurityInformation(String information)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"SetAdditionalSecurityInformation is niet gesupporteerd");
	}

	/**
	 * Returns the same stat value as getCenterResultCode. With no reply stored, the
	 * NullPointerException is turned into null.
	 */
	public String getApprovalCode() throws JposException {
		try {
			return ingResponse.getStat();
		} catch (NullPointerException e) {
			return null;
		}
	}

	public boolean getAsyncMode() throws JposException {
		return asyncMode;
	}

	public void setAsyncMode(boolean async) throws JposException {
		asyncMode = async;
	}

	public String getCardCompanyID() throws JposException {
		return null;
	}

	public String getCenterResultCode() throws JposException {
		try {
			return ingResponse.getStat();
		} catch (NullPointerException e) {
			return null;
		}
	}

	public String getDailyLog() throws JposException {
		return null;
	}

	/**
	 * Reports debit as soon as any reply is stored, whatever the reply says, and 0 otherwise.
	 */
	public int getPaymentCondition() throws JposException {
		if (ingResponse != null) {
			return CATConst.CAT_PAYMENT_DEBIT;
		} else
			return 0;
	}

	public String getPaymentDetail() throws JposException {
		return null;
	}

	public int getSequenceNumber() throws JposException {
		try {
			// The priv field of the reply is parsed as a decimal int, so the sequence number comes
			// from the terminal's reply rather than from lastSeqNr.
			return Integer.parseInt(ingResponse.getPriv());
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public String getSlipNumber() throws JposException {
		return null;
	}

	public boolean getTrainingMode() throws JposException {
		return false;
	}

	public void setTrainingMode(boolean mode) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"setTrainingMode is niet gesupporteerd");
	}

	public String getTransactionNumber() throws JposException {
		return null;
	}

	public String getTransactionType() throws JposException {

		return Integer.toString(transactionType);

	}

	public void accessDailyLog(int logType, int fromIndex, int toIndex)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapDailyLog is false");
	}

	public void authorizeCompletion(int sequenceNr, long bedrag, long tax,
			int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapAuthorizeCompletion is false");
	}

	public void authorizePreSales(int sequenceNr, long bedrag, long tax,
			int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapAuthorizePreSales is false");
	}

	public void authorizeRefund(int sequenceNr, long bedrag, long tax,
			int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapAuthorizeRefund is false");
	}

	/**
	 * The tax and timeout arguments are not used; the wait is always bounded by responseTimeout.
	 */
	public void authorizeSales(int sequenceNr, long bedrag, long tax,
			int timeout) throws JposException {
		
		Syslog.info("ThalesTpeCAT: authorizeSales met seqNr: " + sequenceNr
				+ " en bedrag: " + bedrag);

		if (!super.deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED,
					"device is nog niet enabled");
		}

		if (busy) {
			Syslog.info("ThalesTpeCAT: reeds bezig met verwerking");
			throw new JposException(JposConst.JPOS_E_BUSY,
					"bezig met andere verwerking");
		}

		try {
			// Cleared first so that getters called during or after a failed sale never report the
			// previous sale's result.
			ingResponse = null;
			lastSeqNr = sequenceNr;
			transactionType = CATConst.CAT_TRANSACTION_SALES;
			ThalesTpeVraag vraag = new ThalesTpeVraag(bedrag, sequenceNr);
			protocolLayer.send(vraag);

			if (asyncMode) {
				// The OutputCompleteEvent is built with outputID, so setting it to the sequence
				// number lets the application match the event to its sale.
				outputID = sequenceNr;
				// Set before the thread starts, so a second call arriving in between already sees
				// busy.
				busy = true;
				new AsyncModeThread().start();

			} else {
				// In synchronous mode the reply is stored directly and no OutputCompleteEvent is
				// queued; a timeout throws out of this call.
				ingResponse = wachtOpRespons();
				busy = false;
			}
		} catch (JposException e) {
			Syslog.info("ThalesTpeCAT: JposException: " + e.toString());
			throw e;
		} catch (Exception e) {
			Syslog.warning("Exception: " + e.toString());
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"authorizeSales", e);
		}
	}

	public void authorizeVoid(int sequenceNr, long bedrag, long tax, int timeout)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapAuthorizeVoid is false");
	}

	/**
	 * Blocks for at most responseTimeout for one reply. A null read is treated as a timeout and
	 * thrown as JPOS_E_FAILURE, so callers never receive a null response.
	 */
	private ThalesTpeResponse wachtOpRespons() throws JposException {
		ThalesTpeResponse tempRespons = null;
		Syslog.debug("wacht " + responseTimeout);
		byte[] respons = protocolLayer.read(responseTimeout);
		Syslog.debug("antwoord ontvangen: " + (respons==null?"null":JavaposUtil.byteArray2HexString(respons)));

		if (respons == null) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					" receive data timedout");
		}

		tempRespons = new ThalesTpeResponse(respons, lastSeqNr);
		Syslog
				.info("ThalesTpeCAT: response ontvangen result: "
						+ tempRespons.getStat() + " voor seqId "
						+ tempRespons.getPriv());

		return tempRespons;
	}

	public void authorizeVoidPreSales(int sequenceNr, long bedrag, long tax,
			int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapAuthorizeVoidPreSales is false");
	}

	public void checkCard(int sequenceNr, int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"CapCheckCard is false");
	}

	public synchronized void claim(int timeout) throws JposException {
		Syslog.debug("timeout: " + timeout);

		try {
			super.claim(timeout);
			// Created after super.claim, so it is built from the jposEntry set up for this device;
			// claiming twice creates a new layer without closing the old one.
			protocolLayer = new EuroCaisseTpeProtocol(jposEntry);
			startEventThread("CATServiceThalesTpeCAT");
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			Syslog.warning("Exception: " + e.toString());
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_FAILURE, "claim", e);
		}
	}

	public void postErrorEvent(Object source, ErrorEvent event) {
		super.postErrorEvent(source, event);
	}

	public void postOutputCompleteEvent(Object source, OutputCompleteEvent event) {
		super.postOutputCompleteEvent(source, event);
	}

	public boolean preErrorEvent(Object source, ErrorEvent e) {
		return super.preErrorEvent(source, e);
	}

	/**
	 * Stores the event source as the current reply before the base class handles the event, so
	 * getters return the asynchronous result by the time the application sees OutputCompleteEvent.
	 */
	public boolean preOutputCompleteEvent(Object source, OutputCompleteEvent e) {
		ingResponse = (ThalesTpeResponse) source;
		Syslog.debug(ingResponse.toString());
		return super.preOutputCompleteEvent(source, e);
	}

	/**
	 * Order matters: the device is disabled and released first, then the protocol layer is closed
	 * and nulled, and the event thread is stopped last.
	 */
	public void release() throws JposException {
		if (super.deviceEnabled) {
			setDeviceEnabled(false);
		}
		super.dataEventEnabled = false;
		super.release();

		protocolLayer.close();
		protocolLayer = null;
		stopEventThread();
	}

	protected void setJposEntry(JposEntry entry) {
		super.setJposEntry(entry);
		// The property is read as a String and parsed as milliseconds; a non-numeric value throws
		// NumberFormatException out of setJposEntry.
		if (jposEntry.hasPropertyWithName("responseTimeout"))
			responseTimeout = Integer.parseInt((String) jposEntry
					.getPropertyValue("responseTimeout"));
		Syslog.debug("responseTimeout: "+responseTimeout);
	}

	/**
	 * Speciale commando's voor het opvragen van de laatste response of het
	 * zetten van de terminal id.
	 * 
	 * @param cmd
	 *            Commando nummer: laatste response opvragen = 1, terminal id
	 *            zetten = 2
	 * @param data
	 *            data[0] is de terminal id bij commando 2
	 * @param object
	 *            ThalesTpeResponse array waarin bij commando 1 de laatste
	 *            response gezet wordt
	 */
	public void directIO(int cmd, int[] data, Object object)
			throws JposException {
		// data[0] is read for logging on every command, so data must have at least one element
		// even for GEEF_RESPONSE.
		Syslog.debug("Begin: command: " + cmd + "   data: " + data[0] +
				"   object: "+object);
		try {
			switch (cmd) {
			
			case ThalesTpeCATDirectIO.GEEF_RESPONSE: {
				((ThalesTpeResponse[]) object)[0] = ingResponse;
				// If no reply is stored, toString throws here and the generic catch below only
				// prints it, so the caller still gets null in slot 0.
				Syslog.debug(ingResponse.toString());
				break;
			}
			case ThalesTpeCATDirectIO.ZET_TERMINALID: {
				Syslog.debug("zet terminalid: "+data[0]);
				// Called on the ThalesTpeVraag class itself rather than on an instance, so the
				// terminal id applies to every request built afterwards.
				ThalesTpeVraag.setEcr(data[0]);
				break;
			}
			default: {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"special command " + cmd + " not defined");
			}
			}
		}catch (JposException e){
			throw e;
		}catch (ClassCastException e){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "object of command " + cmd, e);
		}catch (Exception e){
			// Exceptions other than JposException and ClassCastException are printed and
			// swallowed, and the method returns normally.
			e.printStackTrace();
		}
		Syslog.debug("Einde: command: " + cmd + "   data: " + data[0] +
				"   object: "+object);
	}

	public void open(String logicalName, EventCallbacks callbacks)
			throws JposException {
		Syslog.debug("logicalName: " + logicalName);

		// A second open on a device that is not closed returns silently instead of throwing.
		if (getState() != JposConst.JPOS_S_CLOSED) {
			return;
		}

		try {
			super.open(logicalName, callbacks);
		} catch (JposException e) {
			if (e.getOrigException() != null) {
				e.getOrigException().printStackTrace();
			}
			System.out.println(e.getOrigException());
			throw e;
		}
	}

	public void close() throws JposException {
		try {
			// A claimed device is released before closing, which also disables it and closes the
			// protocol layer.
			if (claimed)
				release();
			super.close();
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			Syslog.warning("Exception: " + e.toString());
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_FAILURE, "close", e);
		}
	}
}
