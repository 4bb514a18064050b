/*
 * Drives a serial scanner link in two modes, switched by fireDataAvailableEnabled. Normally
 * serialEvent reads each DATA_AVAILABLE burst and hands it to the inherited serialIOListeners,
 * while parity errors go to the single ScannerPEListener. A sendRecv call writes a request, stores
 * the header and trailer to look for, diverts incoming bytes to receiveInput and blocks in
 * wait(timeout). receiveInput collects the bytes in readBuffer and, when JavaposUtil.checkBuffer
 * returns a match, interrupts the waiting thread, whose InterruptedException handler returns the
 * matched bytes. Both sides synchronize on this object, and wait releases the monitor so
 * serialEvent can run in the meantime.
 */
package be.brivenia.javapos.scanner;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialIO;
import be.brivenia.javapos.Syslog;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class ScannerSerialIO extends SerialIO
  implements SerialPortEventListener {

    /**
     * Caps both the per-event read and readBuffer, so the response collected during one sendRecv
     * must fit in MAXREAD bytes or the arraycopy in receiveInput throws.
     */
    public static final int MAXREAD = 8000;

    /**
     * Thread blocked in sendRecv, set only for the length of one exchange; receiveInput interrupts
     * it to end the wait.
     */
    protected Thread readThread = null;
    protected byte[] readBuffer = null;

    /**
     * A non-null header or trailer marks an exchange as pending, and sendRecv refuses a new one
     * until both are null again.
     */
    private byte[] headerSequence = null;
    private byte[] trailerSequence = null;

    /**
     * Count of valid bytes at the front of readBuffer, reset to 0 by each sendRecv.
     */
    int len = 0;

    /**
     * True routes incoming data to the listeners and false routes it to receiveInput; sendRecv
     * clears it, and a match or a timeout sets it back.
     */
    private boolean fireDataAvailableEnabled = true;

    /**
     * Has a single slot, so at most one parity error listener can be registered.
     */
    protected ScannerPEListener[] scannerPEListeners = new ScannerPEListener[1];

  // constructor
    public ScannerSerialIO (JposEntry jposEntry)
      throws JposException {

        // serialPort is inherited and is used on the next line, so the superclass setup has to run
        // first.
        super(jposEntry);

        // enable parity error handling
        serialPort.notifyOnParityError(true);

        Syslog.debug ("Constructor");


        //--- Prepare read buffer
        readBuffer = new byte[MAXREAD];

    }


  @Override
    public void close() {

        Syslog.debug ("Begin");
        super.close();

        // Clearing readThread means a later match no longer interrupts a thread from before the
        // close.
        readThread = null;
    }

    public void addEventListener(ScannerPEListener scannerPEListener)
      throws JposException {

        synchronized (scannerPEListeners) {
            // A second registration is rejected with JPOS_E_ILLEGAL rather than replacing the
            // first listener.
            if (scannerPEListeners[0] != null)
              throw new JposException (JposConst.JPOS_E_ILLEGAL,
                "ScannerSerialIO: more than one parity error listener" +
                  " for port " + serialPort.getName() + " added.");

            scannerPEListeners[0] = scannerPEListener;
        }
    }

    /**
     * Each non-null listener gets the whole buffer, and aantal is only logged, so the buffer must
     * already be trimmed to its length, as serialEvent does.
     */
    private void fireInputAvailable (byte[] buffer, int aantal) {

        Syslog.debug ("aantal: " + aantal);
        synchronized (serialIOListeners) {
            for (int i = 0; i < serialIOListeners.length; i++) {
                if (serialIOListeners[i] != null) {
                    serialIOListeners[i].inputAvailable(buffer);
                }
            }
        }
    }

    private void fireParityErrorReceived () {

        synchronized (scannerPEListeners) {
            for (int i = 0; i < scannerPEListeners.length; i++) {
                if (scannerPEListeners[i] != null) {
                    scannerPEListeners[i].parityErrorReceived();
                }
            }
        }
    }

    /**
     * Runs only while an exchange is pending. Each new chunk is appended at len; if the total
     * would pass MAXREAD, arraycopy throws and the generic catch in serialEvent logs it. With
     * header and trailer both null, no match is tried, so the waiting sendRecv ends only by
     * timeout.
     */
    private synchronized void receiveInput (byte[] buffer, int aantal) {

        Syslog.debug ("aantal: " + aantal + "  buffer: " +
          JavaposUtil.byteArray2ByteString(buffer));

        boolean interruptThread = false;
        // Append buffer with input read
        // maar wel enkel met #aantal karakters

        Syslog.debug ("receiveBuffer voor: " + JavaposUtil.byteArray2ByteString(readBuffer));
        System.arraycopy (buffer, 0,readBuffer,len,aantal);
        len += aantal;
        Syslog.debug ("readBuffer: " + JavaposUtil.byteArray2ByteString(readBuffer));

        // Check if expected header and trailer sequence have been read
        if ((headerSequence != null) || (trailerSequence != null)) {
            byte [] matchedBuffer =
              JavaposUtil.checkBuffer(readBuffer, headerSequence, trailerSequence);

            if (matchedBuffer != null) {
                // Header and trailer were found
                // Discard readbuffer and replace by matchedBuffer
                Syslog.debug ("buffer matched");

                // Example: if 20 bytes were collected and checkBuffer returns 12, those 12 move to
                // the front and len becomes 12; the bytes beyond len stay in the buffer but are
                // not returned.
                System.arraycopy (matchedBuffer, 0, readBuffer, 0, matchedBuffer.length);
                len = matchedBuffer.length;

                interruptThread = true;
            }
        }

        if (interruptThread) {
            if (readThread != null) {
                Syslog.debug ("interrupt readThread");

                // Interrupt the readthread, so the sendrecv can return
                readThread.interrupt();
            }

            // Data that arrives after the match, before sendRecv resumes, goes to the listeners
            // again.
            fireDataAvailableEnabled = true;
        }

    }

    /**
     * Returns the matched response, returns null when an exchange is already pending, or throws
     * JPOS_E_TIMEOUT. A timeout of 0 makes wait block until an interrupt comes.
     */
    public synchronized byte[] sendRecv( byte[] txBytes,
                          byte[] header,
                          byte[] trailer,
                          int timeout) throws JposException
    {

        // If header or trailer not null, the previous not yet finished
        if ((headerSequence != null) || (trailerSequence != null)) {

            return null;
        }

        // Set after the pending check: a null return leaves the routing to the pending exchange.
        fireDataAvailableEnabled = false;

        readThread = Thread.currentThread();

        headerSequence = header;
        trailerSequence = trailer;

        // Clear readBuffer
        for (int i = 0; i < MAXREAD; i++) {
            readBuffer[i] = 0;
        }

        // Clearing the buffer and len before the write keeps bytes from an earlier exchange from
        // being matched.
        len = 0;

        synchronized (this) {

            // send request
            try {
                Syslog.debug ("write: " + JavaposUtil.byteArray2ByteString(txBytes));
                outputStream.write(txBytes);
            }
            catch(IOException e){
                // A failed write is only logged; the call still waits and normally ends in a
                // timeout.
                Syslog.warning ("IOException sendRecv outputStream.write (bytes) "
                  + e.toString());
            }
            try {
                wait(timeout); // Interrupt from serialEvent when ready
                                // If timeout and no reply, throw exception

                headerSequence = null;
                // Any normal return from wait, whether by timeout or by a notify, lands here and
                // is reported as a timeout; the state is reset so the next sendRecv can start.
                trailerSequence = null;
                readThread = null;

                fireDataAvailableEnabled = true;

                Syslog.debug ("timeout occured");

                throw new JposException(JposConst.JPOS_E_TIMEOUT,
                  "no response received within " + timeout + "msec");


            } catch (InterruptedException e) {
                // if interrupted, copy buffer to respBytes array to be returned
                headerSequence = null;
                trailerSequence = null;
                readThread = null;

                // Only the first len bytes are returned; receiveInput has already restored
                // fireDataAvailableEnabled.
                byte[] respBytes = new byte[len];
                System.arraycopy(readBuffer,0,respBytes,0,len);

                Syslog.debug ("received: " + JavaposUtil.byteArray2ByteString(respBytes));

                return respBytes;
            }

        } // End synchronized
    }

    /**
     * Being synchronized, this can run only while sendRecv is inside wait or not running at all.
     */
    public synchronized void serialEvent(SerialPortEvent evt) {

        Syslog.debug ("type: " + evt.getEventType() +
          "  old: " + evt.getOldValue() +
          "  new: " + evt.getNewValue());

        switch (evt.getEventType()) {

          case SerialPortEvent.DATA_AVAILABLE:
            int lengte = 0;
            byte tempBuffer[] = new byte[MAXREAD];

            try {
                // While data in inputstream
                while (lengte < MAXREAD && inputStream.available() > 0) {
                    // Reads until available() reports 0, filling at most MAXREAD bytes; the rest
                    // waits for the next event.
                    lengte += inputStream.read(tempBuffer, lengte, (MAXREAD - lengte));
                }
                Syslog.debug ("lengte: " + lengte);
                Syslog.debug ("read: " + JavaposUtil.byteArray2ByteString(tempBuffer));

                // Both listener paths receive this copy, trimmed to lengte.
                byte[] buffer = new byte[lengte];
                System.arraycopy(tempBuffer, 0, buffer, 0, lengte);

                // Outside a sendRecv the data goes to the listeners
                if (fireDataAvailableEnabled) {
                    fireInputAvailable (buffer, lengte);
                }
                else {
                    receiveInput(buffer, lengte);
                }

            }
            catch(IOException ioe){
                Syslog.warning ("IO error in SerialIO.serialEvent() "
                  + ioe.toString());
            }
            catch (Exception e) {
                Syslog.warning ("Unknown error in SerialIO.serialEvent() "
                  + e.toString());
            }
            break;


          case SerialPortEvent.PE:
            // PE events, enabled in the constructor, go to the registered listener, if there is
            // one.
            fireParityErrorReceived();
            break;

          default:
            break;
        }
    }
}
