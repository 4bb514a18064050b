/*
 * Builds the byte commands for a serial display and scale device, one static factory method per
 * command. Every array starts with SerialIOCommand.ESC, then a command code and any parameter
 * bytes. No state is shared, so each call returns a fresh array, and commands can be built in any
 * order.
 */
package be.brivenia.javapos.dialogscalesimulator;

public class BalansCommand {

// Programming
	static public byte[] getChecksum() {
		// Commands 1 and 10 use a second byte to choose a sub-function, so one code covers several
		// related requests.
		return new byte[] {
			SerialIOCommand.ESC, (byte)01, (byte)01
		};
	}

	static public byte[] getVersion() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)01, (byte)02
		};
	}

	static public byte[] restart() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)05
		};
	}

	static public byte[] testRS232() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)06
		};
	}

// cursor control
	static public byte[] cursorOn() {
		// In each on/off pair of code 10, the on byte is the off byte with the high bit set, for
		// example 0x81 = 0x80 | 0x01.
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x81
		};
	}

	static public byte[] cursorOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x01
		};
	}

	static public byte[] cursorFlashingOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x83
		};
	}

	static public byte[] cursorFlashingOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x03
		};
	}

	static public byte[] charFlashingOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x84
		};
	}

	static public byte[] charFlashingOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x04
		};
	}

// display control
	static public byte[] displayBlinkingOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x88
		};
	}

	static public byte[] displayBlinkingOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x08
		};
	}

	static public byte[] sleepingOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x90
		};
	}

	static public byte[] sleepingOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x10
		};
	}

	static public byte[] fullScreenOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0xa0
		};
	}

	static public byte[] fullScreenOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x20
		};
	}

	static public byte[] dotTestOn() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0xc0
		};
	}

	static public byte[] dotTestOff() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)10, (byte)0x40
		};
	}

	/**
	 * The levels run from 0 to 7, so each fits in the three bits that dimming keeps.
	 */
	static public final int BRIGHTNESS_100 = 0x00;
	static public final int BRIGHTNESS_80 = 0x01;
	static public final int BRIGHTNESS_53 = 0x02;
	static public final int BRIGHTNESS_40 = 0x03;
	static public final int BRIGHTNESS_27 = 0x04;
	static public final int BRIGHTNESS_20 = 0x05;
	static public final int BRIGHTNESS_13 = 0x06;
	static public final int BRIGHTNESS_00 = 0x07;

	static public byte[] dimming(int p_dim_byte) {
	int l_dim_byte;

		// Masking keeps only the low three bits, so out-of-range input wraps instead of failing.
		// For example, 9 & 7 = 1, which gives BRIGHTNESS_80.
		l_dim_byte = p_dim_byte & 0x07;
		return new byte[] {
			SerialIOCommand.ESC, (byte)11, (byte)l_dim_byte
		};
	}

// Display String Commands
	static public byte[] clearDisplay() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)12
		};
	}

	static public byte[] clearEOL() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)13
		};
	}

	static public byte[] setCursorPosition(int pos) {
		// The (byte) cast keeps only the low 8 bits of pos, and no range check is made.
		return new byte[] {
			SerialIOCommand.ESC, (byte)14, (byte)pos
		};
	}

	static public byte[] displayChar(char chr) {
		// Only the low 8 bits of the UTF-16 char are sent, so characters above 0xFF lose their
		// high byte.
		return new byte[] {
			SerialIOCommand.ESC, (byte)15, (byte)chr
		};
	}

	static public byte[] displayString(String p_string) {
	int l_length;
	int i;
	byte[] l_array;

		// Text is cut to 40 characters. A null string throws NullPointerException here, and an
		// empty string still yields ESC, 16, CR, LF.
		l_length = (p_string.length() > 40) ? 40 : p_string.length();
		// Four bytes are added around the text: ESC and code 16 before it, CR and LF after it. For
		// example, "12.5" gives an 8-byte array.
		l_array = new byte[l_length + 4];
		l_array[0] = SerialIOCommand.ESC;
		l_array[1] = (byte)16;
		l_array[l_length + 2] = SerialIOCommand.CR;
		l_array[l_length + 3] = SerialIOCommand.LF;
		for (i=0; i < l_length; i++)
			l_array[i + 2] = (byte)p_string.charAt(i);

		return l_array;
	}

	static public byte[] getDisplayString() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)17
		};
	}

	static public byte[] setSleepTime(int sleepTime) {
		return new byte[] {
			SerialIOCommand.ESC, (byte)19, (byte)sleepTime
		};
	}

	static public byte[] setUDC(int udc, byte[] data) {
	int l_length;
	int i;
	byte[] l_array;

		// At most 7 data bytes are copied. Shorter input is not padded, so the command shrinks: 3
		// data bytes give 6 bytes in total.
		l_length = (data.length < 7) ? data.length : 7;
		l_array = new byte[l_length + 3];
		l_array[0] = SerialIOCommand.ESC;
		l_array[1] = (byte)22;
		l_array[2] = (byte)udc;
		for (i=0; i < l_length; i++)
			l_array[i + 3] = data[i];

		return l_array;
	}

	static public byte[] flashingText(int topline, int bottomline) {
		return new byte[] {
			SerialIOCommand.ESC, (byte)23, (byte)topline, (byte)bottomline
		};
	}
// Test Commands
	static public byte[] selfTest() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)24
		};
	}

	static public byte[] dotTest() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)25
		};
	}

	static public byte[] calibration() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)26
		};
	}

// Transmitter commands
	static public byte[] getCursorPosition() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)28
		};
	}

// weight scale commands
	static public byte[] getBrutoWeight() {
		// Codes 45/1, 45/2 and 45/3 differ only in the trailing sub-function byte.
		return new byte[] {
			SerialIOCommand.ESC, (byte)45, (byte)01
		};
	}

	static public byte[] getTareWeight() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)45, (byte)02
		};
	}

	static public byte[] getNetWeight() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)45, (byte)03
		};
	}

	static public byte[] enableScalePolling() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)46
		};
	}

	static public byte[] disableScalePolling() {
		return new byte[] {
			SerialIOCommand.ESC, (byte)47
		};
	}

	static public byte[] setTareWeight(int data) {
		// Only the low 16 bits of data are sent, high byte first. For example, 500 = 0x01F4
		// becomes 0x01, 0xF4.
		return new byte[] {
			SerialIOCommand.ESC, (byte)48, (byte)(data>>8), (byte)data
		};
	}

	static public byte[] binToHex(int data) {
		// Uses the same two-byte, high-first layout as setTareWeight, under code 50.
		return new byte[] {
			SerialIOCommand.ESC, (byte)50, (byte)(data>>8), (byte)data
		};
	}

	static public byte[] binToDecimal(int data, int width) {
		// Adds a fifth byte, the low 8 bits of width, after the two data bytes.
		return new byte[] {
			SerialIOCommand.ESC, (byte)51, (byte)(data>>8), (byte)data, (byte)width
		};
	}

}
