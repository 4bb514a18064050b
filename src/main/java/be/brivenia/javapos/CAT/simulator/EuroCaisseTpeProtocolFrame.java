/*
 * Swing window that lets a user choose, in five radio-button groups, which reply or fault a
 * protocol simulator should produce, and how many times. Each count typed into a field goes to the
 * simulator through one of its setters. The public setters here go the other way: they show a
 * count, and a count of zero or less puts the group back on its default choice. The constructor
 * hands the frame to the event thread. run then calls init, which calls initSimulator to build
 * every component and listener. The setters work only after that build has finished.
 */
package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.Syslog;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EuroCaisseTpeProtocolFrame extends JFrame implements Runnable {

	/**
	 * Unlike the other choices in group five, this is a plain label and not a radio button. Its
	 * count field is therefore enabled and disabled together with the Resend choice.
	 */
	private JLabel badCRC5;
	private JRadioButton resendData;
	private JRadioButton maxLengteBut;
	private JRadioButton badCRC4;
	/**
	 * Field names ending in the same digit belong to one radio group built in initSimulator. Each
	 * count field is enabled only while its own radio button is selected.
	 */
	private JTextField badCRC5Count = null;
	private JTextField resendCount = null;
	private JTextField to5Count = null;
	private JTextField rom5Count = null;
	private JTextField enq5Count = null;
	private JRadioButton to5Button = null;
	private JRadioButton rom5Button = null;
	private JRadioButton enq5Button = null;
	private JRadioButton eot5Button = null;
	private JTextField to4Count = null;
	private JTextField rom4Count = null;
	private JTextField enq4Count = null;
	private JRadioButton to4Button = null;
	private JRadioButton rom4Button = null;
	private JRadioButton enq4Button = null;
	private JRadioButton data4Button = null;
	private JTextField rom3Count = null;
	private JRadioButton rom3Button = null;
	private JRadioButton enq3Button = null;
	/**
	 * Receives every count and length that the listeners parse. The frame keeps no copy of these
	 * values apart from the text in its fields.
	 */
	private EuroCaisseTpeProtocolSimulator simulator = null;
	private JRadioButton ack1Button = null;
	private JRadioButton nack1Button = null;
	private JRadioButton enq1Button = null;
	private JRadioButton to1Button = null;
	private JRadioButton ack2Button = null;
	private JRadioButton nack2Button = null;
	private JRadioButton enq2Button = null;
	private JRadioButton to2Button = null;
	private JTextField nack1Count = null;
	private JTextField enq1Count = null;
	private JTextField to1Count = null;
	private JTextField nack2Count = null;
	private JTextField enq2Count = null;
	private JTextField to2Count = null;
	private JTextField badCRC4Count = null;
	private JTextField maxLengteCount = null;
	/**
	 * Holds the length value itself, which starts at "25". It is separate from maxLengteCount,
	 * which holds how many times that length is applied.
	 */
	private JTextField maxLengte = null;
	/**
	 * Set in init before initSimulator runs. initSimulator adds every component to it, with
	 * absolute bounds.
	 */
	private Container cp = null;

	/**
	 * The window is built by run() on the event thread, so this constructor returns before any
	 * component exists. The public setters dereference the component fields, so they need init to
	 * have finished.
	 */
	public EuroCaisseTpeProtocolFrame(EuroCaisseTpeProtocolSimulator simulator) {
		this.simulator = simulator;
		javax.swing.SwingUtilities.invokeLater(this);
	}
	
	/**
	 * Sets up the frame and then fills it. The content pane and its null layout must be in place
	 * before initSimulator positions components on it.
	 */
	private void init() {
		Syslog.debug("begin");
		setEnabled(true);
		// The frame is shown before any component exists. The show call at the end of
		// initSimulator displays the finished content.
		setVisible(true);
		setTitle("EuroCaisseTpeProtocolFrame");
		setName("EuroCaisseTpeProtocolFrame");
		// The close button does nothing, because the window adapter registered later handles only
		// iconify and deactivate.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(400, 400);
		setResizable(false);
		cp = getContentPane();
		// With no layout manager, each component appears only where its setBounds call puts it.
		// For example, a count field at x=60 with width 25 ends at x=85, just left of its button
		// at x=90.
		cp.setLayout(null);
		initSimulator();
		Syslog.debug("einde");
	}
		
	/**
	 * Builds five button groups, each with a default choice that has no count field. It then wires
	 * three kinds of listener. Count fields send their value on Enter and on focus loss. Window
	 * events send the counts of the selected choices again. Radio buttons enable only the count
	 * field of the selected choice.
	 */
	private void initSimulator() {
		Syslog.debug("begin");
		// Group one is the left column of the top half, with buttons at x=90 and count fields at
		// x=60. Ack is preselected and has no count field, so all three fields start disabled.
		ButtonGroup radio1Buttons = new ButtonGroup();
		ack1Button = new JRadioButton("Ack", true);
		cp.add(ack1Button);
		ack1Button.setBounds(90, 10, 50, 25);
		radio1Buttons.add(ack1Button);
		nack1Button = new JRadioButton("Nack");
		cp.add(nack1Button);
		nack1Button.setBounds(90, 40, 50, 25);
		radio1Buttons.add(nack1Button);
		enq1Button = new JRadioButton("Enq");
		cp.add(enq1Button);
		enq1Button.setBounds(90, 70, 80, 25);
		radio1Buttons.add(enq1Button);
		to1Button = new JRadioButton("Timeout");
		cp.add(to1Button);
		to1Button.setBounds(90, 100, 80, 25);
		radio1Buttons.add(to1Button);
		nack1Count = new JTextField("");
		cp.add(nack1Count);
		nack1Count.setBounds(60, 40, 25, 25);
		nack1Count.setEnabled(false);
		enq1Count = new JTextField("");
		cp.add(enq1Count);
		enq1Count.setBounds(60, 70, 25, 25);
		enq1Count.setEnabled(false);
		to1Count = new JTextField("");
		cp.add(to1Count);
		to1Count.setBounds(60, 100, 25, 25);
		to1Count.setEnabled(false);
		// Group two mirrors group one 160 pixels to the right, with buttons at x=250 and fields at
		// x=220.
		ButtonGroup radio2Buttons = new ButtonGroup();
		ack2Button = new JRadioButton("Ack", true);
		cp.add(ack2Button);
		ack2Button.setBounds(250, 10, 50, 25);
		radio2Buttons.add(ack2Button);
		nack2Button = new JRadioButton("Nack");
		cp.add(nack2Button);
		nack2Button.setBounds(250, 40, 50, 25);
		radio2Buttons.add(nack2Button);
		enq2Button = new JRadioButton("Enq");
		cp.add(enq2Button);
		enq2Button.setBounds(250, 70, 80, 25);
		radio2Buttons.add(enq2Button);
		to2Button = new JRadioButton("Timeout");
		cp.add(to2Button);
		to2Button.setBounds(250, 100, 80, 25);
		radio2Buttons.add(to2Button);
		nack2Count = new JTextField("");
		cp.add(nack2Count);
		nack2Count.setBounds(220, 40, 25, 25);
		nack2Count.setEnabled(false);
		enq2Count = new JTextField("");
		cp.add(enq2Count);
		enq2Count.setBounds(220, 70, 25, 25);
		enq2Count.setEnabled(false);
		to2Count = new JTextField("");
		cp.add(to2Count);
		to2Count.setBounds(220, 100, 25, 25);
		to2Count.setEnabled(false);
		// Group three has only two choices, Enq by default and Rommel, so only the Rommel choice
		// carries a count.
		ButtonGroup radio3Buttons = new ButtonGroup();
		enq3Button = new JRadioButton("Enq", true);
		cp.add(enq3Button);
		enq3Button.setBounds(40, 150, 50, 25);
		radio3Buttons.add(enq3Button);
		rom3Button = new JRadioButton("Rommel");
		cp.add(rom3Button);
		rom3Button.setBounds(40, 180, 80, 25);
		radio3Buttons.add(rom3Button);
		rom3Count = new JTextField("");
		cp.add(rom3Count);
		rom3Count.setBounds(10, 180, 25, 25);
		rom3Count.setEnabled(false);
		// Group four holds Data by default plus five fault choices, stacked 30 pixels apart from
		// y=150 down to y=300.
		ButtonGroup radio4Buttons = new ButtonGroup();
		data4Button = new JRadioButton("Data", true);
		cp.add(data4Button);
		data4Button.setBounds(160, 150, 70, 25);
		radio4Buttons.add(data4Button);
		enq4Button = new JRadioButton("Enq");
		cp.add(enq4Button);
		enq4Button.setBounds(160, 180, 50, 25);
		radio4Buttons.add(enq4Button);
		rom4Button = new JRadioButton("Rommel");
		cp.add(rom4Button);
		rom4Button.setBounds(160, 210, 80, 25);
		radio4Buttons.add(rom4Button);
		to4Button = new JRadioButton("Timeout");
		cp.add(to4Button);
		to4Button.setBounds(160, 240, 80, 25);
		radio4Buttons.add(to4Button);
		enq4Count = new JTextField("");
		cp.add(enq4Count);
		enq4Count.setBounds(130, 180, 25, 25);
		enq4Count.setEnabled(false);
		rom4Count = new JTextField("");
		cp.add(rom4Count);
		rom4Count.setBounds(130, 210, 25, 25);
		rom4Count.setEnabled(false);
		to4Count = new JTextField("");
		cp.add(to4Count);
		to4Count.setBounds(130, 240, 25, 25);
		to4Count.setEnabled(false);
		badCRC4 = new JRadioButton("Bad CRC");
		cp.add(badCRC4);
		badCRC4.setBounds(160, 270, 80, 25);
		radio4Buttons.add(badCRC4);
		badCRC4Count = new JTextField("");
		cp.add(badCRC4Count);
		badCRC4Count.setBounds(130, 270, 25, 25);
		badCRC4Count.setEnabled(false);
		maxLengteBut = new JRadioButton("Max lengte");
		cp.add(maxLengteBut);
		maxLengteBut.setBounds(160, 300, 80, 25);
		radio4Buttons.add(maxLengteBut);
		maxLengteCount = new JTextField("");
		cp.add(maxLengteCount);
		maxLengteCount.setBounds(130, 300, 25, 25);
		maxLengteCount.setEnabled(false);
		// The length field sits below the Max lengte choice and starts disabled. Its text is
		// parsed each time a group-four button is clicked while Max lengte is selected.
		maxLengte = new JTextField("25");
		cp.add(maxLengte);
		maxLengte.setBounds(180, 330, 35, 25);
		maxLengte.setEnabled(false);
		// Group five stacks Eot by default, then Enq, Rommel, Timeout and Resend, at x=300.
		ButtonGroup radio5Buttons = new ButtonGroup();
		eot5Button = new JRadioButton("Eot", true);
		cp.add(eot5Button);
		eot5Button.setBounds(300, 150, 50, 25);
		radio5Buttons.add(eot5Button);
		enq5Button = new JRadioButton("Enq");
		cp.add(enq5Button);
		enq5Button.setBounds(300, 180, 50, 25);
		radio5Buttons.add(enq5Button);
		rom5Button = new JRadioButton("Rommel");
		cp.add(rom5Button);
		rom5Button.setBounds(300, 210, 80, 25);
		radio5Buttons.add(rom5Button);
		to5Button = new JRadioButton("Timeout");
		cp.add(to5Button);
		to5Button.setBounds(300, 240, 80, 25);
		radio5Buttons.add(to5Button);
		enq5Count = new JTextField("");
		cp.add(enq5Count);
		enq5Count.setBounds(270, 180, 25, 25);
		enq5Count.setEnabled(false);
		rom5Count = new JTextField("");
		cp.add(rom5Count);
		rom5Count.setBounds(270, 210, 25, 25);
		rom5Count.setEnabled(false);
		to5Count = new JTextField("");
		cp.add(to5Count);
		to5Count.setBounds(270, 240, 25, 25);
		to5Count.setEnabled(false);
		resendData = new JRadioButton("Resend");
		cp.add(resendData);
		resendData.setBounds(300, 270, 80, 25);
		resendCount = new JTextField("");
		cp.add(resendCount);
		resendCount.setBounds(270, 270, 25, 25);
		resendCount.setEnabled(false);
		// Resend joins the group after its count field has been created. Group membership does not
		// depend on the order in which components are added.
		radio5Buttons.add(resendData);
		badCRC5 = new JLabel("Bad CRC");
		// The label belongs to no button group. The group-five listeners use the Resend selection
		// to decide whether its count field is enabled.
		cp.add(badCRC5);
		badCRC5.setBounds(330, 300, 80, 25);
		badCRC5Count = new JTextField("");
		cp.add(badCRC5Count);
		badCRC5Count.setBounds(300, 300, 25, 25);
		badCRC5Count.setEnabled(false);
		
		// Enter in a count field parses its text and sends it to the matching simulator setter.
		// Empty text is skipped, so the simulator keeps whatever count it had before.
		nack1Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (nack1Count.getText().length() > 0) {
					simulator.setNack1Count(Integer.parseInt(nack1Count.getText()));
				}
			}
		});
		enq1Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (enq1Count.getText().length() > 0) {
					simulator.setEnq1Count(Integer.parseInt(enq1Count.getText()));
				}
			}
		});
		to1Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (to1Count.getText().length() > 0) {
					simulator.setTo1Count(Integer.parseInt(to1Count.getText()));
				}
			}
		});
		nack2Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (nack2Count.getText().length() > 0) {
					simulator.setNack2Count(Integer.parseInt(nack2Count.getText()));
				}
			}
		});
		enq2Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (enq2Count.getText().length() > 0) {
					simulator.setEnq2Count(Integer.parseInt(enq2Count.getText()));
				}
			}
		});
		to2Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (to2Count.getText().length() > 0) {
					simulator.setTo2Count(Integer.parseInt(to2Count.getText()));
				}
			}
		});
		rom3Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (rom3Count.getText().length() > 0) {
					simulator.setRom3Count(Integer.parseInt(rom3Count.getText()));
				}
			}
		});
		enq4Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (enq4Count.getText().length() > 0) {
					simulator.setEnq4Count(Integer.parseInt(enq4Count.getText()));
				}
			}
		});
		rom4Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rom4Count.getText().length() > 0) {
					simulator.setRom4Count(Integer.parseInt(rom4Count.getText()));
				}
			}
		});
		to4Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (to4Count.getText().length() > 0) {
					simulator.setTo4Count(Integer.parseInt(to4Count.getText()));
				}
			}
		});
		badCRC4Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (badCRC4Count.getText().length() > 0) {
					simulator.setBadCRC4Count(Integer.parseInt(badCRC4Count.getText()));
				}
			}
		});
		// The length is sent only when its field holds text.
		maxLengte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (maxLengte.getText().length() > 0) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
				}
			}
		});
		// This field parses inside a try block and does not check the length first. Empty text
		// also fails the parse, so clearing the field and pressing Enter sends 0. Text such as "x"
		// sends 0 and empties the field.
		maxLengteCount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					simulator.setMaxLengteCount(Integer.parseInt(maxLengteCount.getText()));
				} catch (NumberFormatException ne) {
					simulator.setMaxLengteCount(0);
					maxLengteCount.setText("");
				}
			}
		});
		enq5Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (enq5Count.getText().length() > 0) {
					simulator.setEnq5Count(Integer.parseInt(enq5Count.getText()));
				}
			}
		});
		rom5Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rom5Count.getText().length() > 0) {
					simulator.setRom5Count(Integer.parseInt(rom5Count.getText()));
				}
			}
		});
		to5Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (to5Count.getText().length() > 0) {
					simulator.setTo5Count(Integer.parseInt(to5Count.getText()));
				}
			}
		});
		resendCount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (resendCount.getText().length() > 0) {
					simulator.setResendCount(Integer.parseInt(resendCount.getText()));
				}
			}
		});
		badCRC5Count.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (badCRC5Count.getText().length() > 0) {
					simulator.setBadCRC5Count(Integer.parseInt(badCRC5Count.getText()));
				}
			}
		});

		// Focus loss repeats the Enter path. A value typed and then left by tabbing or clicking
		// away still reaches the simulator without Enter being pressed.
		nack1Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (nack1Count.getText().length() > 0) {
					simulator.setNack1Count(Integer.parseInt(nack1Count.getText()));
				}
			}
		});
		enq1Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (enq1Count.getText().length() > 0) {
					simulator.setEnq1Count(Integer.parseInt(enq1Count.getText()));
				}
			}
		});
		to1Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (to1Count.getText().length() > 0) {
					simulator.setTo1Count(Integer.parseInt(to1Count.getText()));
				}
			}
		});
		nack2Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (nack2Count.getText().length() > 0) {
					simulator.setNack2Count(Integer.parseInt(nack2Count.getText()));
				}
			}
		});
		enq2Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (enq2Count.getText().length() > 0) {
					simulator.setEnq2Count(Integer.parseInt(enq2Count.getText()));
				}
			}
		});
		to2Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (to2Count.getText().length() > 0) {
					simulator.setTo2Count(Integer.parseInt(to2Count.getText()));
				}
			}
		});
		rom3Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (rom3Count.getText().length() > 0) {
					simulator.setRom3Count(Integer.parseInt(rom3Count.getText()));
				}
			}
		});
		enq4Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (enq4Count.getText().length() > 0) {
					simulator.setEnq4Count(Integer.parseInt(enq4Count.getText()));
				}
			}
		});
		rom4Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (rom4Count.getText().length() > 0) {
					simulator.setRom4Count(Integer.parseInt(rom4Count.getText()));
				}
			}
		});
		to4Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (to4Count.getText().length() > 0) {
					simulator.setTo4Count(Integer.parseInt(to4Count.getText()));
				}
			}
		});
		badCRC4Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (badCRC4Count.getText().length() > 0) {
					simulator.setBadCRC4Count(Integer.parseInt(badCRC4Count.getText()));
				}
			}
		});
		// Same parse-or-reset handling as the Enter listener of this field. A field left empty
		// therefore sends 0 to the simulator.
		maxLengteCount.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				try {
					simulator.setMaxLengteCount(Integer.parseInt(maxLengteCount.getText()));
				} catch (NumberFormatException e) {
					simulator.setMaxLengteCount(0);
					maxLengteCount.setText("");
				}
			}
		});
		enq5Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (enq5Count.getText().length() > 0) {
					simulator.setEnq5Count(Integer.parseInt(enq5Count.getText()));
				}
			}
		});
		rom5Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (rom5Count.getText().length() > 0) {
					simulator.setRom5Count(Integer.parseInt(rom5Count.getText()));
				}
			}
		});
		to5Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (to5Count.getText().length() > 0) {
					simulator.setTo5Count(Integer.parseInt(to5Count.getText()));
				}
			}
		});
		resendCount.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (resendCount.getText().length() > 0) {
					simulator.setResendCount(Integer.parseInt(resendCount.getText()));
				}
			}
		});
		badCRC5Count.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (badCRC5Count.getText().length() > 0) {
					simulator.setBadCRC5Count(Integer.parseInt(badCRC5Count.getText()));
				}
			}
		});

		// On iconify or deactivate, the count of every selected non-default choice is sent again.
		// A selected choice whose count field is empty is skipped, as in the fields' own listeners.
		addWindowListener(new WindowAdapter() {
			// Walks every group and sends only the count of the selected non-default choice. For
			// example, with Timeout selected in group one and "3" in its field, only
			// setTo1Count(3) runs for that group.
			public void windowIconified(WindowEvent event) {
				if (nack1Button.isSelected() && nack1Count.getText().length() > 0) {
					simulator.setNack1Count(Integer.parseInt(nack1Count.getText()));
				}
				if (enq1Button.isSelected() && enq1Count.getText().length() > 0) {
					simulator.setEnq1Count(Integer.parseInt(enq1Count.getText()));
				}
				if (to1Button.isSelected() && to1Count.getText().length() > 0) {
					simulator.setTo1Count(Integer.parseInt(to1Count.getText()));
				}
				if (nack2Button.isSelected() && nack2Count.getText().length() > 0) {
					simulator.setNack2Count(Integer.parseInt(nack2Count.getText()));
				}
				if (enq2Button.isSelected() && enq2Count.getText().length() > 0) {
					simulator.setEnq2Count(Integer.parseInt(enq2Count.getText()));
				}
				if (to2Button.isSelected() && to2Count.getText().length() > 0) {
					simulator.setTo2Count(Integer.parseInt(to2Count.getText()));
				}
				if (rom3Button.isSelected() && rom3Count.getText().length() > 0) {
					simulator.setRom3Count(Integer.parseInt(rom3Count.getText()));
				}
				if (enq4Button.isSelected() && enq4Count.getText().length() > 0) {
					simulator.setEnq4Count(Integer.parseInt(enq4Count.getText()));
				}
				if (rom4Button.isSelected() && rom4Count.getText().length() > 0) {
					simulator.setRom4Count(Integer.parseInt(rom4Count.getText()));
				}
				if (to4Button.isSelected() && to4Count.getText().length() > 0) {
					simulator.setTo4Count(Integer.parseInt(to4Count.getText()));
				}
				if (badCRC4.isSelected() && badCRC4Count.getText().length() > 0) {
					simulator.setBadCRC4Count(Integer.parseInt(badCRC4Count.getText()));
				}
				// The Max lengte count uses the same parse-or-reset rule as its field listeners,
				// so an empty field sends 0 here instead of being skipped.
				if (maxLengteBut.isSelected()) {
					try {
						simulator.setMaxLengteCount(Integer.parseInt(maxLengteCount.getText()));
					} catch (NumberFormatException ne) {
						simulator.setMaxLengteCount(0);
						maxLengteCount.setText("");
						maxLengteBut.setSelected(false);
					}
				}
				if (enq5Button.isSelected() && enq5Count.getText().length() > 0) {
					simulator.setEnq5Count(Integer.parseInt(enq5Count.getText()));
				}
				if (rom5Button.isSelected() && rom5Count.getText().length() > 0) {
					simulator.setRom5Count(Integer.parseInt(rom5Count.getText()));
				}
				if (to5Button.isSelected() && to5Count.getText().length() > 0) {
					simulator.setTo5Count(Integer.parseInt(to5Count.getText()));
				}
				// The Bad CRC count is parsed only when its field holds text.
				if (resendData.isSelected() && resendCount.getText().length() > 0) {
					simulator.setResendCount(Integer.parseInt(resendCount.getText()));
					// The Bad CRC count is sent only inside the Resend branch. This matches its
					// field, which is enabled only while Resend is selected.
					if (badCRC5Count.getText().length() > 0)
						simulator.setBadCRC5Count(Integer.parseInt(badCRC5Count.getText()));
				}

			}

			// Performs the same steps as windowIconified. A change to either handler must be made
			// in both, or the two events will send different values.
			public void windowDeactivated(WindowEvent event) {
				if (nack1Button.isSelected() && nack1Count.getText().length() > 0) {
					simulator.setNack1Count(Integer.parseInt(nack1Count.getText()));
				}
				if (enq1Button.isSelected() && enq1Count.getText().length() > 0) {
					simulator.setEnq1Count(Integer.parseInt(enq1Count.getText()));
				}
				if (to1Button.isSelected() && to1Count.getText().length() > 0) {
					simulator.setTo1Count(Integer.parseInt(to1Count.getText()));
				}
				if (nack2Button.isSelected() && nack2Count.getText().length() > 0) {
					simulator.setNack2Count(Integer.parseInt(nack2Count.getText()));
				}
				if (enq2Button.isSelected() && enq2Count.getText().length() > 0) {
					simulator.setEnq2Count(Integer.parseInt(enq2Count.getText()));
				}
				if (to2Button.isSelected() && to2Count.getText().length() > 0) {
					simulator.setTo2Count(Integer.parseInt(to2Count.getText()));
				}
				if (rom3Button.isSelected() && rom3Count.getText().length() > 0) {
					simulator.setRom3Count(Integer.parseInt(rom3Count.getText()));
				}
				if (enq4Button.isSelected() && enq4Count.getText().length() > 0) {
					simulator.setEnq4Count(Integer.parseInt(enq4Count.getText()));
				}
				if (rom4Button.isSelected() && rom4Count.getText().length() > 0) {
					simulator.setRom4Count(Integer.parseInt(rom4Count.getText()));
				}
				if (to4Button.isSelected() && to4Count.getText().length() > 0) {
					simulator.setTo4Count(Integer.parseInt(to4Count.getText()));
				}
				if (badCRC4.isSelected() && badCRC4Count.getText().length() > 0) {
					simulator.setBadCRC4Count(Integer.parseInt(badCRC4Count.getText()));
				}
				if (maxLengteBut.isSelected()) {
					try {
						simulator.setMaxLengteCount(Integer.parseInt(maxLengteCount.getText()));
					} catch (NumberFormatException ne) {
						simulator.setMaxLengteCount(0);
						maxLengteCount.setText("");
						maxLengteBut.setSelected(false);
					}
				}
				if (enq5Button.isSelected() && enq5Count.getText().length() > 0) {
					simulator.setEnq5Count(Integer.parseInt(enq5Count.getText()));
				}
				if (rom5Button.isSelected() && rom5Count.getText().length() > 0) {
					simulator.setRom5Count(Integer.parseInt(rom5Count.getText()));
				}
				if (to5Button.isSelected() && to5Count.getText().length() > 0) {
					simulator.setTo5Count(Integer.parseInt(to5Count.getText()));
				}
				if (resendData.isSelected() && resendCount.getText().length() > 0) {
					simulator.setResendCount(Integer.parseInt(resendCount.getText()));
					if (badCRC5Count.getText().length() > 0)
						simulator.setBadCRC5Count(Integer.parseInt(badCRC5Count.getText()));
				}
			}
		});

		// All four group-one buttons share this body. It recomputes every count field from the
		// current selection, not from the button that was clicked. Clicking Timeout enables
		// to1Count and disables enq1Count and nack1Count.
		enq1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq1Count.setEnabled(enq1Button.isSelected());
				to1Count.setEnabled(to1Button.isSelected());
				nack1Count.setEnabled(nack1Button.isSelected());
			}
		});
		to1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq1Count.setEnabled(enq1Button.isSelected());
				to1Count.setEnabled(to1Button.isSelected());
				nack1Count.setEnabled(nack1Button.isSelected());
			}
		});
		nack1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq1Count.setEnabled(enq1Button.isSelected());
				to1Count.setEnabled(to1Button.isSelected());
				nack1Count.setEnabled(nack1Button.isSelected());
			}
		});
		// Selecting Ack leaves all three group-one count fields disabled, since none of their
		// buttons is selected.
		ack1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq1Count.setEnabled(enq1Button.isSelected());
				to1Count.setEnabled(to1Button.isSelected());
				nack1Count.setEnabled(nack1Button.isSelected());
			}
		});

		// Same recompute-all rule for group two: whichever of Enq, Timeout or Nack is selected
		// gets its field enabled, and Ack leaves all three disabled.
		to2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq2Count.setEnabled(enq2Button.isSelected());
				to2Count.setEnabled(to2Button.isSelected());
				nack2Count.setEnabled(nack2Button.isSelected());
			}
		});
		enq2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq2Count.setEnabled(enq2Button.isSelected());
				to2Count.setEnabled(to2Button.isSelected());
				nack2Count.setEnabled(nack2Button.isSelected());
			}
		});
		nack2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq2Count.setEnabled(enq2Button.isSelected());
				to2Count.setEnabled(to2Button.isSelected());
				nack2Count.setEnabled(nack2Button.isSelected());
			}
		});
		ack2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq2Count.setEnabled(enq2Button.isSelected());
				to2Count.setEnabled(to2Button.isSelected());
				nack2Count.setEnabled(nack2Button.isSelected());
			}
		});

		// Group three has one count field, enabled only while Rommel is selected.
		enq3Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				rom3Count.setEnabled(rom3Button.isSelected());
			}
		});
		rom3Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				rom3Count.setEnabled(rom3Button.isSelected());
			}
		});

		// Besides the count fields, each group-four button sends the length setting. With Max
		// lengte selected and "25" in the length field, the simulator gets setMaxLengte(25) and
		// the count field is enabled. Choosing any other group-four button sends 0 for both the
		// length and the count.
		data4Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					// The length and its count are both reset to 0, so the simulator does not keep
					// a length limit after another choice replaces Max lengte.
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}
			}
		});
		enq4Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}
			}
		});
		rom4Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}
			}
		});
		to4Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}
			}
		});
		badCRC4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}
			}
		});
		// The Max lengte button runs the same body as the rest of its group. The length field is
		// parsed again on every click while this choice is selected.
		maxLengteBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enq4Count.setEnabled(enq4Button.isSelected());
				rom4Count.setEnabled(rom4Button.isSelected());
				to4Count.setEnabled(to4Button.isSelected());
				badCRC4Count.setEnabled(badCRC4.isSelected());
				maxLengte.setEnabled(maxLengteBut.isSelected());
				if (maxLengteBut.isSelected()) {
					simulator.setMaxLengte(Integer.parseInt(maxLengte.getText()));
					maxLengteCount.setEnabled(true);
				} else {
					simulator.setMaxLengte(0);
					simulator.setMaxLengteCount(0);
					maxLengteCount.setEnabled(false);
				}

			}
		});

		// Every group-five button shares this body. The Bad CRC field follows resendData rather
		// than a button of its own, because Bad CRC is only a label.
		eot5Button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				enq5Count.setEnabled(enq5Button.isSelected());
				rom5Count.setEnabled(rom5Button.isSelected());
				to5Count.setEnabled(to5Button.isSelected());
				resendCount.setEnabled(resendData.isSelected());
				badCRC5Count.setEnabled(resendData.isSelected());
			}
		});
		enq5Button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				enq5Count.setEnabled(enq5Button.isSelected());
				rom5Count.setEnabled(rom5Button.isSelected());
				to5Count.setEnabled(to5Button.isSelected());
				resendCount.setEnabled(resendData.isSelected());
				badCRC5Count.setEnabled(resendData.isSelected());
			}
		});
		rom5Button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				enq5Count.setEnabled(enq5Button.isSelected());
				rom5Count.setEnabled(rom5Button.isSelected());
				to5Count.setEnabled(to5Button.isSelected());
				resendCount.setEnabled(resendData.isSelected());
				badCRC5Count.setEnabled(resendData.isSelected());
			}
		});
		to5Button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				enq5Count.setEnabled(enq5Button.isSelected());
				rom5Count.setEnabled(rom5Button.isSelected());
				to5Count.setEnabled(to5Button.isSelected());
				resendCount.setEnabled(resendData.isSelected());
				badCRC5Count.setEnabled(resendData.isSelected());
			}
		});
		resendData.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				enq5Count.setEnabled(enq5Button.isSelected());
				rom5Count.setEnabled(rom5Button.isSelected());
				to5Count.setEnabled(to5Button.isSelected());
				resendCount.setEnabled(resendData.isSelected());
				badCRC5Count.setEnabled(resendData.isSelected());
			}
		});

		// The components were added after the frame became visible in init. This call validates
		// the now-populated frame and brings it forward.
		show();

		Syslog.debug("einde");
	}

	/**
	 * Every count setter follows one pattern. A count above 0 is shown as text, for example 3
	 * becomes "3". Zero or a negative count empties the field, selects the group's default button
	 * and disables the field. setSelected fires no ActionEvent, so the enable listeners do not
	 * run, and the setter disables the field itself.
	 */
	public void setNack1Count(int count) {
		if (count > 0) {
			nack1Count.setText(Integer.toString(count));
		} else {
			nack1Count.setText("");
			ack1Button.setSelected(true);
			nack1Count.setEnabled(false);
		}
	}
	/**
	 * Group-two counterpart of setNack1Count. A count of 0 or less falls back to Ack in group two.
	 */
	public void setNack2Count(int count) {
		if (count > 0) {
			nack2Count.setText(Integer.toString(count));
		} else {
			nack2Count.setText("");
			ack2Button.setSelected(true);
			nack2Count.setEnabled(false);
		}
	}
	/**
	 * A count of 0 or less selects Ack. The enq1Count field is disabled explicitly, since the
	 * group-one listeners are not triggered.
	 */
	public void setEnq1Count(int count) {
		if (count > 0) {
			enq1Count.setText(Integer.toString(count));
		} else {
			enq1Count.setText("");
			ack1Button.setSelected(true);
			enq1Count.setEnabled(false);
		}
	}
	public void setEnq2Count(int count) {
		if (count > 0) {
			enq2Count.setText(Integer.toString(count));
		} else {
			enq2Count.setText("");
			ack2Button.setSelected(true);
			enq2Count.setEnabled(false);
		}
	}
	/**
	 * Group three falls back to Enq, its only other choice, when the count is 0 or less.
	 */
	public void setRom3Count(int count) {
		if (count > 0) {
			rom3Count.setText(Integer.toString(count));
		} else {
			rom3Count.setText("");
			enq3Button.setSelected(true);
			rom3Count.setEnabled(false);
		}
	}
	/**
	 * Group four falls back to Data. The Max lengte length field keeps its current enabled state,
	 * because this setter touches only rom4Count.
	 */
	public void setRom4Count(int count) {
		if (count > 0) {
			rom4Count.setText(Integer.toString(count));
		} else {
			rom4Count.setText("");
			data4Button.setSelected(true);
			rom4Count.setEnabled(false);
		}
	}
	/**
	 * Group five falls back to Eot when the count is 0 or less.
	 */
	public void setRom5Count(int count) {
		if (count > 0) {
			rom5Count.setText(Integer.toString(count));
		} else {
			rom5Count.setText("");
			eot5Button.setSelected(true);
			rom5Count.setEnabled(false);
		}
	}

	public void setTo1Count(int count) {
		if (count > 0) {
			to1Count.setText(Integer.toString(count));
		} else {
			to1Count.setText("");
			ack1Button.setSelected(true);
			to1Count.setEnabled(false);
		}
	}
	public void setTo2Count(int count) {
		if (count > 0) {
			to2Count.setText(Integer.toString(count));
		} else {
			to2Count.setText("");
			ack2Button.setSelected(true);
			to2Count.setEnabled(false);
		}
	}
	/**
	 * Same fallback to Data as setRom4Count, applied to the group-four Timeout count.
	 */
	public void setTo4Count(int count) {
		if (count > 0) {
			to4Count.setText(Integer.toString(count));
		} else {
			to4Count.setText("");
			data4Button.setSelected(true);
			to4Count.setEnabled(false);
		}
	}
	
	public void setTo5Count(int count) {
		if (count > 0) {
			to5Count.setText(Integer.toString(count));
		} else {
			to5Count.setText("");
			eot5Button.setSelected(true);
			to5Count.setEnabled(false);
		}
	}
	
	public void setEnq4Count(int count) {
		if (count > 0) {
			enq4Count.setText(Integer.toString(count));
		} else {
			enq4Count.setText("");
			data4Button.setSelected(true);
			enq4Count.setEnabled(false);
		}
	}
	public void setEnq5Count(int count) {
		if (count > 0) {
			enq5Count.setText(Integer.toString(count));
		} else {
			enq5Count.setText("");
			eot5Button.setSelected(true);
			enq5Count.setEnabled(false);
		}
	}
	public void setBadCRC4Count(int count) {
		if (count > 0) {
			badCRC4Count.setText(Integer.toString(count));
		} else {
			badCRC4Count.setText("");
			data4Button.setSelected(true);
			badCRC4Count.setEnabled(false);
		}
	}
	/**
	 * Only the text changes here. Bad CRC has no radio button, so no selection is reset, and the
	 * field's enabled state stays tied to Resend.
	 */
	public void setBadCRC5Count(int count) {
		if (count > 0) {
			badCRC5Count.setText(Integer.toString(count));
		} else {
			badCRC5Count.setText("");
		}
	}
	/**
	 * A count of 0 or less empties and disables the count field and leaves the group on Data. The
	 * length field and the simulator's length are not changed by this setter.
	 */
	public void setMaxLengteCount(int count) {
		if (count > 0) {
			maxLengteCount.setText(Integer.toString(count));
		} else {
			maxLengteCount.setText("");
			data4Button.setSelected(true);
			maxLengteCount.setEnabled(false);
			maxLengteBut.setSelected(false);
		}
	}
	/**
	 * Because the Bad CRC field depends on Resend, a count of 0 or less disables both fields,
	 * while only the Resend text is cleared.
	 */
	public void setResendCount(int count) {
		if (count > 0) {
			resendCount.setText(Integer.toString(count));
		} else {
			resendCount.setText("");
			eot5Button.setSelected(true);
			resendCount.setEnabled(false);
			badCRC5Count.setEnabled(false);
		}
	}

	/**
	 * Runs on the event thread, where the constructor hands it, and builds the whole window there.
	 */
	public void run() {
		init();
	}

	/**
	 * Builds a frame with no simulator and places it at screen position 200,100. The components
	 * themselves are built later, on the event thread.
	 */
	public static void main(String[] args) {
		EuroCaisseTpeProtocolFrame frame = new EuroCaisseTpeProtocolFrame(null);
		frame.setLocation(200, 100);
	}
}
