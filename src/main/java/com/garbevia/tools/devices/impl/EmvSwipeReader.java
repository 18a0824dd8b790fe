/*
 * Drives an EMV reader through the vendor's BBDeviceController, which owns the USB link and
 * reports card checks to the listener given at construction. The expected order is: set the
 * entry-mode flags, call init to start USB, then call open to begin a check with those flags.
 * close cancels a pending check, and disconnect stops USB. Each check's result reaches the
 * listener, which broadcasts it within the app's own package.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.logger.Logger;

import java.util.Hashtable;

/**
 * The EMV reader. A card check runs in the entry modes enabled before {@link #open(UsbManager)};
 * its result and the card's data are broadcast on
 * {@link FCSDeviceManager#BROADCAST_EMV_SWIPE_CREDIT_CARD_READ}.
 */
public class EmvSwipeReader extends FCSPeripheral {
    private static final int VENDOR_ID = 0x2B41;
    private static final int PRODUCT_ID = 0x0101;

    private BBDeviceController mController;
    /**
     * Each flag defaults to false, so a check started before any setter runs enables no entry
     * mode.
     */
    private boolean mIsSwipeEnabled;
    private boolean mIsChipEnabled;
    private boolean mIsContactlessEnabled;

    public EmvSwipeReader(final Context context) {
        mController = new BBDeviceController(context, new BBDeviceController.BBDeviceControllerListener() {
            @Override
            public void onReturnCheckCardResult(BBDeviceController.CheckCardResult result, Hashtable<String, String> decodeData) {
                Logger.debug("EMV check card result: " + result);
                // setPackage limits delivery to receivers in this app.
                Intent intent = new Intent(FCSDeviceManager.BROADCAST_EMV_SWIPE_CREDIT_CARD_READ);
                intent.putExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_RESULT, result);
                // A Hashtable is Serializable, so the decoded card data fits in the intent whole.
                intent.putExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_CREDIT_CARD_DATA, decodeData);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        });
    }

    public void setIsSwipeEnabled(boolean isSwipeEnabled) {
        mIsSwipeEnabled = isSwipeEnabled;
    }

    public void setIsChipEnabled(boolean isChipEnabled) {
        mIsChipEnabled = isChipEnabled;
    }

    public void setIsContactlessEnabled(boolean isContactlessEnabled) {
        mIsContactlessEnabled = isContactlessEnabled;
    }

    /**
     * Starts the controller's USB link with the attached reader.
     */
    public void init() {
        mController.startUsb();
    }

    @Override
    public boolean isUsbDevice(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID;
    }

    @Override
    public void open(UsbManager usbManager) {
        // The flags are read at call time, so a change made after a check starts applies only to
        // the next one.
        mController.checkCard(mIsSwipeEnabled, mIsChipEnabled, mIsContactlessEnabled);
    }

    @Override
    public void close() {
        // Cancels the pending check but keeps the USB link, unlike disconnect.
        mController.cancelCheckCard();
    }

    public void disconnect() {
        // The counterpart of init's startUsb.
        mController.stopUsb();
    }
}
