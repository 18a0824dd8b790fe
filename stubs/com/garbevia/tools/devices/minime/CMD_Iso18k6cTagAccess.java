/*
 * Stand-in for the UHF reader's vendor command set (a device, not served here): ISO 18000-6C tag
 * access commands.
 */
package com.garbevia.tools.devices.minime;

public class CMD_Iso18k6cTagAccess {
    private static final byte TAG_INVENTORY = 0x40;

    public enum Action {
        StartInventory
    }

    public static class RFID_18K6CTagInventory extends MtiCmd {
        private String tagId = "";
        private int tagNumber;

        public RFID_18K6CTagInventory(UsbCommunication usbCommunication) {
            super(usbCommunication);
        }

        /**
         * Runs the inventory and waits for the reader's answer: the bytes of the tag id it found,
         * none when no tag is in range.
         */
        public boolean setCmd(Action action) {
            if (!send(TAG_INVENTORY, (byte) action.ordinal())) {
                return false;
            }
            byte[] answer = usbCommunication.receive();
            if (answer == null) {
                return false;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : answer) {
                hex.append(String.format("%02X", b));
            }
            tagId = hex.toString();
            tagNumber = answer.length > 0 ? 1 : 0;
            return true;
        }

        public String getTagId() {
            return tagId;
        }

        public int getTagNumber() {
            return tagNumber;
        }
    }
}
