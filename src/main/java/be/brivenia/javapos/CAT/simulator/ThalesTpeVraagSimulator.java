/*
 * Reads a request buffer, parsing the amount from the 8 characters at offset 2 and the private
 * reference from the 10 at offset 16.
 */
package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.CAT.service.ThalesTpeVraag;

public class ThalesTpeVraagSimulator extends ThalesTpeVraag {
	public ThalesTpeVraagSimulator(
			byte buffer[]) {
		super(0L, 0L);
		setMnt(Long.parseLong(new String(buffer, 2, 8)));
		setPriv(Long.parseLong(new String(buffer, 16, 10)));
	}
}
