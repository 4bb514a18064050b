/*
 * Runs a serial barcode scanner as a JavaPOS Scanner service. claim opens a ScannerSerialIO,
 * registers this object for its input and parity callbacks and starts the event thread. Incoming
 * bytes collect in an internal buffer until an STX…ETX frame is found, which is queued as a
 * DataEvent; preDataEvent then publishes it as ScanData and turns data events off. Re-enabling
 * data events once no data events are pending sends an ACK back to the scanner. directIO sends
 * battery queries over the same serial link, while statistics calls and enabling decoding are
 * refused.
 */
package be.brivenia.javapos.scanner.service;

import be.brivenia.javapos.DeviceService;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.SerialIOListener;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.scanner.ScannerPEListener;
import be.brivenia.javapos.scanner.ScannerSerialIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService18;

public class ScannerServiceBarcodeLezer extends DeviceService implements ScannerService18, SerialIOListener, ScannerPEListener {
  /**
   * Frame delimiters handed to JavaposUtil.checkBuffer to find a complete barcode in the internal
   * buffer.
   */
  private static final byte[] barcodeHeaderSequence = new byte[] { SerialCommand.STX };
  private static final byte[] barcodeTrailerSequence = new byte[] { SerialCommand.ETX };

  private boolean capStatisticsReporting = false;
  private boolean capUpdateStatistics = false;
  private boolean decodeData = false;
  private byte[] scanData = null;
  private byte[] scanDataLabel = new byte[0];

  /**
   * Fixed 8000-byte accumulation buffer, allocated in the constructor; internalScanDataLength
   * counts how many of its bytes are filled.
   */
  private byte[] internalScanData = null;
  private int internalScanDataLength = 0;

  private ScannerSerialIO serialIO = null;

  /**
   * Set when a frame is queued and cleared only when the ACK goes out in setDataEventEnabled, so
   * each frame is acknowledged at most once.
   */
  private boolean barcodeReceived = false;

  public ScannerServiceBarcodeLezer() {
    Syslog.debug("Constructor");

    capStatisticsReporting = false;
    capUpdateStatistics = false;
    decodeData = false;
    serialIO = null;

    deviceServiceDescription = "Example Corp. JavaPOS Scanner Device Service BarcodeLezer";
    deviceServiceVersion = 1008000;

    barcodeReceived = false;

    internalScanData = new byte[8000];
  }

  @Override
  public boolean getCapStatisticsReporting() throws JposException {
    return capStatisticsReporting;
  }

  @Override
  public boolean getCapUpdateStatistics() throws JposException {
    return capUpdateStatistics;
  }

  @Override
  public void resetStatistics(String statisticsBuffer) throws JposException {
    // Statistics are unsupported, matching capStatisticsReporting being false, so each statistics
    // call fails with JPOS_E_ILLEGAL.
    throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting is false");
  }

  @Override
  public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting is false");
  }

  @Override
  public void updateStatistics(String statisticsBuffer) throws JposException {
    throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting is false");
  }

  @Override
  public boolean getDecodeData() throws JposException {
    return decodeData;
  }

  @Override
  public void setDecodeData(boolean decodeData) throws JposException {
    // Only false is accepted, and the field is not written, so DecodeData stays false.
    if (decodeData) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "Service doesn't support data decoding!");
    }
  }

  @Override
  public byte[] getScanData() throws JposException {
    return scanData;
  }

  @Override
  public byte[] getScanDataLabel() throws JposException {
    return scanDataLabel;
  }

  @Override
  public int getScanDataType() throws JposException {
    // not used for barcodeLezer
    return 0;
  }

  @Override
  public void directIO(int command, int[] data, Object object) throws JposException {
    Syslog.debug("Begin: command: " + command + "   data: " + ((data != null) ? Integer.toString(data[0]) : "null") + "   object: " + String.valueOf(object));
    byte[] request = null;
    byte[] response = null;
    int timeout = 0;
    switch (command) {
    case ScannerBatteryInfo.SCANNERBATTERYINFO_COMMAND:
      try {
        // Timeout comes from data[0] when an array is given, otherwise 1000 is passed to sendRecv.
        timeout = (data != null) ? data[0] : 1000;
        byte[] headerSequence = null;
        // The basic battery reply has no header and is taken as complete at CR LF.
        byte[] trailerSequence = new byte[] { SerialCommand.CR, SerialCommand.LF };
        ScannerBatteryInfo batInfo = (ScannerBatteryInfo) object;
        request = JavaposUtil.string2ByteArray("POLL_BATT");
        Syslog.debug("write: " + JavaposUtil.byteArray2String(request));
        response = this.serialIO.sendRecv(request, headerSequence, trailerSequence, timeout);
        Syslog.debug("read: " + JavaposUtil.byteArray2String(response));
        batInfo.setBatteryInfo(JavaposUtil.byteArray2String(response));
      }
      catch (Exception e) {
        Syslog.error(e.toString());
        throw new JposException(JposConst.JPOS_E_FAILURE, "error with POLLBAT");
      }
      break;
    case ScannerBatteryExtInfo.SCANNERBATTERYINFOEXT_COMMAND:
      try {
        // Default timeout is 10000, ten times the basic query's default.
        timeout = (data != null) ? data[0] : 10000;
        // The extended reply is framed by CR LF CR LF followed by 'T' at the start and by CR LF CR
        // LF followed by 'R' at the end.
        byte[] headerSequenceExt = new byte[] { SerialCommand.CR, SerialCommand.LF, SerialCommand.CR, SerialCommand.LF, 'T' };
        byte[] trailerSequenceExt = new byte[] { SerialCommand.CR, SerialCommand.LF, SerialCommand.CR, SerialCommand.LF, 'R' };
        ScannerBatteryExtInfo batExtInfo = (ScannerBatteryExtInfo) object;
        request = JavaposUtil.string2ByteArray("#+OWI0\r");
        Syslog.debug("write: " + JavaposUtil.byteArray2String(request));
        response = this.serialIO.sendRecv(request, headerSequenceExt, trailerSequenceExt, timeout);
        Syslog.debug("final read: " + JavaposUtil.byteArray2String(response));
        batExtInfo.setBatteryExtInfo(JavaposUtil.byteArray2String(response));
      }
      catch (Exception e) {
        Syslog.error(e.toString());
        throw new JposException(JposConst.JPOS_E_FAILURE, "error with Extended battery Info");
      }
      break;
    default:
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "special command " + command + " not defined");
    }
    Syslog.debug("Einde: command: " + command + "   data: " + ((data != null) ? Integer.toString(data[0]) : "null") + "   object: " + object.toString());
  }

  @Override
  public void inputAvailable(byte[] buffer) {
    int i = 0;

    Syslog.debug("buffer: " + JavaposUtil.byteArray2ByteString(buffer));

    // Bytes arriving while the device is disabled are dropped rather than buffered.
    if (!this.deviceEnabled) {
      return;
    }

    // Copying stops once the 8000-byte buffer is full, and the rest of this call's bytes are lost.
    for (i = 0; (i < buffer.length) && (this.internalScanDataLength < this.internalScanData.length); i++) {
      this.internalScanData[this.internalScanDataLength++] = buffer[i];
    }

    // A barcode frame starts with STX and ends with ETX. Partial frames stay buffered across
    // calls until the trailer arrives.
    byte[] barcode = JavaposUtil.checkBuffer(this.internalScanData, ScannerServiceBarcodeLezer.barcodeHeaderSequence, ScannerServiceBarcodeLezer.barcodeTrailerSequence);
    if (barcode != null) {
      Syslog.debug("Barcode ontvangen!");
      // report data arriving while data events are disabled
      if (!this.dataEventEnabled) {
        // This ErrorEvent carries JPOS_ER_CLEAR, so postErrorEvent will empty the buffer and call
        // clearInput.
        putEvent(new ErrorEvent(this.eventCallbacks.getEventSource(), 108, 0, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR), null);
      }
      this.barcodeReceived = true;
      Syslog.debug("barcode= " + JavaposUtil.byteArray2String(barcode));
      // dataCount rises for each queued frame and falls in preDataEvent on delivery, and
      // setDataEventEnabled waits for it to reach zero before sending the ACK.
      this.dataCount++;
      putEvent(new DataEvent(this.eventCallbacks.getEventSource(), 0), barcode);
      // The whole buffer is zeroed because checkBuffer receives the full array without a length,
      // so leftover bytes would be scanned again. Any bytes after the ETX are discarded as well.
      for (i = 0; i < this.internalScanDataLength; i++) {
        this.internalScanData[i] = 0;
      }
      this.internalScanDataLength = 0;
    }
  }

  @Override
  public void open(String logicalName, EventCallbacks callbacks) throws JposException {
    Syslog.debug("logicalName: " + logicalName);
    // Opening an already open service returns without error.
    if (getState() != JposConst.JPOS_S_CLOSED) {
      return;
    }

    super.open(logicalName, callbacks);
  }

  @Override
  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    super.setDeviceEnabled(deviceEnabled);
  }

  @Override
  public void postDataEvent(Object eventObject, DataEvent dataEvent) {
    super.postDataEvent(eventObject, dataEvent);
  }

  /**
   * Runs just before delivery. It stores the frame as ScanData, applies AutoDisable and turns
   * DataEventEnabled off, so the application must re-enable it to receive the next barcode.
   */
  public boolean preDataEvent(Object eventObject, DataEvent dataEvent) {
    byte[] data = (byte[]) eventObject;
    this.scanData = data;
    if (this.autoDisable) {
      this.deviceEnabled = false;
    }
    this.dataEventEnabled = false;
    this.dataCount--;
    return true;
  }

  @Override
  public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
    Syslog.debug("dataEventEnabled: " + dataEventEnabled);
    super.setDataEventEnabled(dataEventEnabled);
    // acknowledge the delivered barcode so the scanner can continue
    if (this.dataEventEnabled && this.barcodeReceived && (this.dataCount == 0)) {
      this.barcodeReceived = false;
      this.serialIO.send(SerialCommand.ACK);
      Syslog.debug("Ack Sent");
    }
  }

  @Override
  public synchronized void claim(int timeout) throws JposException {
    Syslog.debug("timeout: " + timeout);
    try {
      // The serial port is opened and the listeners are attached only after the base claim
      // succeeds. Any failure is rewrapped as JPOS_E_FAILURE.
      super.claim(timeout);
      this.serialIO = new ScannerSerialIO(this.jposEntry);
      this.serialIO.addEventListener((ScannerPEListener) this);
      this.serialIO.addEventListener((SerialIOListener) this);
      this.startEventThread("ScannerServiceBarcodeLezer");
    }
    catch (Exception e) {
      Syslog.warning("Exception: " + e.toString());
      throw new JposException(JposConst.JPOS_E_FAILURE, "claim", e);
    }
  }

  @Override
  public void release() throws JposException {
    // Disable first, then release the base, close the serial port and stop the event thread;
    // serialIO is null until the next claim.
    if (this.deviceEnabled) {
      this.setDeviceEnabled(false);
    }

    super.release();
    this.serialIO.close();
    this.serialIO = null;
    this.dataEventEnabled = false;
    this.deviceEnabled = false;
    this.stopEventThread();
  }

  @Override
  public void close() throws JposException {
    // Closing a claimed service releases it first so the serial port and event thread are shut
    // down.
    if (this.claimed) {
      this.release();
    }
    super.close();
  }

  public void postErrorEvent(Object eventObject, ErrorEvent errorEvent) {
    // Only clear responses reset the partial frame and pending input. A JposException from
    // clearInput is ignored.
    if (errorEvent.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
      try {
        for (int i = 0; i < this.internalScanDataLength; i++) {
          this.internalScanData[i] = 0;
        }
        this.internalScanDataLength = 0;
        this.clearInput();
      }
      catch (JposException e) {
      }
    }
  }

  @Override
  public boolean preErrorEvent(Object eventObject, ErrorEvent errorEvent) {
    return super.preErrorEvent(eventObject, errorEvent);
  }

  @Override
  public void parityErrorReceived() {
    // A parity error becomes an extended error with code PARITY_ERROR. Its clear response discards the
    // partial frame in postErrorEvent.
    this.putEvent(new ErrorEvent(this.eventCallbacks.getEventSource(), JposConst.JPOS_E_EXTENDED, ScannerExtendedErrorCode.PARITY_ERROR, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR), null);
  }
}
