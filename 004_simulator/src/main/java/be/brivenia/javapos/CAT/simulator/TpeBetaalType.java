package be.brivenia.javapos.CAT.simulator;

/**
 * Deze class bevat de gegevens om 1 betaalmethode te identificeren
 * en te sturen naar de TPE.
 * 
 */
public class TpeBetaalType {
	/**
	 * Plain holder without validation. Both fields stay null until set.
	 */
	private String Naam;
	private String TlvValue;
	
	public String getNaam() {
		return Naam;
	}
	public void setNaam(String naam) {
		Naam = naam;
	}
	public String getTlvValue() {
		return TlvValue;
	}
	public void setTlvValue(String tlvValue) {
		TlvValue = tlvValue;
	}
	
}
