/*
 * Stand-in for the UHF reader's vendor command set (a device, not served here): a command, sent
 * as its code and parameters over the reader's USB link.
 */
package com.garbevia.tools.devices.minime;

public abstract class MtiCmd {
    protected final UsbCommunication usbCommunication;

    protected MtiCmd(UsbCommunication usbCommunication) {
        this.usbCommunication = usbCommunication;
    }

    protected boolean send(byte code, byte... parameters) {
        byte[] command = new byte[parameters.length + 1];
        command[0] = code;
        System.arraycopy(parameters, 0, command, 1, parameters.length);
        return usbCommunication.send(command);
    }
}
