package be.brivenia.javapos.POSPrinter.simulator;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import gnu.io.CommPort;
import gnu.io.SerialPort;

/**
* ESC POS chequedrukker simulator.
*/
public class ChequedrukkerSimulator extends Simulator {
  private Chequedrukker chequedrukker  = null;
  private SerialPort serialPort       = null;
  private boolean showCommands        = false;

  public ChequedrukkerSimulator() {
    super();
    // de chequedrukker aanmaken.
    chequedrukker = new Chequedrukker(this);
    // The window is named after this simulator class.
    chequedrukker.setName(getClass().getName());
    // de SerialPort instantieren
    serialPort = new SimulatorSerialPort(this);
  } // constructor

  /** Kijkt wat er alles aan commando-bytes of tekst in commandBuffer staat en
   * vertaalt dit in een commando met parameters of tekst. Als showCommands aanstaat
   * wordt deze tekst afgebeeld op de chequedrukker. Alleen vertaalde commando's worden
   * getoond! Commando-bytes die niet worden herkend, worden overgeslagen (en niet getoond).
   * Tekst wordt altijd getoond.
   * Afhankelijk van het commando wordt ook gereageerd via de chequedrukker.
   * @return Nu nog een lege array. Daar komen antwoorden van de printer.
   **/
  protected byte[] processCommand() {
    Syslog.debug("begin processCommand");
    StringBuffer reply  = new StringBuffer();
    StringBuffer data   = new StringBuffer();
    // The whole buffer is consumed on each call. Collected text is shown in one append at the end.
    while (commandBuffer.size() > 0) {
      Syslog.debug("commandBuffer: " + JavaposUtil.byteArray2HexString(commandBuffer.getBytes()));
      switch (commandBuffer.get(0)) {
        case SerialCommand.ESC:
          String command = "";
          if (commandBuffer.size() > 1) {
            switch (commandBuffer.get(1)) {
              case '!': // font
                // Without the parameter byte, the two command bytes are dropped and nothing is
                // shown.
                if (commandBuffer.size() > 2 ) {
                  command = "Font";
                  byte font = commandBuffer.get(2);
                  // Bit 0x01 picks 7X5 over 7X7, 0x10 adds double height and 0x20 adds double
                  // width. For example, 0x31 gives "Font 7X5 Dhigh Dwide".
                  if ((font & 0x01) == 0x01) {
                    command += " 7X5";
                  } else {
                    command += " 7X7";
                  }
                  if ((font & 0x10) == 0x10) {
                    command += " Dhigh";
                  }
                  if ((font & 0x20) == 0x20) {
                    command += " Dwide";
                  }
                  commandBuffer.skip(3);
                } else {
                  commandBuffer.skip(2);
                }
                break;
              case '@': // init
                command = "Init";
                // Init switches sensor status reporting off.
                chequedrukker.setReportStatus(false);
                commandBuffer.skip(2);
                break;
              case 'D':  // set horizontal tab
                command = "Set tabs";
                int i = 2;
                // Tab stops are read until a 0x00 byte or the end of the buffer. For example, ESC
                // D 8 16 0 gives "Set tabs 8 16".
                while (commandBuffer.size() > i && commandBuffer.get(i) != 0x00) {
                  command += " " + Byte.toString(commandBuffer.get(i++));
                }
                // the 0x00 that ends the list goes too
                commandBuffer.skip(i + 1);
                break;
              case 'J': // print and feed
                if (commandBuffer.size() > 2 ) {
                  // Byte.toString is signed, so a feed of 200 is shown as -56.
                  command = "Feed " + Byte.toString(commandBuffer.get(2));
                  commandBuffer.skip(3);
                } else {
                  commandBuffer.skip(2);
                }
                break;
              case 'K': // reverse 1/180 feed
                if (commandBuffer.size() > 2 ) {
                  command = "ReverseFeed " + Byte.toString(commandBuffer.get(2));
                  commandBuffer.skip(3);
                } else {
                  commandBuffer.skip(2);
                }
                break;
              case 'R': // select international character set
                if (commandBuffer.size() > 2 ) {
                  command = "Set int charset " + Byte.toString(commandBuffer.get(2));
                  commandBuffer.skip(3);
                } else {
                  commandBuffer.skip(2);
                }
                break;
              case 'q':
                command = "Open klauwen";
                commandBuffer.skip(2);
                break;
              case 'v':
                command = "transmit sensor status";
                chequedrukker.reportSensorStatus();
                commandBuffer.skip(2);
                break;
              default:
                commandBuffer.skip(2);
                break;
            }
          } else {
            // a lone ESC at the end goes, like the command bytes without their parameter above
            commandBuffer.skip(1);
          }
          // Unrecognised ESC commands leave command empty and are never shown. Recognised ones
          // appear only when ShowCommands is set.
          if (command.length() > 0 && showCommands) {
            data.append("[" + command + "]\n");
          }
          break;
        case 9: // TAB
          data.append("[TAB]");
          commandBuffer.skip(1);
          break;
        case SerialCommand.LF:
          data.append("[LF]\n");
          commandBuffer.skip(1);
          break;
        case 29: // GS: sensoren aan- of afzetten
          if (commandBuffer.size() > 2 ) {
            // A GS not followed by 'a' drops only the GS byte, so its remaining bytes are handled
            // as text or commands.
            if (commandBuffer.get(1) == 'a') {
              byte status = commandBuffer.get(2);
              // Bit 0x20 turns reporting on, which at once sends a four-byte status if the printer
              // is on.
              if ((status & 0x20) == 0x20) {
                data.append("[Sensors ON]\n");
                chequedrukker.setReportStatus(true);
              } else {
                data.append("[Sensors OFF]\n");
                chequedrukker.setReportStatus(false);
              }
              commandBuffer.skip(3);
            } else {
              commandBuffer.skip(1);
            }
          } else {
            commandBuffer.skip(1);
          }
          break;
        default:
          data.append((char)commandBuffer.get(0));
          commandBuffer.skip(1);
          break;
      }
    }
    chequedrukker.addData(data.toString());
    Syslog.debug("einde processCommand");
    return JavaposUtil.string2ByteArray(reply.toString());
  } // processCommand

  public void dofinalize() {
    // chequedrukker afsluiten.
    chequedrukker.dispose();
    chequedrukker = null;
  } //dofinalize

  public CommPort getCommPort() {
    return serialPort;
  } // getCommPort

  protected void verwerkSimulatorEntry() {
    // Missing coordinates place the window at 0,0.
    int xCoord = 0;
    int yCoord = 0;
    if (simulatorEntry.hasProperty("XCoord")) {
      xCoord = simulatorEntry.getIntProperty("XCoord");
    }
    if (simulatorEntry.hasProperty("YCoord")) {
      yCoord = simulatorEntry.getIntProperty("YCoord");
    }
    // Only the presence of ShowCommands counts; its value is not read.
    if (simulatorEntry.hasProperty("ShowCommands")) {
      showCommands = true;
    }
    chequedrukker.setLocation(xCoord, yCoord);

  }

} // ChequedrukkerSimulator
