package be.brivenia.javapos.scanner.simulator;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;

import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Barcodelezer-simulator waarbij de barcodes geput worden uit een bestandje.
 * 
 */
public class FileBarcodeLezer extends java.awt.Frame
		implements BarcodeSimulatorInput {

	private Button start = null;
	private Button clear;
	
	private TextField inputFileName = null;
	private TextField inputDelay;
	
	private Label lblBarcode = null;
	private Label lblResponsTijd = null;

	private boolean enabled = true;

	private Simulator simulator = null;

	/** tijdsstip * */
	private long sendTime = 0;

	/** cumulatieve statistiek */
	private long cumulResponsTijd = 0;

	private int aantalBarcodes = 0;

	private BufferedReader barcodeBestand = null;

	private Timer timer = new Timer();

	/**
	 * Inwendige klas voor de timer task.
	 * 
	 * 
	 */
	private class VerwerkTimerTask extends TimerTask {
		/**
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			String barcode;
			// indien barcode-lezer nog met andere moet bezig zijn, even
			// wachten
			synchronized (FileBarcodeLezer.this) {
				if (!enabled) {
					try {
						FileBarcodeLezer.this.wait();
					} catch (InterruptedException e) {
						// geen probleem
					}
				}
				barcode = null;
			}
			try {
				// An IOException leaves barcode null, which is handled the same as end of file.
				barcode = barcodeBestand.readLine();
			} catch (IOException e) {
				// geen goed idee
			}
			if (barcode != null) {
				// Empty lines are neither sent nor counted. The next line is read on the next run.
				if (barcode.length() > 0) {
					aantalBarcodes++;
					lblBarcode.setText(barcode);
					// Cleared before sending, so the next run waits for the answer to this
					// barcode.
					enabled = false;
					StringBuffer data = new StringBuffer();
					data.append((char) SerialCommand.STX);
					data.append(barcode);
					data.append((char) SerialCommand.ETX);
					// Stamped just before sending, so the measured response time covers only the
					// round trip.
					sendTime = System.currentTimeMillis();
					simulator.sendData(JavaposUtil
							.string2ByteArray(data.toString()));
				}
			} else {
				// als bestand geheel gelezen: timertask beindigen, hele geheel
				// afsluiten
				this.cancel();
				try {
					barcodeBestand.close();
				} catch (IOException e) {
				}
				// Integer average over the counted barcodes: 3 barcodes with 450 ms in total give
				// 150. With no barcodes the result is 0 instead of a division by zero.
				long gemResponsTijd = aantalBarcodes > 0
						? cumulResponsTijd / aantalBarcodes : 0;
				lblResponsTijd.setText(""+gemResponsTijd+" ms gem.");
				start.setEnabled(true);
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param simulator
	 *            simulator waarmee het frame in contact staat
	 */
	public FileBarcodeLezer(Simulator simulator) {
		Syslog.debug("constructor FileBarcodeLezer");
		this.simulator = simulator;
		init();
	}

	private void init() {
		Syslog.debug("FileBarcodeLezer init()");
		setEnabled(true);
		setVisible(true);
		setTitle("FileBarcodeLezer");
		setName("FileBarcodeLezer");
		setSize(270, 120);
		setResizable(false);
		setLayout(null);
		initSimulator();
	}

	/* "design en implementatie" van de GUI */
	private void initSimulator() {
		Syslog.debug("FileBarcodeLezer initSimulator()");

		Label input = new Label("Input");
		add(input);
		input.setBounds(10, 30, 50, 25);

		inputFileName = new TextField("");
		add(inputFileName);
		inputFileName.setBounds(70, 30, 130, 25);
		
		Label delay = new Label("Delay");
		add(delay);
		delay.setBounds(10, 55, 50, 25);
		
		inputDelay = new TextField("");
		add(inputDelay);
		inputDelay.setBounds(70, 55, 50, 25);
		
		clear = new Button("Clear");
		clear.setEnabled(true);
		add(clear);
		clear.setBounds(140, 55, 50, 25);

		clear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				inputFileName.setText("");
				inputDelay.setText("");
			}
		});
		
		start = new Button("Start");
		start.setEnabled(true);
		add(start);
		start.setBounds(210, 40, 50, 25);

		start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				verwerkStart();
			}
		});
		
		lblBarcode = new Label("");
		add(lblBarcode);
		lblBarcode.setBounds(10, 80, 120, 25);

		lblResponsTijd = new Label("");
		add(lblResponsTijd);
		lblResponsTijd.setBounds(185, 80, 80, 25);
		
		show();
		Syslog.debug("FileBarcodeLezer initSimulator() einde");
	}

	private void verwerkStart() {
		Syslog.debug("FileBarcodeLezer verwerkStart");
		// With no file name, Start does nothing.
		if (inputFileName.getText().length() > 0) {
			start.setEnabled(false);
			try {
				// The statistics restart with every run.
				aantalBarcodes = 0;
				cumulResponsTijd = 0;

				// geef de delay door aan de timer-task
				int delay = Integer.parseInt(inputDelay.getText());
				
				barcodeBestand = new BufferedReader(new FileReader(new File(
						inputFileName.getText())));
				// First run is immediate. Because scheduling is fixed-delay, a run that blocks
				// waiting for an answer pushes the next run to delay ms after it ends.
				timer.schedule(new VerwerkTimerTask(), 0, delay);

			} catch (FileNotFoundException e) {
				lblBarcode.setText("file not found!");
				start.setEnabled(true);
			} catch (IllegalArgumentException e) {
				// an empty, non-numeric or non-positive delay
				lblBarcode.setText("invalid delay!");
				start.setEnabled(true);
			}
		}
	}

	/**
	 * Stopt ook de timer, zodat zijn thread niet blijft lopen.
	 */
	public void dispose() {
		timer.cancel();
		super.dispose();
	}

	/**
	 * De simulator heeft een ack-byte ontvangen: de barcode is
	 * verwerkt.
	 */
	public synchronized void ackOntvangen() {
		Syslog.debug("FileBarcodeLezer ackOntvangen()");
		enabled = true;
		lblBarcode.setText("");
		// Time is measured from the last send, and a NAK is counted in the statistics just like an
		// ACK.
		long responsTijd = System.currentTimeMillis() - sendTime;
		lblResponsTijd.setText("" + responsTijd + " ms");
		cumulResponsTijd += responsTijd;
		notifyAll();
	}

	/**
	 * De simulator heeft een nak-byte ontvangen.
	 */
	public synchronized void nakOntvangen() {
		Syslog.debug("FileBarcodeLezer nakOntvangen()");
		enabled = true;
		lblBarcode.setText("");
		long responsTijd = System.currentTimeMillis() - sendTime;
		lblResponsTijd.setText("" + responsTijd + " ms");
		cumulResponsTijd += responsTijd;
		notifyAll();
	}

	/**
	 * Antwoord op commando <code>POLL_BATT</code>:
	 * 
	 * <pre>
	 * Id: LP002610100 Ch: XX State: 1 Err: 0 Time: 2:46:01PM V: 7560 I: 0040<cr><lf>
	 * </pre>
	 */
	public String pollBatt() {
		Syslog.debug("FileBarcodeLezer pollBatt()");
		StringBuffer response = new StringBuffer();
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
		FileBarcodeLezer barcodeLezer = new FileBarcodeLezer(null);
		barcodeLezer.setLocation(200, 100);
	}
}
