package be.brivenia.javapos.CAT.service;

import be.brivenia.javapos.Syslog;

/**
 * Writes right-aligned, zero-padded decimal digits.
 */
public class ThalesTpeUtil {
	
	// zet de integer ingeval ze te groot is, links afsnijden...
	public static void zetIntInBuffer(int integer,
										byte[] buf, int startIndex,
										int lengte) {
		
		// voorloopnullen...
		for (int i = 0; i < lengte; ++i) {
			// Lowest digit first, filling from the right. Example: 978 with lengte 3 gives "978",
			// 5 with lengte 2 gives "05".
			int waarde = integer % 10;
			
			buf[startIndex + lengte - i - 1] = (byte) ('0' + waarde);
			
			integer /= 10;
		}
		
		// Leftover digits were cut off. Example: 12345 with lengte 2 writes "45".
		if (integer != 0) {
			Syslog.warning("integerwaarde te groot");
		}
	}
	
	// zet de long ingeval ze te groot is, links afsnijden...
	public static void zetLongInBuffer(long getal,
										byte[] buf, int startIndex,
										int lengte) {
		
		// voorloopnullen...
		for (int i = 0; i < lengte; ++i) {
			int waarde = (int) (getal % 10);
			
			buf[startIndex + lengte - i - 1] = (byte) ('0' + waarde);
			
			getal /= 10;
		}
		
		if (getal != 0) {
			Syslog.warning("longwaarde te groot");
		}
	}
	
}
