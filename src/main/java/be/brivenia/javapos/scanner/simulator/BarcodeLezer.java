package be.brivenia.javapos.scanner.simulator;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;

import java.awt.Button;
import java.awt.TextField;

/**
 * simulator voor barcodes.
 * 
 */
public class BarcodeLezer extends java.awt.Frame
		implements BarcodeSimulatorInput {

	private Button scan = null;

	private TextField barcode = null;

	private boolean enabled = true;

	private Simulator simulator = null;

	/**
	 * Constructor.
	 * 
	 * @param simulator
	 *            simulator waarmee het frame in contact staat
	 */
	public BarcodeLezer(Simulator simulator) {
		Syslog.debug("constructor BarcodeLezer");
		this.simulator = simulator;
		init();
	}

	private void init() {
		Syslog.debug("BarcodeLezer init()");
		setEnabled(true);
		setVisible(true);
		setTitle("BarcodeLezer");
		setName("BarcodeLezer");
		setSize(250, 70);
		setResizable(false);
		setLayout(null);
		initSimulator();
	}

	/* "design en implementatie" van de GUI */
	private void initSimulator() {
		Syslog.debug("BarcodeLezer initSimulator()");

		scan = new Button("SCAN");
		scan.setEnabled(enabled);
		add(scan);
		scan.setBounds(185, 30, 50, 25);

		barcode = new TextField("");
		add(barcode);
		barcode.setBounds(15, 30, 160, 25);
		barcode.setEnabled(enabled);

		scan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				verwerkBarcode();
			}
		});
		
		// Pressing Enter in the text field takes the same path as the SCAN button.
		barcode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				verwerkBarcode();
			}
		});
		
		show();
		Syslog.debug("BarcodeLezer initSimulator() einde");
	}

	private void verwerkBarcode() {
		Syslog.debug("BarcodeLezer verwerkBarcode");
		// An empty field sends nothing and leaves both inputs enabled, so Enter or SCAN on an
		// empty field does nothing.
		if (barcode.getText().length() > 0) {
			StringBuffer data = new StringBuffer();

			/*
			 * zolang er niet gereageerd wordt via ACK/NAK mag de barcodelezer
			 * niets ontvangen
			 */
			enabled = false;
			// Both inputs stay disabled until ackOntvangen or nakOntvangen re-enables them, so
			// only one barcode is ever waiting for an answer.
			barcode.setEnabled(enabled);
			scan.setEnabled(enabled);

			/*
			 * en zend nu alsook de gescande barcode naar de wereld (met nadruk
			 * op het <STX> en <ETX> aan begin en einde)
			 */
			data.append((char) SerialCommand.STX);
			// The frame is STX, the text, then ETX. For example, "123" goes out as the five chars
			// STX '1' '2' '3' ETX.
			data.append(barcode.getText());
			data.append((char) SerialCommand.ETX);
			simulator.sendData(JavaposUtil.string2ByteArray(data.toString()));
		}
	}

	/**
	 * De simulator heeft een ack-byte ontvangen.
	 */
	public void ackOntvangen() {
		Syslog.debug("BarcodeLezer ackOntvangen()");
		enabled = true;
		// ACK and NAK are handled the same way: the field is cleared and the inputs re-enabled. A
		// barcode that got a NAK is not resent.
		barcode.setText("");
		barcode.setEnabled(enabled);
		scan.setEnabled(enabled);
	}

	/**
	 * De simulator heeft een nak-byte ontvangen.
	 */
	public void nakOntvangen() {
		Syslog.debug("BarcodeLezer nakOntvangen()");
		enabled = true;
		barcode.setText("");
		barcode.setEnabled(enabled);
		scan.setEnabled(enabled);
	}

	/**
	 * Antwoord op commando <code>POLL_BATT</code>:
	 * 
	 * <pre>
	 * Id: LP002610100 Ch: XX State: 1 Err: 0 Time: 2:46:01PM V: 7560 I: 0040<cr><lf>
	 * </pre>
	 */
	public String pollBatt() {
		Syslog.debug("BarcodeLezer pollBatt()");
		StringBuffer response = new StringBuffer();
		// Labels and values are joined without spaces, as in "Id:123456789012Ch:XX...", and every
		// value is fixed.
		response.append("Id:").append("123456789012"); // 12 char alfanummeriek
		response.append("Ch:").append("XX"); // max 4 char
		response.append("State:").append("1"); // 1 char
		response.append("Err:").append("0"); // 1 char
		response.append("Time:").append("00:00:00"); // 8 char (time)
		response.append("V:").append("0000"); // 4 of 5 char numeriek
		response.append("I:").append("0000"); // 4 of 5 char numeriek
		response.append((char) SerialCommand.CR);
		response.append((char) SerialCommand.LF);
		return response.toString();
	}

	/**
	 * voor manuele test van de klas.
	 */
	public static void main(String[] args) {
		BarcodeLezer barcodeLezer = new BarcodeLezer(null);
		barcodeLezer.setLocation(200, 100);
	}

}
