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
	private String naam;
	private String tlvValue;
	
	public String getNaam() {
		return naam;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public String getTlvValue() {
		return tlvValue;
	}
	public void setTlvValue(String tlvValue) {
		this.tlvValue = tlvValue;
	}
	
}
