package be.brivenia.javapos;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the person at a simulator's window: finds a component and uses it.
 */
public class Vensters {

	/** Every component of the shown windows with this title, or of all shown windows for null. */
	public static List<Component> alle(String titel) {
		List<Component> alle = new ArrayList<Component>();
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && (titel == null || titel.equals(frame.getTitle())))
				voegToe(frame, alle);
		}
		return alle;
	}

	private static void voegToe(Container container, List<Component> alle) {
		for (Component c : container.getComponents()) {
			alle.add(c);
			if (c instanceof Container)
				voegToe((Container) c, alle);
		}
	}

	/** Waits until an enabled button or checkbox with this label is shown, at most 10 s. */
	public static Component zoek(String label) throws InterruptedException {
		long einde = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < einde) {
			for (Component c : alle(null)) {
				if (c.isEnabled() && ((c instanceof Button && label.equals(((Button) c).getLabel()))
						|| (c instanceof Checkbox && label.equals(((Checkbox) c).getLabel()))))
					return c;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + label + " in the windows");
	}

	/** The first text field or area in the shown window with this title. */
	public static TextComponent tekstVak(String titel) {
		for (Component c : alle(titel)) {
			if (c instanceof TextComponent)
				return (TextComponent) c;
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
}
