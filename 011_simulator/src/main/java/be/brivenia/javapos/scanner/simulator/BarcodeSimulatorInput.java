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
	/* de eigen venstertjes kunnen allemaal dispose gecalled worden ... */
	public void dispose();
	
	/* ... en verplaatst worden */
	public void setLocation(int x, int y);
	
	/* ... en een naam krijgen */
	public void setTitle(String title);
}
