package be.brivenia.javapos;

import java.util.LinkedList;

/**
 * Wachtrij met een vaste capaciteit voor de events van een DeviceService.
 */
public class FIFO {
	private final int capacity;
	private final LinkedList elements = new LinkedList();

	public FIFO(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * @return false when the queue is full; the element is then dropped.
	 */
	public boolean putElement(Object element) {
		if (elements.size() >= capacity)
			return false;
		elements.addLast(element);
		return true;
	}

	/**
	 * Removes and returns the head, or null when the queue is empty.
	 */
	public Object getElement() {
		if (elements.isEmpty())
			return null;
		return elements.removeFirst();
	}

	public Object peekElement(int index) {
		return elements.get(index);
	}

	public boolean removeElement(Object element) {
		return elements.remove(element);
	}

	public void removeAllElements() {
		elements.clear();
	}

	public int getSize() {
		return elements.size();
	}
}
