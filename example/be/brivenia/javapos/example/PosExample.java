package be.brivenia.javapos.example;

import be.brivenia.javapos.CAT.service.ThalesTpeResponse;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.comm.InfocoCommDriver;
import be.brivenia.javapos.scanner.service.ScannerBatteryInfo;

import gnu.io.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.CAT;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

/**
 * Plays the POS application: reaches the services through the jpos controls, by the logical
 * names of jpos.xml.
 * Usage: PosExample cat AMOUNT | printer TEXT | scanner COUNT | scale
 */
public class PosExample {

	public static void main(String[] args) throws Exception {
		// The jpos registry (jpos.xml) needs the JDK's SAX parser; xercesImpl on the class path
		// would serve its own, which refuses the registry's settings.
		System.setProperty("javax.xml.parsers.SAXParserFactory",
				"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		String device = args.length > 0 ? args[0] : "";
		try {
			if (device.equals("cat") && args.length > 1) {
				cat(Long.parseLong(args[1]));
			} else if (device.equals("printer") && args.length > 1) {
				printer(args[1]);
			} else if (device.equals("scanner") && args.length > 1) {
				scanner(Integer.parseInt(args[1]));
			} else if (device.equals("scale")) {
				scale();
			} else {
				System.out.println("Usage: PosExample cat AMOUNT | printer TEXT | scanner COUNT | scale");
			}
		} catch (JposException e) {
			System.out.println("JposException " + e.getErrorCode() + "/" + e.getErrorCodeExtended() + ": " + e.getMessage());
		}
		System.exit(0);
	}

	static void cat(long amount) throws JposException {
		CAT cat = new CAT();
		cat.open("CAT");
		try {
			cat.claim(1000);
			cat.setDeviceEnabled(true);
			cat.authorizeSales(1, amount, 0, 60000);
			System.out.println("ApprovalCode: " + cat.getApprovalCode());
			System.out.println("SequenceNumber: " + cat.getSequenceNumber());
			System.out.println("PaymentCondition: " + cat.getPaymentCondition());
			ThalesTpeResponse[] last = new ThalesTpeResponse[1];
			cat.directIO(1, new int[1], last);
			System.out.println("Response: " + last[0]);
			cat.release();
		} finally {
			cat.close();
		}
	}

	static void printer(String text) throws Exception {
		POSPrinter printer = new POSPrinter();
		printer.open("POSPrinter");
		try {
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			printer.beginInsertion(0);
			// the slip is in when TOF and BOF are ticked in the simulator's window
			for (int i = 0; i < 100 && printer.getSlpEmpty(); i++)
				Thread.sleep(100);
			try {
				printer.endInsertion();
				printer.printNormal(POSPrinterConst.PTR_S_SLIP, text + "\n");
			} catch (JposException e) {
				System.out.println("JposException " + e.getErrorCode() + "/" + e.getErrorCodeExtended() + ": " + e.getMessage());
			}
			int[] status = new int[1];
			printer.directIO(4, status, null);
			System.out.println("Paper status: " + status[0] + (printer.getSlpEmpty() ? " (slip empty)" : " (slip in)"));
			printer.release();
		} finally {
			printer.close();
		}
	}

	static void scanner(int count) throws Exception {
		final Scanner scanner = new Scanner();
		final LinkedBlockingQueue barcodes = new LinkedBlockingQueue();
		scanner.open("Scanner");
		try {
			scanner.addDataListener(new DataListener() {
				public void dataOccurred(DataEvent e) {
					try {
						barcodes.put(new String(scanner.getScanData(), "ISO-8859-1"));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			for (int i = 1; i <= count; i++) {
				System.out.println("Barcode " + i + ": " + barcodes.take());
				// enabling data events again acknowledges the barcode, so the scanner sends the next
				scanner.setDataEventEnabled(true);
			}
			ScannerBatteryInfo battery = new ScannerBatteryInfo();
			scanner.directIO(1, new int[] {2000}, battery);
			System.out.println("Battery: " + battery.getBatteryInfo());
			scanner.release();
		} finally {
			scanner.close();
		}
	}

	/**
	 * The scale has no jpos service: the POS side opens its port through InfocoCommDriver.
	 */
	static void scale() throws Exception {
		SerialPort port = InfocoCommDriver.getSerialPort("Balans");
		try {
			System.out.println("Set the weight in the BalansSimulator window; the request goes out in 5 s");
			Thread.sleep(5000);
			OutputStream out = port.getOutputStream();
			InputStream in = port.getInputStream();
			// weight request: two lead bytes, then ENQ
			out.write(new byte[] {SerialCommand.EOT, SerialCommand.EOT, SerialCommand.ENQ});
			// answer: STX '0' '2' ESC status ESC five weight digits ESC ... ETX
			StringBuffer answer = new StringBuffer();
			for (int b = in.read(); b != SerialCommand.ETX; b = in.read())
				answer.append((char) b);
			String[] fields = answer.toString().split(String.valueOf((char) SerialCommand.ESC));
			int weight = Integer.parseInt(fields[2]);
			System.out.println("Weight: " + (weight & 0x7FFF) + " g" + ((weight & 0x8000) != 0 ? " (unstable)" : ""));
			System.out.println("Status: " + fields[1]);
			// record 01, the unit price
			out.write(new byte[] {SerialCommand.EOT, SerialCommand.EOT, SerialCommand.STX, '0', '1'});
			System.out.println("Record 01: " + (in.read() == SerialCommand.ACK ? "ACK" : "NAK"));
		} finally {
			port.close();
		}
	}
}
