/*
 * Stand-in for the UHF reader's vendor command set (a device, not served here): antenna port
 * commands.
 */
package com.garbevia.tools.devices.minime;

public class CMD_AntPortOp {
    private static final byte SET_POWER_LEVEL = 0x12;

    public static class RFID_AntennaPortSetPowerLevel extends MtiCmd {
        public RFID_AntennaPortSetPowerLevel(UsbCommunication usbCommunication) {
            super(usbCommunication);
        }

        /**
         * Sends the power level; the reader does not answer it.
         */
        public boolean setCmd(byte powerLevel) {
            return send(SET_POWER_LEVEL, powerLevel);
        }
    }
}
