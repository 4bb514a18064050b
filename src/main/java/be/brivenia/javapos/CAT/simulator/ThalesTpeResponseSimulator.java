/*
 * Fills a 25-byte header at fixed offsets: ECR mnemonic (0–1), EFT code (2), amount (3–10), CAS
 * '0' (11), currency code 978 (12–14) and transaction id (15–24). The TLV text follows from offset
 * 25, and the whole buffer goes to setRespons.
 */
package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.CAT.service.ThalesTpeResponse;
import be.brivenia.javapos.CAT.service.ThalesTpeUtil;
import be.brivenia.javapos.CAT.service.ThalesTpeVraag;

public class ThalesTpeResponseSimulator extends ThalesTpeResponse {
	public ThalesTpeResponseSimulator(int fout, int bedrag, long seqNr, String tlvValue) {
		super(null, (int)seqNr);
		// The size is 25 header bytes plus the TLV length, so a 10-character TLV gives 35 bytes.
		byte[] buffer = new byte[25 + tlvValue.length()];

		// ECR: Electronic Cash Registry mnemonics
		ThalesTpeUtil.zetIntInBuffer(ThalesTpeVraag.getEcr(), buffer, 0, 2);

		// EFT code
		ThalesTpeUtil.zetIntInBuffer(fout, buffer, 2, 1);

		// AMOUNT
		ThalesTpeUtil.zetIntInBuffer(bedrag, buffer, 3, 8);

		// CAS
		buffer[11] = (byte)'0';

		// Currency: 978 == EUR
		ThalesTpeUtil.zetIntInBuffer(978, buffer, 12, 3);

		// TRANS-ID
		ThalesTpeUtil.zetLongInBuffer(seqNr, buffer, 15, 10);

		// TLV van EFT-result
		System.arraycopy(tlvValue.getBytes(), 0, buffer, 25, tlvValue.length());

		setRespons(buffer);
	}
}
