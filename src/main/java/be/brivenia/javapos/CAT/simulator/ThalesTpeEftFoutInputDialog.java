package be.brivenia.javapos.CAT.simulator;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Simpel dialoog voor de keuze van de EftFout.
 * 
 */
public class ThalesTpeEftFoutInputDialog extends Dialog {
	private CheckboxGroup eftFout = null;
	private String fout = null;
	
	private ItemListener chkboxListener =
			new ItemListener() {
		public void itemStateChanged(ItemEvent arg0) {
			// The code is the first character of the label, so every label must start with it: "7
			// NON EFFECTUEE" gives "7".
			fout = eftFout.getSelectedCheckbox()
					.getLabel().substring(0, 1);
			// Closes on the first choice. This lets the modal show() return to the caller.
			dispose();
		}
	};

	/**
	 * Maak een dialoog die de EFT Fouten toont en vraagt een keuze te maken.
	 * @param parent het bovenliggende frame voor de dialoog.
	 */
	public ThalesTpeEftFoutInputDialog(Frame parent) {
		super(parent, "EFT Fouten", true);
		this.setLayout(new GridLayout(3,1));
		Checkbox chkbox;
		
		this.eftFout = new CheckboxGroup(); 
		chkbox = new Checkbox("0 EFFECTUEE", this.eftFout, false);
		this.add(chkbox);
		chkbox.addItemListener(this.chkboxListener);
		
		chkbox = new Checkbox("7 NON EFFECTUEE", this.eftFout, false);
		this.add(chkbox);
		chkbox.addItemListener(this.chkboxListener);

		chkbox = new Checkbox("9 PRISE EN COMPTE", this.eftFout, false);
		this.add(chkbox);
		chkbox.addItemListener(this.chkboxListener);

		this.pack();
	}

	/**
	 * Geef de keuze voor de EftFout weer, dit bestaat uit 
	 * een char '0', '7' of '9' met respectievelijk 
	 * EFFECTUEE, NON EFFECTUEE en PRISE EN COMPTE.
	 * 
	 * @return de fout-code
	 */
	public String getFout() {
		// Null until a choice has been made.
		return fout;
	}
	
	/**
	 * Simpel test programma
	 */
	public static void main(String[] args) {
		Frame frame = new Frame();
		ThalesTpeEftFoutInputDialog dialog = new ThalesTpeEftFoutInputDialog(frame);
		dialog.show();
		System.out.println("Geselecteerde fout: " + dialog.getFout());
	}

	public void show() {
		// Clears the previous choice so the user must choose again. Picking the same option then
		// fires itemStateChanged once more.
		eftFout.setSelectedCheckbox(null);
		super.show();
	}
	
}
