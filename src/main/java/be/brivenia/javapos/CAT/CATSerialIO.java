/*
 * Connects a serial port to registered listeners: on each data-available event, serialEvent drains
 * the inherited input stream into a buffer, and fireInputAvailable hands a trimmed copy to every
 * non-null listener. The send method writes bytes out on the inherited output stream.
 */
package be.brivenia.javapos.CAT;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialIO;
import be.brivenia.javapos.Syslog;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;

import jpos.JposException;
import jpos.config.JposEntry;

public class CATSerialIO extends SerialIO implements SerialPortEventListener {

  public static final int MAXREAD = 2048;

  public CATSerialIO(JposEntry entry) throws JposException {
    super(entry);	
    Syslog.debug("Constructor");
  }

  public void close() {
    Syslog.debug("Begin");
    super.close();
  }

  /**
   * Copies exactly aantal bytes, so five bytes read give listeners a five-byte array rather than
   * the 2048-byte buffer; all listeners share that one copy.
   */
  private void fireInputAvailable(byte[] buffer, int aantal) {
    byte [] input = new byte[aantal];
    System.arraycopy(buffer, 0,input,0, aantal);
    Syslog.debug("aantal: " + aantal + " -> " + JavaposUtil.byteArray2HexString(input));
    synchronized (serialIOListeners) {
      for (int i=0; i<serialIOListeners.length; i++) {
        if (serialIOListeners[i] != null) {
          serialIOListeners[i].inputAvailable(input);
        }
      }
    }
  }	
  
  /**
   * Synchronized so concurrent sends cannot interleave their bytes; a failed write is only logged,
   * so the caller never learns of it.
   */
  public synchronized void send(byte[] txBytes) {
    try {
      Syslog.debug("write: " + JavaposUtil.byteArray2HexString(txBytes));
      outputStream.write(txBytes);
    } catch (IOException e) {
      Syslog.warning("IOException send outputStream.write (bytes) " + e.toString());
    }
  }
  
  public void serialEvent(SerialPortEvent event) {
    Syslog.debug("type: " + event.getEventType());
    switch (event.getEventType()) {
    // Other event types are logged above and otherwise ignored.
    case SerialPortEvent.DATA_AVAILABLE:
      byte[] tempBuffer = new byte[MAXREAD];
      int lengte = 0;
      try{
        while (lengte < MAXREAD && inputStream.available() > 0) {
          // Each read appends at offset lengte, so one event gathers at most MAXREAD bytes into
          // tempBuffer; the rest waits for the next event.
          lengte += inputStream.read(tempBuffer, lengte, MAXREAD - lengte);
        }
        Syslog.debug("lengte: " + lengte);
        Syslog.debug("read: " + JavaposUtil.byteArray2HexString(tempBuffer, 0,lengte));
        // When nothing was available, lengte stays 0 and listeners still receive an empty array.
        fireInputAvailable(tempBuffer, lengte);
      } catch (IOException ioe) {
        Syslog.warning("IO error in SerialIO.serialEvent() " + ioe.toString());
      } catch (Exception e) {
        Syslog.warning("Unknown error in SerialIO.serialEvent() " + e.toString());
      }
      break;
    }
  }
}
