/*
 * Stand-in for the UHF reader's vendor command set (a device, not served here): the USB link.
 * Commands go out on the interface's OUT endpoint; each answer comes back on its IN endpoint as
 * one length byte and that many bytes.
 */
package com.garbevia.tools.devices.minime;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

public class UsbCommunication {
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbRequest request;

    public static UsbCommunication newInstance() {
        return new UsbCommunication();
    }

    /**
     * Opens the device's connection, or closes the open one when the device is null.
     */
    public synchronized void setUsbInterface(UsbManager usbManager, UsbDevice device) {
        if (connection != null) {
            request.close();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        if (usbManager == null || device == null) {
            return;
        }

        usbInterface = device.getInterface(0);
        connection = usbManager.openDevice(device);
        connection.claimInterface(usbInterface, true);
        request = new UsbRequest();
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                request.initialize(connection, endpoint);
            } else {
                out = endpoint;
            }
        }
    }

    boolean send(byte[] command) {
        UsbDeviceConnection current = connection;
        return current != null && current.bulkTransfer(out, command, command.length, 0) == command.length;
    }

    /**
     * Returns the answer's bytes, or null when the link is closed.
     */
    byte[] receive() {
        byte[] length = read(1);
        return length == null ? null : read(length[0] & 0xff);
    }

    private byte[] read(int length) {
        UsbDeviceConnection current = connection;
        UsbRequest currentRequest = request;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        if (length > 0 && (current == null || !currentRequest.queue(buffer, length) || current.requestWait() != currentRequest)) {
            return null;
        }
        return buffer.array();
    }
}
