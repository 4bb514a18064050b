/*
 * Runs a half-duplex ENQ/ACK/EOT serial link with a payment terminal, framing each outgoing
 * message as STX, data, ETX and an XOR check byte. The serial layer calls inputAvailable, which
 * reads the shared master, slave and ackNeeded flags to decide what to do with each byte: it
 * either collects a slave-side frame in tempBuffer or drops single reply bytes into readBuffer. It
 * then wakes the thread parked in send or read by interrupting readThread. Those callers treat the
 * InterruptedException from wait or sleep as "data ready" and a normal return as a timeout. Timer
 * tasks deal with stalled frames and silent terminals.
 */
package be.brivenia.javapos.CAT.service;

import be.brivenia.javapos.CAT.CATSerialIO;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.SerialIO;
import be.brivenia.javapos.SerialIOListener;
import be.brivenia.javapos.Syslog;

import java.util.Timer;
import java.util.TimerTask;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class EuroCaisseTpeProtocol implements SerialIOListener {
	
	/**
	 * Set once a slave frame has passed its check byte and been ACKed; a later EOT then wakes the
	 * reader, and DataTimeoutThread keeps readBuffer only while this is set.
	 */
	protected boolean gegevensOntvangen;
	
	public static final int MAXREAD = 1024;
	protected Thread readThread = null;
	protected byte[] readBuffer = null;
	protected boolean master = false;
	protected boolean slave = false;
	
	/**
	 * Number of bytes of the current frame stored in tempBuffer, ETX included and STX not.
	 */
	int len = 0;
	
	/**
	 * True for the whole of send; while it holds and the link is neither master nor slave,
	 * inputAvailable passes every byte to the sender, and DataTimeoutThread does not interrupt the
	 * sending thread.
	 */
	protected boolean ackNeeded = false;
	/**
	 * Extra attempts after the first, used both for the ENQ handshake and for the data frame; with
	 * 0, each is tried once.
	 */
	private int aantalRetries = 0;
	/**
	 * Pause in milliseconds after a failed session's EOT before the next ENQ; a terminal ENQ
	 * during this pause makes this side slave.
	 */
	private long naEotWachtTijd = 1200L;
	
	protected int ackTimeOut = 2000;
	
	/**
	 * True from a received STX until the check byte after ETX.
	 */
	private boolean receivingInformation = false;
	
	private boolean dataZonderSTX = false;
	 
	private byte CRC;
	private boolean receivedCRC;
	private boolean receivedETX;
	
	private byte[] tempBuffer;
	
	/**
	 * Milliseconds allowed between two inputAvailable calls while a frame is incomplete, before
	 * the frame is dropped with NAK.
	 */
	private int interCharacterTimeout = 100;
	private TimerTask interCharacterTimeoutThread = null;
	
	protected TimerTask dataTimeoutThread = null;
	
	/**
	 * A single Timer thread runs every timeout task, concurrently with inputAvailable and with the
	 * waiting caller.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Scheduled at the end of inputAvailable while a frame is still open, and cancelled at the
	 * start of the next call, so it fires only when the terminal stops mid-frame; it then abandons
	 * the frame with NAK.
	 */
	private class InterCharacterTimeoutThread extends TimerTask {
		
		public void run() {
			Syslog.info("EuroCaisseProtocol: intercharactertimeout received!");
			
			receivingInformation = false;
			
			// zend NAK voor gestuurde bytes...
			serialIO.send(SerialCommand.NAK);
			
			cancel();
			
			interCharacterTimeoutThread = null;
			
			if (readThread != null && dataZonderSTX) {
				Syslog.debug("interrupt readThread na interCharacterTimeout");
				
				readBuffer = null;
				readThread.interrupt();
				
				dataZonderSTX = false;
			}
		}
	}
	
	/**
	 * Fires ackTimeOut milliseconds after the last slave-side event. Mid-frame it sends NAK;
	 * otherwise it ends slave mode. In both cases a blocked read is woken and gets the accepted
	 * frame, or null.
	 */
	private class DataTimeoutThread extends TimerTask {
		
		public void run() {
			if (receivingInformation) {
				receivingInformation = false;
				
				// zend NAK voor gestuurde bytes...
				serialIO.send(SerialCommand.NAK);
				cancel();
				
				dataTimeoutThread = null;
			} else {
				slave = false;
				cancel();
				
				dataTimeoutThread = null;
			}
			
			// wakker maken, but not a send() that waits for its handshake
			if (readThread != null && !ackNeeded) {
				Syslog.debug("interrupt readThread na dataTimeout");
				
				// Without an accepted frame, clearing readBuffer makes read return null instead of
				// old bytes.
				if (!gegevensOntvangen) {
					readBuffer = null;
					len = 0;
				}
				
				readThread.interrupt();
			}
		}
	}
	
	protected SerialIO serialIO = null;
	
	protected EuroCaisseTpeProtocol(SerialIO serialIO) throws JposException {
		
		Syslog.debug("Constructor met SerialIO");
		
		this.serialIO = serialIO;
		this.tempBuffer = new byte[MAXREAD];
	}
	
	/**
	 * Properties are strings parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException; absent ones keep the defaults: no retries, 2000 ms ack timeout, 100
	 * ms character gap and 1200 ms pause.
	 */
	public EuroCaisseTpeProtocol(JposEntry jposEntry) throws JposException {
		this(new CATSerialIO(jposEntry));
		
		Syslog.debug("Constructor met JposEntry");
		
		this.serialIO.addEventListener(this);
		
		if (jposEntry.hasPropertyWithName("protocolretries")) {
			aantalRetries = Integer.parseInt((String) jposEntry
					.getPropertyValue("protocolretries"));
		}
		
		if (jposEntry.hasPropertyWithName("acktimeout")) {
			ackTimeOut = Integer.parseInt((String) jposEntry
					.getPropertyValue("acktimeout"));
		}
		
		if (jposEntry.hasPropertyWithName("intercharactertimeout")) {
			interCharacterTimeout = Integer.parseInt((String) jposEntry
					.getPropertyValue("intercharactertimeout"));
		}
		
		if (jposEntry.hasPropertyWithName("naeotwachttijd")) {
			naEotWachtTijd = Integer.parseInt((String) jposEntry
					.getPropertyValue("naeotwachttijd"));
		}
	}
	
	/**
	 * After timer.cancel, any later schedule call, as made by inputAvailable or send, throws
	 * IllegalStateException, so close must be the last call.
	 */
	public void close() {
		
		Syslog.debug("Begin");
		
		serialIO.close();
		timer.cancel();
		// opkuis:
		serialIO = null;
		readThread = null;
	}
	
	/**
	 * Handles the chunk byte by byte, so one frame may span several calls. Example: ENQ makes the
	 * link slave and is ACKed; STX 'A' 'B' ETX C stores A, B and ETX; C completes the frame, and
	 * if C equals A^B^ETX those three bytes become readBuffer and ACK is sent; the following EOT
	 * wakes read.
	 */
	public void inputAvailable(byte[] buffer) {
		boolean interruptThread = false;
		
		// A new chunk shows the terminal is still sending, so the pending gap timer is dropped; it
		// is armed again at the end if the frame is still open.
		if (interCharacterTimeoutThread != null) {
			interCharacterTimeoutThread.cancel();
			interCharacterTimeoutThread = null;
		}
		
		Syslog.debug(
				"this: " + toString() +
				" --> buffer: " + JavaposUtil.byteArray2HexString(buffer) +
				"    readBuffer: " + (readBuffer == null ? "null" : JavaposUtil.byteArray2HexString(readBuffer)) +
				"    ackNeeded: " + ackNeeded +
				"   readThread: " + readThread
		);
		
		for (int i = 0; i < buffer.length; ++i) {
			if (slave) {
				//evaluation for MSG = receivingInformation
				
				if (receivingInformation) {
					// buffer toevoegen aan tempBuffer
					
					if (receivedETX) {
						// als het ETX reeds ontvangen is, wordt het volgende
						// tekentje als CRC opgevat
						
						if (!receivedCRC) {
							// dit is de CRC byte
							if (dataTimeoutThread != null) {
								dataTimeoutThread.cancel();
							}
							dataTimeoutThread = null;
							
							// The byte after ETX is the check byte; it is compared with the XOR of
							// every stored byte, ETX included.
							CRC = buffer[i];
							
							// buffer is compleet, nu ophalen!
							receivedCRC = true;
							receivingInformation = false;
							
							// check CRC
							byte[] dataBuffer = new byte[len];
							System.arraycopy(tempBuffer, 0, dataBuffer, 0, len);
							
							if (isCRCGeldig(dataBuffer, CRC)) {
								// CRC is geldig
								// kopieren!
								this.readBuffer = dataBuffer;
								gegevensOntvangen = true;
								
								// verzend ack direct
								zendAck();
								
								// This timer waits for the terminal's EOT; if none comes,
								// DataTimeoutThread ends slave mode and still hands the frame to
								// read.
								dataTimeoutThread = new DataTimeoutThread();
								timer.schedule(dataTimeoutThread, ackTimeOut);
							} else {
								zendNack();
								
								dataTimeoutThread = new DataTimeoutThread();
								timer.schedule(dataTimeoutThread, ackTimeOut);
								
								Syslog.error(
										"ThalesTpeCAT: " +
										"ongeldige CRC ontvangen!"
								);
							}
						}
					} else if (len >= tempBuffer.length) {
						// frame is langer dan de buffer: ontvangst afbreken
						receivingInformation = false;
						
						if (dataTimeoutThread != null) {
							dataTimeoutThread.cancel();
						}
						
						zendNack();
						
						dataTimeoutThread = new DataTimeoutThread();
						timer.schedule(dataTimeoutThread, ackTimeOut);
						
						Syslog.error(
								"ThalesTpeCAT: " +
								"frame te lang ontvangen!"
						);
					} else {
						// Bytes are stored only while len is below tempBuffer.length, which keeps
						// the index in range; ETX is stored too, so it is part of both the check
						// and the frame returned by read.
						tempBuffer[len++] = buffer[i];
						
						// ETX = 03
						if (buffer[i] == SerialCommand.ETX) {
							receivedETX = true;
						}
					}
				} else {
					switch (buffer[i]) {
						// A new STX drops any frame still held, so a resent frame replaces the
						// earlier one.
						case SerialCommand.STX:	/* dit is het STX */
							if (gegevensOntvangen) {
								Syslog.warning("ThalesTpeCAT: " +
										"stuurt nogmaals buffer met STX");
							}
							
							// start met ophalen van gegevens
							receivingInformation = true;
							gegevensOntvangen = false;
							
							receivedETX = false;
							receivedCRC = false;
							
							readBuffer = null;
							len = 0;
							
							if (dataTimeoutThread != null) {
								dataTimeoutThread.cancel();
							}
							
							dataTimeoutThread = new DataTimeoutThread();
							timer.schedule(dataTimeoutThread, ackTimeOut);
							
							break;
						// EOT closes the slave session; the reader is woken only when a frame was
						// accepted, so an EOT after a rejected frame leaves read waiting.
						case SerialCommand.EOT:	/* dit is het EOT */
							if (gegevensOntvangen) {
								gegevensOntvangen = false;
								interruptThread = true;
								
								if (dataTimeoutThread != null) {
									dataTimeoutThread.cancel();
								}
							}
							
							slave = false;
							break;
						// A new call-up while already slave discards any held frame, restarts the
						// data timer and is ACKed.
						case SerialCommand.ENQ:
							// CAL is ontvangen
							gegevensOntvangen = false;
							readBuffer = null;
							len = 0;
							
							if (dataTimeoutThread != null) {
								dataTimeoutThread.cancel();
							}
							
							dataTimeoutThread = new DataTimeoutThread();
							timer.schedule(dataTimeoutThread, ackTimeOut);
							
							zendAck();
							
							break;
						default:
							// Doorslikken...
							break;
					}
				}
			} else {
				if (master) {
					//assume MST
					Syslog.debug("ben master: " +
							JavaposUtil.byte2HexString(buffer[i]));
					// In master mode every byte is a reply to the data frame; it becomes a
					// one-byte readBuffer that trySendData inspects at index 0.
					readBuffer = new byte[1];
					readBuffer[0] = buffer[i];
					interruptThread = true;
					
				} else if (ackNeeded) {
					//master die TRM buffer heeft ontvangen
					//maar het ack nog niet heeft ontvangen
					//master die moet doodgemaakt worden!
					Syslog.debug("zal master morden: " +
							JavaposUtil.byte2HexString(buffer[i]));
					// During the ENQ handshake the terminal's answer, such as ACK or its own ENQ,
					// reaches trySendEnq or the pause in send in the same one-byte form.
					readBuffer = new byte[1];
					readBuffer[0] = buffer[i];
					interruptThread = true;
					
				} else {
					//not yet a slave
					switch (buffer[i]) {
						// On an idle link only an ENQ from the terminal opens a session and makes
						// this side slave; any other byte is ignored.
						case SerialCommand.ENQ:
							// CAL is ontvangen
							Syslog.debug("slave geworden");
							slave = true;
							
							dataTimeoutThread = new DataTimeoutThread();
							timer.schedule(dataTimeoutThread, ackTimeOut);
							
							zendAck();
							break;
					}
					
				}
			}
			
			// The interrupt is the signal the waiting caller acts on: it then reads readBuffer.
			if (interruptThread) {
				if (readThread != null) {
					
					Syslog.debug("interrupt readThread" +
								 " -> readBuffer: " +
					 (readBuffer == null ? "null" : JavaposUtil.byteArray2HexString(readBuffer)));
					
					readThread.interrupt();
				} else {
					//in principe nooit!
					Syslog.error("overwacht buffer ontvangen: " +
							JavaposUtil.byteArray2HexString(readBuffer));
				}
				interruptThread = false;
			}
		}
		
		// Armed again after each chunk while the frame is still open.
		if (receivingInformation) {
			interCharacterTimeoutThread = new InterCharacterTimeoutThread();
			timer.schedule(interCharacterTimeoutThread, interCharacterTimeout);
		}
	}
	
	protected void zendAck() {
		serialIO.send(new byte[] {SerialCommand.ACK});
	}
	
	protected void zendNack() {
		serialIO.send(new byte[] {SerialCommand.NAK});
	}
	
	protected void zendEnq() throws JposException {
		serialIO.send(new byte[] {SerialCommand.ENQ});
	}
	
	protected void zendEot() {
		serialIO.send(new byte[] {SerialCommand.EOT});
	}
	
	private boolean isCRCGeldig(byte[] buffer, byte CRC) {
		byte[] Crc = new byte[1];
		
		berekenCRC(buffer, Crc);
		
		return (CRC == Crc[0]);
	}
	
	/**
	 * XORs all bytes into CRC[0]; an empty buffer gives 0, and for example 0x41 ^ 0x42 gives 0x03.
	 */
	protected void berekenCRC(byte[] buffer, byte[] CRC) {
		
		CRC[0] = (byte) 0x00;
		
		for (int i = 0; i < buffer.length; ++i) {
			CRC[0] ^= buffer[i];
		}
	}
	
	/**
	 * The check byte covers the request bytes and ETX but not STX; a 26-byte request gives a
	 * 29-byte frame with the check byte at index 28.
	 */
	public void send(ThalesTpeVraag msg) throws JposException {
		byte[] data = msg.getVraag();
		
		//copy data to data2
		byte[] data2 = new byte[data.length + 1];
		System.arraycopy(data, 0, data2, 0, data.length);
		
		// add end-of-frame character
		data2[data.length] = SerialCommand.ETX;
		
		byte[] senddata = new byte[data2.length + 2];
		byte[] CRC = new byte[1];
		berekenCRC(data2, CRC);
		
		senddata[0] = SerialCommand.STX;
		
		System.arraycopy(data2, 0, senddata, 1, data2.length);
		senddata[data2.length + 1] = CRC[0];
		
		send(senddata);
	}
	
	/**
	 * Sends ENQ and waits ackTimeOut for the interrupt from inputAvailable. ACK makes this side
	 * master. A crossing ENQ from the terminal is answered with EOT and fails the send. Any other
	 * byte, or a timeout before the last attempt, returns with master still false so send can
	 * retry; a timeout on the last attempt throws JPOS_E_TIMEOUT.
	 */
	private synchronized void trySendEnq(int retryCount)
	throws JposException {
		
		zendEnq();
		
		try {
			wait(ackTimeOut);
			
			// zend EOT om alles te stoppen
			if (retryCount == aantalRetries) {
				zendEot();
				throw new JposException(JposConst.JPOS_E_TIMEOUT,
						"bij master request");
			}
		} catch (InterruptedException e) {
			// afzonderlijke afhandeling
			switch (readBuffer[0]) {
				case SerialCommand.ENQ:
					// CAL ontvangen
					// zend EOT om CAL te overrulen!
					zendEot();
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"ENQ ontvangen na versturen van ENQ");
				case SerialCommand.ACK:
					master = true;
					break;
			}
			
			// buffer leeggooien
			readBuffer = null;
		}
	}
	
	protected synchronized void sendData(byte[] txBytes) {
		
		serialIO.send(txBytes);
	}
	
	/**
	 * Returns true while the frame is unacknowledged; the local ackNeeded hides the field, and
	 * send stores the result in the field. ACK is followed by EOT to release the link; EOT, NAK or
	 * any other byte counts as a refusal, and on the final attempt EOT is sent to end the session.
	 */
	private synchronized boolean trySendData(byte[] txBytes, int retryCount)
	throws JposException {
		boolean ackNeeded = true;
		
		sendData(txBytes);
		
		try {
			Syslog.debug("voor wait");
			
			// A normal return from wait means no reply byte arrived in time.
			wait(ackTimeOut);
			
			Syslog.error("ThalesTpeCAT: buffer niet geacked binnen " +
					ackTimeOut + "msec (retry=" + retryCount + ")");
			
			// zend EOT om alles te stoppen
			if (retryCount == aantalRetries) {
				zendEot();
			}
			
			Syslog.debug("Time out");
		} catch (InterruptedException e) {
			Syslog.debug("readbuffer: " + readBuffer);
			Syslog.debug("received: " + JavaposUtil.byte2HexString(readBuffer[0]));
			switch (readBuffer[0]) {
				case SerialCommand.ACK:
					// ACK ontvangen
					ackNeeded = false;
					
					// stuur EOT
					zendEot();
					
					break;
				case SerialCommand.EOT:
					// EOT ontvangen: behandeld als niet geAcked
				default:
					if (retryCount < aantalRetries) {
						Syslog.warning("ThalesTpeCAT: buffer werd niet geAcked (retry=" +
								retryCount + ") -> received " + JavaposUtil.byte2HexString(readBuffer[0]));
					} else {
						Syslog.error("ThalesTpeCAT: buffer werd niet geAcked (retry=" +
								retryCount + ") -> received " + JavaposUtil.byte2HexString(readBuffer[0]));
						
						// zend EOT om alles te stoppen
						zendEot();
					}
					break;
			}
			
			// buffer leeggooien
			readBuffer = null;
		}
		
		return ackNeeded;
	}
	
	/**
	 * Each session is an ENQ handshake followed by up to aantalRetries+1 data attempts. Example
	 * with aantalRetries 1: ENQ times out in session 0, so EOT is sent and the pause follows;
	 * session 1 gets ACK and becomes master; if both data attempts fail, master is cleared,
	 * sessieTeller is 2, the loop ends and JPOS_E_FAILURE is thrown.
	 */
	protected synchronized void send(byte[] txBytes) throws JposException {
		
		int sessieTeller = 0;
		ackNeeded = true;
		
		// deze methode wordt ook aangeroepen vanuit send(ThalesTpeVraag)
		readThread = Thread.currentThread();
		
		try {
			while ((!master && !slave) && (sessieTeller <= aantalRetries)) {
				// vraag master request
				trySendEnq(sessieTeller);
				
				++sessieTeller;
				
				// geen master en geen slave: sessie afsluiten met EOT
				if (!master && !slave) {
					zendEot();
				}
				
				// Becoming master ends the outer loop, whose condition needs both flags clear.
				if (master) {
					int messageTeller = 0;
					
					// zend data
					while (ackNeeded && (messageTeller <= aantalRetries)) {
						// data is ack'ed?
						ackNeeded = trySendData(txBytes, messageTeller);
						
						if (ackNeeded) {
							++messageTeller;
						}
					}
					
					// data is niet ack'ed?
					if (messageTeller > aantalRetries) {
						// gooi master truc weg
						master = false;
					}
				}
				
				// ben ik géén master?
				if ((!master) && (sessieTeller <= aantalRetries)) {
					// A terminal ENQ arriving during this pause makes this side slave and is
					// ACKed, so the terminal can deliver its frame to a later read; the send
					// itself still fails.
					try {
						/*
						 * Na het verzenden van EOT wachten vooraleer er een
						 * nieuw request gestart wordt d.m.v. het masterschap
						 * over te nemen.
						 */
						Thread.sleep(naEotWachtTijd);
					} catch (InterruptedException e) {
						// interrupt is gebeurd
						
						//afzonderlijke afhandeling
						switch (readBuffer[0]) {
							case SerialCommand.ENQ:
								// ENQ ontvangen
								
								Syslog.debug("slave geworden");
								slave = true;
								
								dataTimeoutThread = new DataTimeoutThread();
								timer.schedule(dataTimeoutThread, ackTimeOut);
								
								zendAck();
								
								throw new JposException(JposConst.JPOS_E_FAILURE,
										"foutieve communicatie");
						}
					}
				}
			} // while
			
			// Reached without master when every session failed.
			if (!master) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"foutieve communicatie");
			}
		} finally {
			readThread = null;
			// Cleared in finally, also when the send failed, so later bytes are not routed as
			// replies to this send.
			master = false;
			ackNeeded = false;
		}
		
		// is ack ontvangen?
		if (ackNeeded) {
			ackNeeded = false;
			
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}
	}
	
	/**
	 * Waits up to timeout milliseconds (0 means no limit, as with Object.wait) for inputAvailable
	 * or DataTimeoutThread to interrupt it. It then returns readBuffer: the accepted frame with
	 * its ETX, or null when the data timer fired without a frame. A normal return from wait throws
	 * JPOS_E_TIMEOUT.
	 */
	public synchronized byte[] read(int timeout) throws JposException {
		
		Syslog.debug("begin");
		
		readThread = Thread.currentThread();
		readBuffer = null;
		
		try {
			wait(timeout);
			
			readThread = null;
			
			Syslog.debug("throw timeout");
			throw new JposException(JposConst.JPOS_E_TIMEOUT);
		} catch (InterruptedException e) {
			readThread = null;
			
			return readBuffer;
		}
	}
	
	public void setAantalRetries(int retries) {
		aantalRetries = retries;
	}
	
	public void setAckTimeOut(int timeOut) {
		ackTimeOut = timeOut;
	}
	
	public static void main(String[] args) {
	}
}
