/*
 * Simulates a weighing scale as a Swing panel with a slider from 0 to 15000 grams, a zero button,
 * number labels 1 to 15 that step the slider to that many kilograms, a text field for typed
 * kilograms, and two checkboxes that force an underflow or overload status. Each input either goes
 * through the slider's change listener or writes directly to the shared Weight object, which other
 * code reads through getWeight. The slider listener, the text field and the checkboxes update that
 * object inside synchronized(weight) blocks. While the value moves or is dragged, the kg label is
 * hidden and the weight is marked unstable. Both are restored once movement ends.
 */
package be.brivenia.javapos.dialogscalesimulator;

import be.brivenia.javapos.Syslog;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Uses a null layout, so every child is placed by absolute location and size. Children are created
 * lazily by their getters, and the constructor calls every getter once, so enableWeight can rely
 * on all fields being set.
 */
public class Balans extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one setDebug call switches Syslog tracing on or off for every Balans instance.
	 */
	private static boolean debug = false;
	public static void setDebug(boolean enable) { debug = enable; }

	// The weight
	private Weight weight = new Weight();
	
	/**
	 * Each component field stays null until its getter first runs; the getters then return the
	 * same instance.
	 */
	private JSlider jSlider = null;
	private JButton jButton = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JLabel jLabel5 = null;
	private JLabel jLabel6 = null;
	private JLabel jLabel7 = null;
	private JLabel jLabel8 = null;
	private JLabel jLabel9 = null;
	private JLabel jLabel10 = null;
	private JLabel jLabel11 = null;
	private JLabel jLabel12 = null;
	private JLabel jLabel13 = null;
	private JLabel jLabel14 = null;
	private JLabel jLabel15 = null;
	private JLabel jLabelkg = null;
	private JTextField jTextField = null;
	private Checkbox checkboxUnderflow = null;
	long sliderMoveStepTime = 20;			// Step in milliseconds
	int sliderMoveStepValue = 25;		// Step in grams
	int sliderMoveEndValue = 0;			// Final weight in grams
	/**
	 * Holds the most recently started movement thread, or null when none is running. The slider's
	 * change listener reads it to decide whether a value change may be marked stable.
	 */
	SliderMoveThread sliderMoveThread = null;
	/**
	 * Formats kilograms with at least one integer digit and exactly three decimals, using the
	 * default locale's decimal separator; 0.5 becomes 0.500 or 0,500.
	 */
	DecimalFormat weightFormat = new DecimalFormat("#0.000");
	
	/**
	 * Moves the slider toward sliderMoveEndValue in steps of sliderMoveStepValue grams, pausing
	 * sliderMoveStepTime milliseconds between steps.
	 */
	class SliderMoveThread extends Thread {
		final Balans owner;
		 
		/**
		 * The thread starts itself, so the caller gets a running thread and the owner's slider, kg
		 * label and text field must already exist.
		 */
		public SliderMoveThread(Balans owner, String name) {
			super(name);
			this.owner = owner;
			start();
		}
		// Moves the slider to the requested weight in steps to simulate a real scale.
		public synchronized void run() {
			owner.jLabelkg.setVisible(false);				// lets kg label dissapear
			owner.weight.setStableWeight(false);							// and makes it unstable
			// The target is re-read on every pass, so a new value written by startSliderMove while
			// this thread runs redirects the same thread without starting another.
			while(owner.jSlider.getValue() != owner.sliderMoveEndValue) 	{ // slides while not at last value
				// Each step runs on the event thread, like the slider's change listener it fires.
				try { SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				// Each step is clamped to the target. From 990 toward 1000, 990 + 25 = 1015
				// exceeds 1000, so the slider is set to exactly 1000 and the loop ends. From 0 to
				// 1000 this takes 40 steps of at least 20 ms each.
				if(owner.jSlider.getValue() < owner.sliderMoveEndValue)	{	// Slide from left to right
					if(owner.jSlider.getValue() + owner.sliderMoveStepValue > owner.sliderMoveEndValue) { 	// if in the next step the end point is reached
						owner.jSlider.setValue(owner.sliderMoveEndValue);	// set at the end point
					} else {
						owner.jSlider.setValue(owner.jSlider.getValue() + owner.sliderMoveStepValue);		// otherwise take a step
					}
	
				} else {										// Slide from right to left
					if(owner.jSlider.getValue() - owner.sliderMoveStepValue < owner.sliderMoveEndValue) {	// if in the next step the end point is reached
						owner.jSlider.setValue(owner.sliderMoveEndValue);	// set at the end point
					} else {
						owner.jSlider.setValue(owner.jSlider.getValue() - owner.sliderMoveStepValue);		// otherwise take a step
					}
				} // End slide left to right / right to left
				}}); } catch (Exception e) { }
				
				// After each step the thread waits, then spins while the user is dragging the
				// slider, so a drag in progress holds the movement until it is released.
				try {
					sleep(sliderMoveStepTime);								// wait for the stepTime milliseconds
					while(owner.jSlider.getValueIsAdjusting());
				} catch (InterruptedException e) {
				}
			} // end of while
			
			if(Balans.debug) Syslog.debug("sliderMoveThread stop !!!!!");
			// Cleared before the restore below, so later value changes seen by the change listener
			// count as stable. When several movement threads run, the first to finish clears it.
			owner.sliderMoveThread = null;	// the thread is finished
			// Queued on the event thread, so the label, stability and text-field state are
			// restored only after the last step has been applied there.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			owner.jLabelkg.setVisible(true);				// now lets kg label appear
			owner.weight.setStableWeight(true);							// and makes it stable
			owner.jTextField.setEditable(true);						// enable jtextfield back
			owner.jTextField.setRequestFocusEnabled(true);
			}});
		} // End run
	} // End class SliderMoveThread
	
	/**
	 * Called by the number labels with a target in grams. A first click stores the target and
	 * starts a thread only if none is running; otherwise the running thread picks up the new
	 * target on its next pass. A repeated click on the same target starts one more thread. Each
	 * thread steps on its own, so two threads move the slider about twice as fast.
	 */
	void startSliderMove(int endValue) {
		if(sliderMoveEndValue == endValue) {
			// true if user clicks a second time on the same number to make the slider run faster
			
			if(Balans.debug) Syslog.debug("start other sliderMoveThread to fasten movement ");
			
			jLabelkg.setVisible(false);						// let kg label disapear
			weight.setStableWeight(false);									// make it unstable
			
			jTextField.setEditable(false);					// disable textfield
			jTextField.setRequestFocusEnabled(false);
			
			// The text field is made non-editable and unfocusable during movement, so focus is
			// moved to the slider instead.
			jSlider.requestFocus();								// because no focus to textfield
			// The reference is overwritten by the newest thread; earlier threads keep running
			// until the slider reaches the target.
			sliderMoveThread = new SliderMoveThread(this, "SliderMoveThread");	// start an additional movement thread
		} else {
			sliderMoveEndValue = endValue;								// true by first click
			if(Balans.debug) Syslog.debug("new sliderMoveEndValue = " + sliderMoveEndValue); 
			// A running thread already reads the new target, so only the idle case needs a new
			// thread.
			if (sliderMoveThread == null) {
				if(Balans.debug) Syslog.debug("start new sliderMoveThread ");
				jLabelkg.setVisible(false);						// let kg label disapear
				weight.setStableWeight(false);									// make it unstable
				
				jTextField.setEditable(false);					// disable textfield
				jTextField.setRequestFocusEnabled(false);
				
				jSlider.requestFocus();								// because no focus to textfield
				sliderMoveThread = new SliderMoveThread(this, "SliderMoveThread");	// start the movement
			}
		}
	}
	
	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider();
			// jSlider is assigned before this call. getJTextField calls getJSlider back, receives
			// this partly configured slider, and so cannot recurse without end.
			jSlider.setNextFocusableComponent(getJTextField());
			jSlider.setSize(new Dimension(750, 29));
			jSlider.setPaintTrack(true);
			jSlider.setPaintTicks(true);
			// The range 0 to 15000 is in grams and matches the 0 to 15 kg limit checked in the
			// text field.
			jSlider.setMaximum(15000);
			jSlider.setMajorTickSpacing(1000);
			jSlider.setPaintLabels(false);
			jSlider.setValue(0);
			jSlider.setLocation(new Point(21, 5));
			jSlider.setFont(new Font("Dialog", 1, 12));
			jSlider.setMinorTickSpacing(2);
			jSlider.setSnapToTicks(true);
			jSlider.setToolTipText("Slide the wiper to change weight");
			jSlider.setRequestFocusEnabled(true);
			
			jSlider.addPropertyChangeListener(new PropertyChangeListener() {			// event for JSlider
				public void propertyChange(final PropertyChangeEvent e) {
					if(e.getPropertyName().equals("value")) if(Balans.debug) Syslog.debug("propertyChange(value)");
				}
			});
			jSlider.addChangeListener(new ChangeListener() {

				// Runs for every value change, whether from dragging, the zero button, the
				// movement threads, the text field or the checkboxes. It copies the slider value
				// into the weight and the text field, so these three stay in step.
				public void stateChanged(final ChangeEvent e) {
					if(Balans.debug) Syslog.debug("stateChanged()");
					if (jSlider.equals(e.getSource())) { 
						synchronized(weight) { 
							weight.setChanged(true); 
							weight.setDisplayMustUpdate(true); 
							synchronized(jTextField) {
								int wt = jSlider.getValue();
								// Below 6000 g the minor ticks are 2 g apart; from 6000 g up they
								// are 5 g apart.
								if(wt < 6000) {
									jSlider.setMinorTickSpacing(2);
								}
								else {
									jSlider.setMinorTickSpacing(5);
								}
								weight.setBruttoWeight(jSlider.getValue());
								// Grams are shown as kilograms: 2500 g becomes 2.5 and is
								// displayed as 2.500 in the locale's format.
								jTextField.setText(weightFormat.format(weight.getBruttoWeight() / 1000.0));
							}
							synchronized(jLabelkg) {
								// A user drag makes the weight unstable. A programmatic change is
								// marked stable only when no movement thread is running; otherwise
								// the thread restores stability when it ends.
								if(jSlider.getValueIsAdjusting()) {
									jLabelkg.setVisible(false); 			// show unstable when slider is moved
									weight.setStableWeight(false);					// movement is from user so it is unstable
								} else if(sliderMoveThread == null) {
									jLabelkg.setVisible(true);				// user wants to display stable weight
									weight.setStableWeight(true);
								}
							}
						}
		
					}
				}
			});

		}
		return jSlider;
	}
	
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setSize(new Dimension(30, 33));
			jButton.setText("0");
			jButton.setLocation(new Point(14, 34));
			jButton.setToolTipText("Zero's the Scale");
			jButton.setMargin(new Insets(2, 4, 2, 4));
			jButton.setRequestFocusEnabled(false);
			
			// The listener checks isEnabled itself, so clicks have no effect while the checkboxes
			// hold the controls disabled. Setting the slider to 0 goes through its change
			// listener. It does not change sliderMoveEndValue, so a still-running movement thread
			// keeps stepping toward its old target.
			jButton.addMouseListener(new java.awt.event.MouseAdapter() {   // zero button
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					if(jButton.isEnabled()) {
						jSlider.setValue(0);						// set silder at 0
						jSlider.requestFocus();
					}
				}
			});
			

		}
		return jButton;
	}
	
	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setSize(new Dimension(20, 30));
			jLabel1.setText("1");
			jLabel1.setHorizontalAlignment(JLabel.CENTER);
			jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel1.setLocation(new Point(68, 35));
			jLabel1.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			
			// Each number label from 1 to 15 follows this pattern with its own target of n times
			// 1000 grams, and each checks isEnabled for the same reason as the zero button.
			jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {    // a click on a number moves the slider gradually to that weight
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if(jLabel1.isEnabled()) startSliderMove(1000); 
				}
			});

		}
		return jLabel1;
	}
	
	
	/**
	 * Sizes the panel at 890 by 70 and sets that as the preferred size, so a parent layout keeps
	 * the absolute-positioned children visible.
	 */
	public Balans() {
		super();
		setLayout(null);
		setSize(new Dimension(890, 70));
		setPreferredSize(getSize());
		setVisible(true);
		setEnabled(true);
		add(getJButton(), null);
		// getJSlider also creates the text field through its focus link, so the later
		// getJTextField call returns that same instance.
		add(getJSlider(), null);
		add(getJLabel1());
		add(getJLabel2());
		add(getJLabel3());
		add(getJLabel4());
		add(getJLabel5());
		add(getJLabel6());
		add(getJLabel7());
		add(getJLabel8());
		add(getJLabel9());
		add(getJLabel10());
		add(getJLabel11());
		add(getJLabel12());
		add(getJLabel13());
		add(getJLabel14());
		add(getJLabel15());
		add(getJTextField());
		add(getJLabelkg());
		add(getCheckboxUnderflow());
		add(getCheckboxOverload());
	}
	
	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setSize(new Dimension(20, 30));
			jLabel2.setText("2");
			jLabel2.setLocation(new Point(116, 35));
			jLabel2.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel2.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					if(jLabel2.isEnabled()) startSliderMove(2000);
				}
			});

		}
		return jLabel2;
	}
	
	private JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setSize(new Dimension(20, 30));
			jLabel3.setText("3");
			jLabel3.setLocation(new Point(166, 35));
			jLabel3.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel3.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if(jLabel3.isEnabled()) startSliderMove(3000);
				}
			});

		}
		return jLabel3;
	}
	
	private JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setSize(new Dimension(20, 30));
			jLabel4.setText("4");
			jLabel4.setLocation(new Point(215, 35));
			jLabel4.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel4.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel4.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					if(jLabel4.isEnabled()) startSliderMove(4000);
				}
			});

		}
		return jLabel4;
	}
	
	private JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setSize(new Dimension(20, 30));
			jLabel5.setText("5");
			jLabel5.setLocation(new Point(263, 35));
			jLabel5.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel5.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel5.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					if(jLabel5.isEnabled()) startSliderMove(5000);
				}
			});

		}
		return jLabel5;
	}
	
	private JLabel getJLabel6() {
		if (jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setSize(new Dimension(20, 30));
			jLabel6.setText("6");
			jLabel6.setLocation(new Point(313, 35));
			jLabel6.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel6.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel6.addMouseListener(new java.awt.event.MouseAdapter() {  
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if(jLabel6.isEnabled()) startSliderMove(6000);
				}
			});

		}
		return jLabel6;
	}
	
	
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setNextFocusableComponent(getJSlider());
			jTextField.setSize(new Dimension(83, 30));
			jTextField.setBackground(new Color(204, 204, 204));
			jTextField.setFont(new Font("Monospaced", 1, 20));
			jTextField.setText(" 0,000");
			jTextField.setHorizontalAlignment(JTextField.RIGHT);
			jTextField.setMargin(new Insets(0, 0, 0, 0));
			jTextField.setLocation(new Point(775, 5));
			jTextField.setToolTipText("Click here for keyboard weight input");
			jTextField.setAutoscrolls(false);
			jTextField.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204), 5));
			
			// Runs when Enter is pressed in the field. Parsing swaps a comma for a point and
			// ignores surrounding whitespace, so the initial text " 0,000" and input such as 2,5
			// both parse.
			jTextField.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(debug) Syslog.debug("jTextField.actionPerformed()");
					String tempstring;
					double temp;
					try {
						tempstring = jTextField.getText();
						if(debug) Syslog.debug("jTextField.getText() = \"" + tempstring + "\"");
						tempstring = tempstring.replace(',','.');	// accept a comma as decimal separator
						temp = Double.parseDouble(tempstring);
						if(debug) Syslog.debug("input = " + temp);
					} catch (NumberFormatException exc) {
						if(debug) Syslog.debug("input parse failed");
						// Unparseable input such as abc falls back to 0 kg instead of leaving the
						// previous weight.
						temp = 0.000;	// One or more characters couldn't be converted.
					}
					// Values outside 0 to 15 kg are also replaced by 0, so typing 16 zeroes the
					// scale.
					if(temp < 0.0 || temp > 15.000) {
						if(debug) Syslog.debug("input not between or equal 0,0 and 15,0");
						temp = 0;
					}
					
					// Compares in grams, rounded; 2.5 kg becomes 2500. If the slider
					// already holds the value, setValue would fire no change event. The text and
					// weight are therefore written here directly, which also reformats what was
					// typed.
					if (jSlider.getValue() == (int)Math.round(temp * 1000)) { // if slider has the value then update only the jTextField to prevent a second event
						if(debug) Syslog.debug("update jTextField");
						synchronized(jTextField) {
							jTextField.setText(weightFormat.format(temp));
						}
						synchronized(weight) {
							weight.setBruttoWeight((int)Math.round(temp * 1000));
							weight.setStableWeight(true);
						}
						
					} else {														// else move the slider; its change listener updates the text field
						if(debug) Syslog.debug("update jSlider.setValue()");
						// Rounding to whole grams means 2.4996 kg gives 2499.6 and then 2500 g.
						jSlider.setValue((int)Math.round(temp * 1000)); // move Slider to position
					}
				}
			});

		}
		return jTextField;
	}
	
	private JLabel getJLabel7() {
		if (jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setSize(new Dimension(20, 30));
			jLabel7.setText("7");
			jLabel7.setLocation(new Point(362, 35));
			jLabel7.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel7.setHorizontalAlignment(JLabel.CENTER);
			
			jLabel7.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if(jLabel7.isEnabled()) startSliderMove(7000);
				}
			});

		}
		return jLabel7;
	}
	
	private JLabel getJLabel8() {
		if (jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setSize(new Dimension(20, 30));
			jLabel8.setText("8");
			jLabel8.setLocation(new Point(412, 35));
			jLabel8.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel8.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel8.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if(jLabel8.isEnabled()) startSliderMove(8000);
				}
			});
		}
		return jLabel8;
	}
	
	
	private JLabel getJLabel9() {
		if (jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setSize(new Dimension(20, 30));
			jLabel9.setText("9");
			jLabel9.setLocation(new Point(461, 35));
			jLabel9.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel9.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel9.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  
					if(jLabel9.isEnabled()) startSliderMove(9000);
				}
			});
		}
		return jLabel9;
	}
	
	private JLabel getJLabel10() {
		if (jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setSize(new Dimension(20, 30));
			jLabel10.setText("10");
			jLabel10.setLocation(new Point(510, 35));
			jLabel10.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel10.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel10.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  
					if(jLabel10.isEnabled()) startSliderMove(10000);
				}
			});
		}
		return jLabel10;
	}
	
	private JLabel getJLabel11() {
		if (jLabel11 == null) {
			jLabel11 = new JLabel();
			jLabel11.setSize(new Dimension(20, 30));
			jLabel11.setText("11");
			jLabel11.setLocation(new Point(559, 35));
			jLabel11.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel11.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel11.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  
					if(jLabel11.isEnabled()) startSliderMove(11000);
				}
			});
		}
		return jLabel11;
	}
	
	public Weight getWeight() {
		return weight;
	}
	
	private JLabel getJLabel12() {
		if (jLabel12 == null) {
			jLabel12 = new JLabel();
			jLabel12.setSize(new Dimension(20, 30));
			jLabel12.setText("12");
			jLabel12.setLocation(new Point(608, 35));
			jLabel12.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel12.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel12.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  	 
					if(jLabel12.isEnabled()) startSliderMove(12000);
				}
			});
		}
		return jLabel12;
	}
	
	private JLabel getJLabel13() {
		if (jLabel13 == null) {
			jLabel13 = new JLabel();
			jLabel13.setSize(new Dimension(20, 30));
			jLabel13.setText("13");
			jLabel13.setLocation(new Point(658, 35));
			jLabel13.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel13.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel13.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  
					if(jLabel13.isEnabled()) startSliderMove(13000);
				}
			});
		}
		return jLabel13;
	}
	
	private JLabel getJLabel14() {
		if (jLabel14 == null) {
			jLabel14 = new JLabel();
			jLabel14.setSize(new Dimension(20, 30));
			jLabel14.setText("14");
			jLabel14.setLocation(new Point(705, 35));
			jLabel14.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel14.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel14.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {  
					if(jLabel14.isEnabled()) startSliderMove(14000);
				}
			});
		}
		return jLabel14;
	}
	
	private JLabel getJLabel15() {
		if (jLabel15 == null) {
			jLabel15 = new JLabel();
			jLabel15.setSize(new Dimension(20, 30));
			jLabel15.setText("15");
			jLabel15.setLocation(new Point(754, 35));
			jLabel15.setToolTipText("Click  (multiple = faster)  on number to change the weight");
			jLabel15.setHorizontalAlignment(JLabel.CENTER);
						
			jLabel15.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					if(jLabel15.isEnabled()) startSliderMove(15000);
				}
			});
		}
		return jLabel15;
	}
	
	private JLabel getJLabelkg() {
		if (jLabelkg == null) {
			jLabelkg = new JLabel();
			jLabelkg.setSize(new Dimension(32, 30));
			jLabelkg.setText("kg");
			jLabelkg.setLocation(new Point(855, 5));
			jLabelkg.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelkg.setFont(new Font("Monospaced", 1, 20));
			jLabelkg.setForeground(Color.black);
			jLabelkg.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabelkg.setRequestFocusEnabled(false);
		}
		return jLabelkg;
	} 
	
	private Checkbox getCheckboxUnderflow() {
		if (checkboxUnderflow == null) {
			checkboxUnderflow = new Checkbox();
			checkboxUnderflow.setSize(new Dimension(80, 15));
			checkboxUnderflow.setName("checkboxUnderflow");
			checkboxUnderflow.setLabel("Underflow");
			checkboxUnderflow.setLocation(new Point(800, 52));
			checkboxUnderflow.setBackground(new Color(204, 204, 204));

			// Checking Underflow clears Overload, disables the weight inputs and forces 0 kg with
			// status 7. Setting the target to 0 along with the slider also ends any running
			// movement thread, whose loop stops once the value equals the target.
			checkboxUnderflow.addItemListener(new ItemListener() { 			
				public void itemStateChanged(final ItemEvent e) {
					if(checkboxUnderflow.getState()) {
						checkboxOverload.setState(false);
						enableWeight(false);
						synchronized(jTextField) {
							jTextField.setText(weightFormat.format(0.0));
						}
						synchronized(weight) {
							weight.setBruttoWeight(0);
							weight.setStableWeight(true);
							weight.setStatus(7);
							weight.setDisplayMustUpdate(true);
						}						
						sliderMoveEndValue = 0;
						jSlider.setValue(0);

					} else {
						// Unchecking re-enables the inputs and sets status 0. The weight stays at
						// the forced value until the user changes it.
						enableWeight(true);
						synchronized(weight) {
							weight.setStatus(0);
							weight.setDisplayMustUpdate(true);
						}
					}
				}
			});

		}
		return checkboxUnderflow;
	}
	private Checkbox checkboxOverload = null;
	private Checkbox getCheckboxOverload() {
		if (checkboxOverload == null) {
			checkboxOverload = new Checkbox();
			checkboxOverload.setSize(new Dimension(80, 15));
			checkboxOverload.setName("checkboxOverload");
			checkboxOverload.setLabel("Overload");
			checkboxOverload.setLocation(new Point(800, 35));
			checkboxOverload.setBackground(new Color(204, 204, 204));

			// Mirrors the underflow checkbox, but forces 15000 g, shown as 15.000 kg, with status
			// 6, and clears Underflow when checked.
			checkboxOverload.addItemListener(new ItemListener() { 			
				public void itemStateChanged(final ItemEvent e) {
					if(checkboxOverload.getState()) {
						checkboxUnderflow.setState(false);
						enableWeight(false);
						synchronized(jTextField) {
							jTextField.setText(weightFormat.format(15.0));
						}
						synchronized(weight) {
							weight.setBruttoWeight(15000);
							weight.setStableWeight(true);
							weight.setStatus(6);
							weight.setDisplayMustUpdate(true);
						}						
						sliderMoveEndValue = 15000;
						jSlider.setValue(15000);

					} else {
						enableWeight(true);
						synchronized(weight) {
							weight.setStatus(0);
							weight.setDisplayMustUpdate(true);
						}
					}
				}
			});

		}
		return checkboxOverload;
	}
	/**
	 * Used by both checkboxes to lock or release every weight input together with the kg label.
	 * The checkboxes themselves are left enabled, so the user can always uncheck them and get the
	 * controls back.
	 */
	void enableWeight(boolean enable) {
		jButton.setEnabled(enable);
		jSlider.setEnabled(enable);
		jLabel1.setEnabled(enable);
		jLabel2.setEnabled(enable);
		jLabel3.setEnabled(enable);
		jLabel4.setEnabled(enable);
		jLabel5.setEnabled(enable);
		jLabel6.setEnabled(enable);
		jLabel7.setEnabled(enable);
		jLabel8.setEnabled(enable);
		jLabel9.setEnabled(enable);
		jLabel10.setEnabled(enable);
		jLabel11.setEnabled(enable);
		jLabel12.setEnabled(enable);
		jLabel13.setEnabled(enable);
		jLabel14.setEnabled(enable);
		jLabel15.setEnabled(enable);
		jTextField.setEnabled(enable);
		jLabelkg.setEnabled(enable);
	}
}
