package be.brivenia.javapos.CAT.service;

/**
 * directIO methoden
 */
public interface ThalesTpeCATDirectIO {
	/**
	 * data param returns String van response
	 */
	public int GEEF_RESPONSE = 1;
	
	/*
	 * Geeft terminalid door aan javapos.
	 */
	public int ZET_TERMINALID = 2;
}
