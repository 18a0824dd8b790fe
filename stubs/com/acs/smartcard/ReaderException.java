/*
 * Stand-in for the RFID reader vendor SDK's exception (a device SDK, not served here).
 */
package com.acs.smartcard;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
