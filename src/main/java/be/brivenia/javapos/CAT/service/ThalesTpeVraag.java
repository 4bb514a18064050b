package be.brivenia.javapos.CAT.service;

/**
 * Builds the 26-byte request that send() wraps in STX/ETX/CRC.
 */
public class ThalesTpeVraag {

	/*Ecr  CAT  2  ECR Number non signifiant*/
	private static int ecr = 0;

	/*Mnt CAT 8 Montant*/
	private long mnt = 0;

	/*Ind  CAT  1  Indicateur d'ordre du type de requête */
	private int ind =  2;

	/*Mode CAT  1  indicateur de paiment manuel ou automatique */
	private char mode = '0';

	/*Type  CAT  1  type de requête */
	private int type = 0;

	/*Dev  CAT  3 code devise */
	private int dev =  978;

	
	
	private long priv = 0;

	/*Delai  CAT  4 délai courrier  en mois */
	private String delai = "A01X";

	/*Auto  CAT  4 numeo d'autorisation */
	private String auto = "B01X";

	public ThalesTpeVraag(long bedrag, long seqNr)
	{
		mnt = bedrag;
		priv = seqNr;
	}



	public static int getEcr(){
		return ecr;
	}

	public long getMnt(){
		return mnt;
	}

	public long getPriv(){
		return priv;
	}

	public static void setEcr(int value){
		ecr = value;
	}

	public void setMnt(long value){
		mnt = value;
	}

	public void setPriv(long value){
		priv = value;
	}

	public byte[] getVraag() {

		// Layout: ecr 0-1, mnt 2-9, ind 10, mode 11, type 12, dev 13-15, priv 16-25.
		byte[] vraag = new byte[26];

		ThalesTpeUtil.zetIntInBuffer(ecr, vraag, 0, 2);				// ecr
		// Example: mnt 1250 is written as "00001250". Higher digits beyond 8 are dropped.
		ThalesTpeUtil.zetLongInBuffer(mnt, vraag, 2, 8);			// mnt
		ThalesTpeUtil.zetIntInBuffer(ind, vraag, 10, 1);			// ind
		vraag[11] = (byte)mode;										// mode

		ThalesTpeUtil.zetIntInBuffer(type, vraag, 12, 1);			// type
		ThalesTpeUtil.zetIntInBuffer(dev, vraag, 13, 3);			// dev

		ThalesTpeUtil.zetLongInBuffer(priv, vraag, 16, 10);			// private
		return vraag;
	}

	public String toString() {
		return "ThalesTpeVraag"
				 + " -> ecr:" + getEcr()
				 + " mnt:" + mnt
				 + " ind:" + ind
				 + " mode:" + mode
				 + "type:" + type
				 + " dev:" + dev
				 + " priv:" + priv
				 + " delai:" + delai
				 + " auto:" + auto;
	}

}
