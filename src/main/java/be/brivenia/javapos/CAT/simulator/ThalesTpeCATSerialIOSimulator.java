package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialIO;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import gnu.io.SerialPortEvent;

import java.io.IOException;

/**
 * Title:        JavaPOS ThalesTpeCAT serial-IO Simulator
 * Description:  Simuleert de communicatie met de Thalestpe
 */

public class ThalesTpeCATSerialIOSimulator extends SerialIO
{
   public ThalesTpeCATSerialIOSimulator(SimulatorSerialPort serialPort) throws IOException
   {
      super(serialPort);
   }

   /**
    * Serial events are ignored, since no real port delivers data.
    */
   public void serialEvent(SerialPortEvent arg)
   {
   }

   /**
    * Bytes go straight to the simulator; serialPort must be a SimulatorSerialPort, which is the
    * only type the constructor takes.
    */
   public synchronized void send( byte[] buffer )
   {
      Syslog.debug("buffer: " + JavaposUtil.byteArray2HexString(buffer));
      Simulator simulator = ((SimulatorSerialPort)serialPort).simulator();
      simulator.sendData( buffer );
   }

   /**
    * The protocol's single bytes (the timeout NAK) go to the simulator's other side too.
    */
   public synchronized void send( byte b )
   {
      send( new byte[] { b } );
   }
}
