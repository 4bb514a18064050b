package be.brivenia.javapos.simulator;

import java.io.ByteArrayOutputStream;

/**
 * De bytes die naar een simulator geschreven werden en die processCommand nog niet verwerkte.
 */
public class CommandBuffer {
	private byte[] bytes = new byte[0];

	public synchronized int size() {
		return bytes.length;
	}

	public synchronized byte get(int index) {
		return bytes[index];
	}

	/**
	 * Drops count bytes from the front, or all when fewer are there.
	 */
	public synchronized void skip(int count) {
		int rest = Math.max(0, bytes.length - count);
		byte[] tmp = new byte[rest];
		System.arraycopy(bytes, bytes.length - rest, tmp, 0, rest);
		bytes = tmp;
	}

	public synchronized byte[] getBytes() {
		return bytes.clone();
	}

	synchronized void add(byte[] data, int offset, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bytes, 0, bytes.length);
		out.write(data, offset, length);
		bytes = out.toByteArray();
	}
}
