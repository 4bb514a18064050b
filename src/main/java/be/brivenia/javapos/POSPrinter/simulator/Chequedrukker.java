package be.brivenia.javapos.POSPrinter.simulator;

import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* Deze klasse simuleert een chequedrukker.
*/
public class Chequedrukker extends Frame implements ItemListener, ActionListener {
  private Checkbox cbOnOff     = new Checkbox ("ON");
  private Checkbox cbOnline    = new Checkbox ("Online");
  private Checkbox cbTOFSensor = new Checkbox ("TOF");
  private Checkbox cbBOFSensor = new Checkbox ("BOF");
  private Button buttClear     = new Button("Clear");
  private TextArea dataArea     = new TextArea ("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
  private boolean reportStat    = false;
  private Simulator simulator = null;

  public Chequedrukker(Simulator simulator) {
    super();
    Syslog.debug("constructor Chequedrukker");
    this.simulator = simulator;
    init();
  }

  /**
  * initialisatie van de objecten binnen de klasse.
  */
  private void init() {
    Syslog.debug("Chequedrukker init()");
    setEnabled(true);
    setVisible(true);
    setTitle("Chequedrukker");
    setName("Chequedrukker");
    setSize(300, 400);
    setResizable(false);
    // With no layout manager, the setBounds calls below are absolute positions inside the fixed
    // 300x400 window.
    setLayout(null);
    initSimulator();
  }

  /**
  * initialisatie van de chequedrukker-simulator.
  */
  private void initSimulator() {
    Syslog.debug("Chequedrukker initSimulator()");
    add(cbOnOff);
    cbOnOff.setBounds(20, 30, 80, 25);

    cbOnOff.addItemListener(this);
    // setState does not fire an ItemEvent, so these initial states send no status.
    cbOnOff.setState(true);
    add(cbOnline);
    cbOnline.setBounds(150, 30, 80, 25);
    cbOnline.addItemListener(this);
    cbOnline.setState(true);
    add(cbTOFSensor);
    cbTOFSensor.setBounds(20, 60, 80, 25);
    cbTOFSensor.addItemListener(this);
    add(cbBOFSensor);
    cbBOFSensor.setBounds(150, 60, 80, 25);
    cbBOFSensor.addItemListener(this);
    add(buttClear);
    buttClear.setBounds(240, 60, 50, 25);
    buttClear.addActionListener(this);
    add(dataArea);
    dataArea.setBounds(10, 90, 280, 300);
    dataArea.setEditable(false);
    show();
    Syslog.debug("Chequedrukker initSimulator() einde");
  } // initSimulator

  /**Test methode.
   * @param argv nvt.
   */
  public static void main(String[] argv) {
    // With a null simulator only the window can be tried, since nothing here turns reporting on.
    Chequedrukker chequedrukker = new Chequedrukker(null);
    chequedrukker.setLocation(200, 100);
  }

  /** stelt de status van de aangeklikte checkbox in.
   * @param e De ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource().equals(cbOnOff)) {
      // Powering off also stops reporting, so switching back on stays silent until
      // setReportStatus(true) is called again.
      if (!cbOnOff.getState()) {
        reportStat    = false;
      }
    }
    if (reportStat) {
      reportStatus();
    }
  }

  /** Zet  reportStatus op true of false.
   * @param reportStat Als reportStatus waar is, meldt de chequedrukker ook de status van de sensoren
   */
  public void setReportStatus(boolean reportStat) {
    this.reportStat = reportStat;
    if (reportStat) {
      reportStatus();
    }
  }

  /** rapporteert de status van de chequedrukker naar de applicatie op de POS.
   */
  private void reportStatus() {
    // Nothing is sent while the ON checkbox is cleared.
    if (cbOnOff.getState()) {
      // Status bits are set when a checkbox is cleared: offline gives 8, a cleared TOF gives 64
      // and a cleared BOF gives 32. Both sensors cleared yields 96.
      byte powerStatus  = (byte) (cbOnline.getState() ? 0 : 8);
      byte sensorStatus = (byte) ((cbTOFSensor.getState() ? 0 : 64) | (cbBOFSensor.getState() ? 0 : 32));
      Syslog.debug("PowerStatus: " + powerStatus);
      Syslog.debug("SensorStatus: " + sensorStatus);
      // The status message is always four bytes, and the second and fourth bytes are always zero.
      simulator.sendData( new byte[] { powerStatus, (byte) 0, sensorStatus, (byte) 0});      // message length = 4
    }
  }

  /** rapporteert de status van de sensoren naar de applicatie op de POS.
   */
  public void reportSensorStatus() {
    if (cbOnOff.getState()) {
      // This uses the same inverted logic as the full status, but on the low bits: a cleared TOF
      // gives 2, a cleared BOF gives 1, and both cleared give 3.
      byte sensorStatus = (byte) ((cbTOFSensor.getState() ? 0 : 2) | (cbBOFSensor.getState() ? 0 : 1));
      Syslog.debug("SensorStatus: " + sensorStatus);
      simulator.sendData(new byte[] {sensorStatus});        // message length = 1
    }
  }
  /** Voegt data to aan dataArea.
   * @param data de toe te voegen data.
   */
  public void addData(String data) {
    dataArea.append(data);
  }

  /** Verwijdert alle tot nu toe verkregen data uit het scherm.
   */
  public void actionPerformed(ActionEvent e) {
    dataArea.setText("");
  }

}
