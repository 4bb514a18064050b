package be.brivenia.javapos;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
 * Plays the person at a simulator's window: finds a button or checkbox by its label and uses it.
 */
public class Vensters {

	/** Waits until an enabled component with this label is shown, at most 10 s. */
	public static Component zoek(String label) throws InterruptedException {
		long einde = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < einde) {
			for (Frame frame : Frame.getFrames()) {
				Component c = frame.isDisplayable() ? zoek(frame, label) : null;
				if (c != null && c.isEnabled())
					return c;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + label + " in the windows");
	}

	private static Component zoek(Container container, String label) {
		for (Component c : container.getComponents()) {
			if ((c instanceof Button && label.equals(((Button) c).getLabel()))
					|| (c instanceof Checkbox && label.equals(((Checkbox) c).getLabel())))
				return c;
			if (c instanceof Container) {
				Component gevonden = zoek((Container) c, label);
				if (gevonden != null)
					return gevonden;
			}
		}
		return null;
	}

	public static void klik(String label) throws InterruptedException {
		Button knop = (Button) zoek(label);
		knop.dispatchEvent(new ActionEvent(knop, ActionEvent.ACTION_PERFORMED, label));
	}

	public static void vink(String label, boolean aan) throws InterruptedException {
		Checkbox vakje = (Checkbox) zoek(label);
		vakje.setState(aan);
		vakje.dispatchEvent(new ItemEvent(vakje, ItemEvent.ITEM_STATE_CHANGED, label,
				aan ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/** The first text field or area in the shown window with this title. */
	public static TextComponent tekstVak(String titel) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable() && titel.equals(frame.getTitle())) {
				for (Component c : frame.getComponents()) {
					if (c instanceof TextComponent)
						return (TextComponent) c;
				}
			}
		}
		return null;
	}
}
