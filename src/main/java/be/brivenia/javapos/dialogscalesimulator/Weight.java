package be.brivenia.javapos.dialogscalesimulator;

/**
 * Class that wraps the current sate of the scale
 *
 * Typical values for lcd scale would be
 *	tare = 0
 *	status = 0
 *	stable = false and changed = true if scale does not fulfill stable criteria
 *  stable = true and changed = true if scale has to indicate stable criteria 
 *               although nothing changed after last reading
 *  
 * Typical values for hr83(dutch compatible scale) would be
 *	status = 0
 *  stable = true
 *  changed = true if scale has taken following action:
 *
 * 	- the displays are lit for 0.5s      =======>1
 * 	- the bargraph light pattern is incremented     =======>2
 *  - the zero indicator and Stable indicators are forced displayed
 *    for 0.5s                             ========>3
 *  - the green is toggled for 0.2 to 1 second after the display is updated
 *    in order to indicate the scale is stable
 *    all but the Kg symbol are forced displayed for 0.5s
 *    then the weight display is turned of including the Kg symbol 
 *    ====>4
 * Note :  after action 1;2 and 3 follows action 4 automatically
 * 
 * Note : that there seems to be a exception on this rule the ACK is send
 * after the first 2 step when responding to a net weight command
 */

public class Weight {

    /**
     * Every access goes through methods synchronized on this instance.
     */
    private int brutto = 0;

    private int tarra = 0;

    private int status = 0;

    private boolean stabiel = true;

    private boolean changed = true;

    private boolean displayMustUpdate = true;
    
    /**
     * Constructor creating empty weight
     */
    public Weight() {
        // Field defaults apply: zero gross and tare, stable, changed, and display must update.
        super();
    }

    
    /**
     * Constructor setting defaults to dutch compatible scale values
     * @param brutto
     * @param tarra
     * 
     */
    public Weight(int brutto, int tarra) {
        super();
        this.brutto = brutto;
        this.tarra = tarra;
        this.status = 0; // all normal
        this.stabiel = true;
        // Marked changed and needing a display update, so the first read treats the value as new.
        changed = true;
        displayMustUpdate = true;
    }


    /** 
     * Copies the state of the given weight
     * @param weight
     */
    public synchronized void setWeight(Weight weight) {
    	// Holds both locks so the copy is one consistent snapshot. Locks are taken in the order
    	// this, then source, so copies in opposite directions between the same two objects must
    	// not run at the same time.
    	synchronized (weight) {
			brutto = weight.getBruttoWeight();
			tarra = weight.getTareWeight();
			status = weight.getStatus();
			stabiel = weight.getStableWeight();
			changed = weight.getChanged();
			displayMustUpdate = weight.getDisplayMustUpdate();
		}
	}
    
    /**
     * @param stableWeight The stable flag to set.
     */
    public synchronized void setStableWeight(boolean stableWeight) {
        stabiel = stableWeight;
    }

    /**
     * @param brutto The brutto to set.
     */
    public synchronized void setBruttoWeight(int brutto) {
        this.brutto = brutto;
    }

    /**
     * @param tare The tarra to set.
     */
    public synchronized void setTareWeight(int tare) {
        this.tarra = tare;
    }

    /**
     * @param status The status to set.
     */
    public synchronized void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param changed The changed flag to set.
     */
    public synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * @param displayMustUpdate The displayMustUpdate flag to set.
     */
    public synchronized void setDisplayMustUpdate(boolean displayMustUpdate) {
        this.displayMustUpdate = displayMustUpdate;
    }
    
    /**
     * @return Returns the brutto weight.
     */
    public synchronized int getBruttoWeight() {
        return brutto;
    }
    
    /**
     * @return Returns the tarra.
     */
    public synchronized int getTareWeight() {
        return tarra;
    }

    /**
     * @return Returns the status.
     */
    public synchronized int getStatus() {
        return status;
    }

    /**
     * @return Returns the changed flag
     */
    public synchronized boolean getChanged() {
        return changed;
    }

    /**
     * @return Returns the display display must update.
     */
    public synchronized boolean getDisplayMustUpdate() {
        return displayMustUpdate;
    }

    /**
     * @return Returns the brutto - tarra unmodified weight.
     */
    public synchronized int getNetWeight() {
        // Net is clamped at zero. With gross 100 and tare 150 the result is 0, not -50.
        if (tarra > brutto) {
            return 0;
        } else {
            return brutto - tarra;
        }
    }
    
    /**
     * @return Returns the stable weight condition
     */
    public synchronized boolean getStableWeight() {
        return stabiel;
    }

    /**
     * @return Returns the brutto weight with bit 15 modified if stable or not.
     */
    public synchronized int getMTBruttoWeight() {
        // Only the low 15 bits carry the weight; bit 15 is set when the weight is unstable. For
        // 1000 that gives 1000 when stable and 0x83E8 (33768) when unstable. 40000 when stable
        // becomes 7232.
        return stabiel ? brutto & 0x7fff : brutto | 0x8000;
    }

	/**
     * @return Returns the brutto- tarra weight with bit 15 modified if stable or not.
     */
    public synchronized int getMTNetWeight() {
        if (tarra > brutto) {
            return 0;
        } else {
            // The tare clamp comes before the flag, so tare above gross returns 0 with bit 15
            // clear even when unstable.
            return stabiel ? (brutto - tarra) & 0x7fff : (brutto - tarra) | 0x8000;
        }
    }

}
