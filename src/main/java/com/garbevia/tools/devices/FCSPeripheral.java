/*
 * Base for USB readers: the manager sets the matched device, then calls open and close, while each
 * subclass decides which device matches.
 */
package com.garbevia.tools.devices;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * A USB reader that {@link FCSDeviceManager} finds, opens and closes.
 */
public abstract class FCSPeripheral {
    /**
     * Null until the manager sets a matching device.
     */
    private UsbDevice mUsbDevice;

    public void setUsbDevice(UsbDevice usbDevice) {
        mUsbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public abstract boolean isUsbDevice(UsbDevice device);

    public abstract void open(UsbManager usbManager);

    public abstract void close();
}
