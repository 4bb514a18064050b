/*
 * Static helpers that render byte arrays as text for logging, convert between strings and bytes at
 * one char per byte, and cut a framed message out of a received buffer.
 */
package be.brivenia.javapos;

public abstract class JavaposUtil {
	
	public static String byteArray2ByteString(byte[] arrByte) {
		
		StringBuffer strBuf = new StringBuffer();
		
		for (int i=0; i < arrByte.length; i++) {
			// Writes signed decimal values separated by spaces, so {1, -1} gives "1 -1".
			strBuf.append( ( ( i>0 )? " " : "" ) + arrByte[i] );
		}
		
		return strBuf.toString();
	}
	
	public static String byteArray2HexString(byte[] arrByte) {
		
		StringBuffer strBuf = new StringBuffer();
		
		for (int i=0; i < arrByte.length; i++) {
			// Adding 256 maps a negative byte into 128–255, and values up to 15 get a leading
			// zero, so -1 gives "FF" and 10 gives "0A".
			int waarde = ( arrByte[i]<0 )? (arrByte[i]+256) : arrByte[i];
			strBuf.append( ( ( i>0 )? " ":"" ) + ( (waarde>15)?"":"0" )+Integer.toHexString(waarde).toUpperCase() );
		}
		
		return strBuf.toString();
	}
	
	public static String byteArray2HexString(byte[] arrByte,int startpos, int len) {
		
		StringBuffer strBuf = new StringBuffer();
		
		// Covers len bytes from startpos, with a space before each byte except the first one in
		// the range.
		for (int i=startpos; i < startpos+len; i++) {
			int waarde = ( arrByte[i]<0 )? (arrByte[i]+256) : arrByte[i];
			strBuf.append( ( ( i>startpos )? " ":"" ) + ( (waarde>15)?"":"0" )+Integer.toHexString(waarde).toUpperCase() );
		}
		
		return strBuf.toString();
	}
	
	public static String byte2HexString(byte bt) {
		int waarde = (bt <0)? bt+256:bt;
		return ( (waarde>15)?"":"0" )+Integer.toHexString(waarde).toUpperCase();
	}
	
	public static String byteArray2String(byte[] buffer) {
		return byteArray2String(buffer,0,buffer.length);
	}
	
	public static String byteArray2String(byte[] buffer,int start,int lengte) {
		if ( buffer == null )
			return null;

		StringBuffer stringBuffer = new StringBuffer();
		
		for (int i = start; i < (start + lengte); i++)
			stringBuffer.append((char) buffer[i]);
		
		return stringBuffer.toString();
	}
	
	public static byte[] string2ByteArray(String string) {
		if (string == null) {
			return null;
		}
		byte[] buffer = new byte[string.length()];
		
		for (int i=0;i<buffer.length;i++)
			buffer[i]=(byte)string.charAt(i);
		
		return buffer;
	}
	
	/**
	 * Returns the bytes between the first startSequence and the endSequence that follows it, or
	 * null if the end is not found; with no start sequence the copy begins at index 0. For buffer
	 * {S,a,b,E}, start {S} and end {E}, start becomes 1, the end match at index 3 gives end = 3 -
	 * 1 = 2, and the result is {a,b}.
	 */
	public static byte[] checkBuffer(byte[] buffer,byte[] startSequence,byte[] endSequence) {
		byte[] result=null;
		int start=0;
		int end=0;
		
		int i=0,j=0;
		
		if ((startSequence != null) && (startSequence.length >0)) {
			for (i = 0; i < buffer.length; i++) {
				
				if ( buffer[i] == startSequence[j] ) j++; else j = 0;
				if ( j == startSequence.length ) {
					start = ++i;
					break;
				}
			}
		}
		
		for ( j=0; i < buffer.length; i++) {
			if ( buffer[i] == endSequence[j] ) j++; else j = 0;
			if ( j == endSequence.length ) {
				end = i-j;
				break;
			}
		}
				
		// i stays below buffer.length only when the end loop broke on a full match.
		if (i < buffer.length) {
			result = new byte[(end-start)+1];
			System.arraycopy(buffer,start,result,0,result.length);
		}
		
		return result;
	}
}
