package be.brivenia.javapos.scanner.simulator;

/**
 * Interface voor de barcodelezer, met als voornaamste taak het toelaten dat
 * verschillende vensters gemaakt kunnen worden in functie van de bron van de
 * informatie voor de barcode.
 * 
 * 
 */
public interface BarcodeSimulatorInput {

	/**
	 * De simulator heeft een ACK gekregen.
	 */
	public void ackOntvangen();

	/**
	 * De simulator heeft een NAK gekregen.
	 */
	public void nakOntvangen();

	/**
	 * Antwoord op commando <code>POLL_BATT</code>:
	 * 
	 * <pre>
	 * Id: LP002610100 Ch: XX State: 1 Err: 0 Time: 2:46:01PM V: 7560 I: 0040<cr><lf>
	 * </pre>
	 */
	public String pollBatt();

	/**
	 * Antwoord op commando <code>#+OWI0&lt;cr&gt;</code>, de uitgebreide batterij-info:
	 * CR LF CR LF, de lijnen <code>label = waarde</code>, CR LF CR LF R. Zoals bij
	 * pollBatt zijn de waarden vast.
	 */
	public default String pollBattExt() {
		return "\r\n\r\nTemp.   = 25.5\r\n" + "Volt    = 4100\r\n" + "Current = 120\r\n"
				+ "Time    = 12:00:00\r\n" + "IOffSet = 7\r\n" + "Disconect   = 8\r\n"
				+ "Last Charge = 2026-12-01\r\n" + "Pid      = 4711\r\n" + "Capacity = 2200\r\n"
				+ "I Max    = 900\r\n" + "R Sens   = 0.05\r\n"
				// de laatste lijn eindigt op LF alleen, anders vindt de service de trailer niet
				+ "S.N.     = LP002610100\n" + "\r\n\r\nR";
	}
	/* de eigen venstertjes kunnen allemaal dispose gecalled worden ... */
	public void dispose();
	
	/* ... en verplaatst worden */
	public void setLocation(int x, int y);
	
	/* ... en een naam krijgen */
	public void setTitle(String title);
}
