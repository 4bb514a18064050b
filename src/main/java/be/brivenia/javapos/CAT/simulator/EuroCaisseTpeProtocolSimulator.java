/*
 * Wraps the parent protocol around a simulated serial IO and injects faults into its steps. The
 * overridden zendEnq, zendAck, sendData and zendEot each check count fields that the
 * EuroCaisseTpeProtocolFrame sets. While a count is positive, the step sends junk, a NACK or an
 * ENQ instead, sends nothing, truncates the data or alters its CRC. It then decrements the count
 * and passes the new value to the frame's setter. dataVerstuurd, set by sendData only after a
 * normal send, decides whether zendEot acts. lastBuffer holds the data that zendEot can resend.
 */
package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.CAT.service.EuroCaisseTpeProtocol;
import be.brivenia.javapos.CAT.service.ThalesTpeResponse;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;

public class EuroCaisseTpeProtocolSimulator extends EuroCaisseTpeProtocol
{
   /**
    * Each count is how many more times its fault is injected; the method that uses it decrements
    * it once per firing, so a count of 2 fires on the next two calls.
    */
   private int badCRC5Count = 0;
   private int resendCount = 0;
   private int to5Count = 0;
   private int rom5Count = 0;
   private int to4Count = 0;
   private int rom4Count = 0;
   private int enq4Count = 0;
   private int rom3Count = 0;
   private int enq5Count = 0;
   /**
    * Every fault branch checks that frame is non-null, so counts have no effect until
    * creeerSimulatorFrame runs or after close clears it.
    */
   private EuroCaisseTpeProtocolFrame frame = null;
   private ThalesTpeCATSimulator simulator = null;
   private int nack1Count = 0;
   private int enq1Count = 0;
   private int to1Count = 0;
   private int nack2Count = 0;
   private int enq2Count = 0;
   private int to2Count = 0;
   private int maxLengteCount = 0;
   /**
    * Number of leading bytes sendData passes on while maxLengteCount is positive; zero turns
    * truncation off even when maxLengteCount is set.
    */
   private int maxLengte = 0;
   private int badCRC4Count = 0;
   /**
    * The last buffer sendData received other than resendBuffer, so it always holds data as the
    * caller built it, never a CRC-altered copy.
    */
   private byte[] lastBuffer = null;
   /** The copy that zendEot resends; sendData keeps it out of lastBuffer. */
   private byte[] resendBuffer = null;
   /**
    * True only after sendData passed a buffer unchanged to the parent; any sendData fault branch
    * or a step-3 junk ENQ leaves it false, and zendEot then sends nothing.
    */
   private boolean dataVerstuurd = false;

   public EuroCaisseTpeProtocolSimulator(SimulatorSerialPort serialPort) throws
         JposException, IOException
{
   // The parent's serial IO forwards every sent buffer to the simulator attached to the port
   // instead of real hardware.
   super(new ThalesTpeCATSerialIOSimulator(serialPort));
}

  private void zendRom()
  {
    // Sends the single byte WACK (0x13) in place of the expected protocol byte.
    serialIO.send(new byte[]{SerialCommand.WACK});
  }

  /**
   * Several armed step-5 faults can fire in one call, in the order ENQ, junk, timeout (nothing
   * sent), resend; a real EOT goes out only when none is armed, and badCRC5Count on its own
   * triggers nothing because it only alters a resend.
   */
  protected void zendEot()
  {
     if (dataVerstuurd)
     {
        if (frame != null &&
           (rom5Count > 0 || to5Count > 0 || enq5Count > 0 || resendCount > 0))
           {
              if (enq5Count > 0)
              {
                 Syslog.debug("zendEot: enq");
                 try { super.zendEnq(); } catch ( JposException e ) {}
                 frame.setEnq5Count(--enq5Count);
              }
              if ( rom5Count > 0 )
              {
                 Syslog.debug("zendEot: rommel");
                 zendRom();
                 frame.setRom5Count(--rom5Count);
              }
              if ( to5Count > 0 )
              {
                 Syslog.debug("zendEot: timeout");
                 frame.setTo5Count(--to5Count);
              }
              if ( resendCount > 0 )
              {
                 byte[] buffer = null;
                 boolean noSTX = false;
                 String debugStr = "zendEot: resend data";

                 // Copying keeps the CRC change below out of lastBuffer, so a later resend starts
                 // again from the unaltered data.
                 buffer = new byte[lastBuffer.length];
                 System.arraycopy(lastBuffer, 0, buffer, 0, lastBuffer.length);
                 if (badCRC5Count > 0)
                 {
                    // The last byte is the CRC that send appends, so lowering it by one breaks the
                    // checksum, e.g. 0x41 becomes 0x40; Java byte arithmetic turns -128 into 127.
                    buffer[buffer.length-1]--;
                    frame.setBadCRC5Count(--badCRC5Count);
                    debugStr += " BAD_CRC";
                 }
                 frame.setResendCount(--resendCount);
                 // Because sendData skips storing resendBuffer, the altered copy never replaces
                 // lastBuffer.
                 resendBuffer = buffer;
                 Syslog.debug(debugStr);
                 try
                 {
                   if (noSTX)
                     sendData(buffer);
                   else
                     tryResendData(buffer);
                 }
                 catch (JposException e)
                 {
                    Syslog.debug("zendEot: received JposException -> " + e.toString());
                 }
              }
           }
        else
        {
           Syslog.debug(" zendEot: eot ");
           super.zendEot();
        }
     }
     else
     {
        Syslog.debug(" zendEot: niets doen");
     }
  }

  protected void zendEnq() throws JposException
  {
      // An armed step-3 fault sends junk instead of ENQ, drops the ack wait and data flag, and
      // fails the call with JPOS_E_FAILURE.
      if (frame != null && rom3Count > 0)
      {
         Syslog.debug("zendEnq: rommel");
         zendRom();
         ackNeeded = false;
         frame.setRom3Count(--rom3Count);
         dataVerstuurd = false;

         throw new JposException(JposConst.JPOS_E_FAILURE, "ik heb geen enq gestuurd!");
      }
      else
      {
         Syslog.debug(" zendEnq: enq ");
         super.zendEnq();
      }
  }

  protected void zendAck()
  {
     if (gegevensOntvangen)
     {
        if (frame != null &&
           (nack2Count > 0 || enq2Count > 0 || to2Count > 0))
        {
           if ( nack2Count > 0 )
           {
              Syslog.debug("zendAck: nack");
              zendNack();
              frame.setNack2Count(--nack2Count);
           }
           if ( enq2Count > 0 )
           {
              Syslog.debug("zendAck: enq");
              try { super.zendEnq(); } catch (JposException e) {}
              frame.setEnq2Count(--enq2Count);
           }
           if ( to2Count > 0 )
           {
              Syslog.debug("zendAck: timeout");
              frame.setTo2Count(--to2Count);
           }
           readBuffer = null;
           gegevensOntvangen = false;
           simulator.setNegeerOntvangenBuffer(true);
        }
        else
        {
           Syslog.debug(" zendAck: ack ");
           super.zendAck();
           simulator.setNegeerOntvangenBuffer(false);
        }
     }
     else
     {
        if (frame != null &&
           (nack1Count > 0 || enq1Count > 0 || to1Count > 0))
        {
           if ( nack1Count > 0 )
           {
              Syslog.debug("zendAck: nack");
              slave = false;
              zendNack();
              frame.setNack1Count(--nack1Count);
           }
           if ( enq1Count > 0 )
           {
              Syslog.debug("zendAck: enq");
              slave = false;
              try { super.zendEnq(); } catch (JposException e) {}
              frame.setEnq1Count(--enq1Count);
           }
           if ( to1Count > 0 )
           {
              Syslog.debug("zendAck: timeout");
              slave = false;
              frame.setTo1Count(--to1Count);
           }
           readBuffer = null;
           dataTimeoutThread.cancel();
        }
        else
        {
           Syslog.debug(" zendAck: ack ");
           super.zendAck();
        }
     }
  }

  /**
   * Builds the frame STX, payload, ETX, CRC, with berekenCRC computed over payload plus ETX only;
   * a 3-byte payload gives 6 bytes: STX at 0, payload at 1 to 3, ETX at 4, CRC at 5.
   */
  public void send( ThalesTpeResponse msg ) throws JposException
  {
     byte[] data = msg.getRespons();
     byte[] data2 = new byte[data.length + 1];

     System.arraycopy(data, 0, data2, 0, data.length);
     data2[data.length] = SerialCommand.ETX;
     byte[] senddata = new byte[ data2.length + 2];
     byte[] CRC = new byte[1];
     berekenCRC(data2, CRC);
     senddata[0] = SerialCommand.STX;
     System.arraycopy(data2, 0, senddata, 1, data2.length);
     senddata[data2.length + 1] = CRC[0];

     try
     {
       // A failure is rethrown only when the data actually went out; when a sendData fault kept it
       // back, the exception is logged and dropped.
       send(senddata);
     }
     catch (JposException e)
     {
        if (dataVerstuurd)
          throw e;
        else
        {
           Syslog.debug("JposException ("+e.toString()+") ontvangen: niets doen");
        }
     }
  }

   /**
    * Synchronized on this, the same monitor that sendData and tryResendData hold.
    */
   public synchronized byte[] read(int timeout) throws JposException
   {
      return super.read(timeout);
   }

  /**
   * Only the first armed fault applies per call, checked in the order truncation, bad CRC,
   * timeout, junk, ENQ; a timeout sends nothing and also clears master and ackNeeded.
   */
  protected synchronized void sendData(byte[] data)
  {
    if (data != resendBuffer)
      lastBuffer = data;
    // Cleared up front so every fault branch leaves it false; only the unaltered send at the end
    // sets it again.
    dataVerstuurd = false;
    if (frame != null && maxLengte >0 && maxLengteCount > 0)
    {
       Syslog.debug(" sendData: only " + maxLengte + " bytes send");
       byte[] buffer = new byte[maxLengte];

       // With maxLengte 3 and a 10-byte frame, only STX and the first two payload bytes are sent.
       System.arraycopy(data, 0, buffer, 0, maxLengte);
       frame.setMaxLengteCount(--maxLengteCount);
       super.sendData(buffer);
    }
    else if (frame != null && badCRC4Count > 0)
    {
       Syslog.debug(" sendData: bad CRC ");
       byte[] buffer = new byte[data.length];

       System.arraycopy(data, 0, buffer, 0, data.length);
       buffer[data.length-1]--;
       frame.setBadCRC4Count(--badCRC4Count);
       super.sendData(buffer);
    }
    else if (frame != null && to4Count > 0)
    {
       Syslog.debug(" sendData: timeout ");
       master = false;
       ackNeeded = false;
       frame.setTo4Count(--to4Count);
    }
    else if (frame != null && rom4Count > 0)
    {
       Syslog.debug(" sendData: rommel ");
       frame.setRom4Count(--rom4Count);
       zendRom();
    }
    else if (frame != null && enq4Count > 0)
    {
       Syslog.debug(" sendData: enq ");
       frame.setEnq4Count(--enq4Count);
       try { super.zendEnq(); } catch (JposException e) {}
    }
    else
    {
      super.sendData(data);
      dataVerstuurd = true;
    }
  }

  /**
   * Resends the buffer and waits up to ackTimeOut ms on this monitor. An interrupt means a reply
   * arrived; any other wake-up counts as a timeout, sends EOT and throws JPOS_E_TIMEOUT.
   */
  private synchronized void tryResendData( byte[] txBytes ) throws JposException
  {
    ackNeeded = true;
    sendData( txBytes );
    try
    {
      Syslog.debug("voor wait");
      this.wait( ackTimeOut );
      Syslog.error( "tryResendData: buffer niet geacked binnen " + ackTimeOut + "msec " );
      // zendEot may resend again while resendCount is positive, so several resends run as a chain
      // of nested calls; it sends nothing once a sendData fault has cleared dataVerstuurd.
      zendEot();
      Syslog.debug("tryResendData: Time out");
      throw new JposException(JposConst.JPOS_E_TIMEOUT, "bij send data");
    }
    catch (InterruptedException e)
    {
       Syslog.debug("tryResendData: readbuffer: " + readBuffer );
       Syslog.debug("tryResendData: received: " + JavaposUtil.byte2HexString(readBuffer[0]) );
       // ACK clears ackNeeded; any other byte is logged. EOT follows in both cases.
       switch (readBuffer[0])
       {
          case SerialCommand.ACK : ackNeeded = false;
                     zendEot();
                     break;
          default: Syslog.error("tryResendData: buffer werd niet geAcked -> received "
                                + JavaposUtil.byte2HexString(readBuffer[0]));
                   zendEot();
       }
       // Cleared so the same reply byte is not read again by a later wait.
       readBuffer = null;
    }
  }

  public void creeerSimulatorFrame()
  {
    // The frame receives this instance, and its counts reach the protocol through the setters
    // below.
    frame = new EuroCaisseTpeProtocolFrame(this);
  }

  public void setMaxLengte( int maxLengte )
  {
    this.maxLengte = maxLengte;
  }

  public void setNack1Count( int nack1Count )
  {
    this.nack1Count = nack1Count;
  }

  public void setEnq1Count( int enq1Count )
  {
    this.enq1Count = enq1Count;
  }

  public void setTo1Count( int to1Count )
  {
    this.to1Count = to1Count;
  }

  public void setNack2Count( int nack2Count )
  {
    this.nack2Count = nack2Count;
  }

  public void setEnq2Count( int enq2Count )
  {
    this.enq2Count = enq2Count;
  }

  public void setTo2Count( int to2Count )
  {
    this.to2Count = to2Count;
  }

  public void setBadCRC4Count( int badCRC4Count )
  {
    this.badCRC4Count = badCRC4Count;
  }

  /**
   * The frame is disposed and dropped first, so no count can act while the parent closes.
   */
  public void close()
  {
     if (frame != null)
     {
        frame.dispose();
        frame = null;
     }
     super.close();
  }
  public void setSimulator( ThalesTpeCATSimulator simulator )
  {
    this.simulator = simulator;
  }
  protected void setMaxLengteCount( int maxLengteCount )
  {
    this.maxLengteCount = maxLengteCount;
  }
  protected void setEnq5Count( int enq5Count )
  {
    this.enq5Count = enq5Count;
  }
  protected void setRom3Count( int rom3Count )
  {
    this.rom3Count = rom3Count;
  }
  protected void setEnq4Count( int enq4Count )
  {
    this.enq4Count = enq4Count;
  }
  protected void setRom4Count( int rom4Count )
  {
    this.rom4Count = rom4Count;
  }
  protected void setTo4Count( int to4Count )
  {
    this.to4Count = to4Count;
  }
  protected void setRom5Count( int rom5Count )
  {
    this.rom5Count = rom5Count;
  }
  protected void setTo5Count( int to5Count )
  {
    this.to5Count = to5Count;
  }
  protected void setResendCount( int resendCount )
  {
    this.resendCount = resendCount;
  }
  protected void setBadCRC5Count( int badCRC5Count )
  {
    this.badCRC5Count = badCRC5Count;
  }
}
