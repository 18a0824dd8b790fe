package com.garbevia.cashless.webservices.pojos;

import com.garbevia.cashless.models.OpenLoopRegistration;

/**
 * Holds the parts of one registration; every field stays null until it is set through a
 * constructor or setter.
 */
public class Registration {
    private Wristband wristband;
    private Patron patron;
    private PatronLoadedFunds patronLoadedFunds;
    private OpenLoopRegistration openLoopRegistration;

    public Registration() {
    }

    /**
     * The open-loop registration is not taken here and stays null until setOpenLoopRegistration is
     * called.
     */
    public Registration(Wristband wristband, Patron patron, PatronLoadedFunds patronLoadedFunds) {
        this.wristband = wristband;
        this.patron = patron;
        this.patronLoadedFunds = patronLoadedFunds;
    }

    /**
     * Returns the wristband for the current registration.
     *
     * @return - The wristband for the current registration.
     */
    public Wristband getWristband() {
        return wristband;
    }

    /**
     * Sets the wristband for the current registration.
     *
     * @param wristband - The wristband for the current registration.
     */
    public void setWristband(Wristband wristband) {
        this.wristband = wristband;
    }

    /**
     * Retrieves the patron for the current registration.
     *
     * @return - Patron for the current registration.
     */
    public Patron getPatron() {
        return patron;
    }

    /**
     * Sets the patron for the current registration.
     *
     * @param patron - Patron for the current registration.
     */
    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    /**
     * returns the currently loaded funds for the current registration.
     *
     * @return - PatronLoadedFunds for the current registration.
     */
    public PatronLoadedFunds getPatronLoadedFunds() {
        return patronLoadedFunds;
    }

    /**
     * Sets the patron loaded funds for the current registration.
     *
     * @param patronLoadedFunds - PatronLoadedFunds for the current registration.
     */
    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    /**
     * @return the {@link OpenLoopRegistration}.
     */
    public OpenLoopRegistration getOpenLoopRegistration() {
        return openLoopRegistration;
    }

    /**
     * Accepts null, which leaves the registration without an open-loop part.
     */
    public void setOpenLoopRegistration(OpenLoopRegistration openLoopRegistration) {
        this.openLoopRegistration = openLoopRegistration;
    }
}
