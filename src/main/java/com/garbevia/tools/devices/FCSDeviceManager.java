package com.garbevia.tools.devices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.garbevia.tools.devices.impl.CardReaderPeripheral;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.garbevia.tools.devices.impl.UHFPeripheral;
import com.garbevia.tools.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles all the peripherals used by FCS Cashless. This is a singleton.
 * <p/>
 * //TODO: add interfaces to deal with connected devices and passing tag UIDs and sending credit card track data
 */
public class FCSDeviceManager {
    /**
     * Action and extra names are matched by broadcast receivers; changing a value silently
     * disconnects them.
     */
    public static final String BROADCAST_CREDIT_CARD_READ = "com.garbevia.tools.device.CREDIT_CARD_READ";
    public static final String EXTRA_CREDIT_CARD_TRACKS = "com.garbevia.tools.device.EXTRA_TRACKS";
    public static final String BROADCAST_TAG_READ = "com.garbevia.tools.device.RFID_TAG_READ";
    public static final String EXTRA_TAG_UID = "com.garbevia.tools.device.EXTRA_UID";
    public static final String BROADCAST_ALL_DEVICES_GOOD = "com.garbevia.tools.device.ALL_DEVICES_GOOD";

    public static final String BROADCAST_EMV_SWIPE_CREDIT_CARD_READ = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ";

    public static final String EXTRA_EMV_SWIPE_CREDIT_CARD_DATA = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA";
    public static final String EXTRA_EMV_SWIPE_RESULT = "com.garbevia.tools.device.EMV_SWIPE_RESULT";
    protected static final String ACTION_USB_PERMISSION = "com.garbevia.internalrfid.USB_PERMISSION";
    /**
     * Static and false by default; RFIDPeripheral logs it when opening.
     */
    private static boolean keepACSLightsOn = false;
    protected static Context mContext;
    protected static CardReaderPeripheral mCardReader;
    protected static RFIDPeripheral mRFIDReader;
    protected static UHFPeripheral mUHFReader;
    protected static EmvSwipeReader mEmvSwipeReader;
    private static UsbManager mUsbManager;

    // broadcast receiver to receive read permission intent from the system
    private static final BroadcastReceiver mPermissionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ACTION RECEIVED: " + intent.getAction());

            // Unregister before calling refresh, because refresh may request permission again and
            // register this same receiver.
            mContext.unregisterReceiver(this);

            // permission may have been granted at this point, refresh the list of devices. A denial
            // is not asked again until the next refresh.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                refresh(true);
            }
        }
    };

    /**
     * Initializes the singleton. Must call this before using any of these features.
     *
     * @param context - The context that will handle this manager
     */
    public static void init(Context context) {
        // Every static field is assigned only here, so every other method needs init to have run
        // first.
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mCardReader = new CardReaderPeripheral(mContext);
        mRFIDReader = new RFIDPeripheral(mContext, mUsbManager);
        mUHFReader = new UHFPeripheral(mContext, mUsbManager);
        mEmvSwipeReader = new EmvSwipeReader(mContext);
    }

    public static EmvSwipeReader getEmvSwipeReader() {
        return mEmvSwipeReader;
    }

    /**
     * Check if Stripe Reader lights should remain on before screen shows
     *
     * @return - boolean value of var
     */
    public static boolean isKeepACSLightsOn() {
        return keepACSLightsOn;
    }

    /**
     * Stripe Reader lights remain on before transaction screen is shown
     *
     * @param keepACSLightsOn keep ACS lights on
     */
    public static void setKeepACSLightsOn(boolean keepACSLightsOn) {
        FCSDeviceManager.keepACSLightsOn = keepACSLightsOn;
    }

    /**
     * Starts the credit card reader. If isKeepACSLightsOn flag is true callers of this are also responsible for closing the connection
     * once all the information is collected from the reader.
     */
    public static void startCardReader() {
        mCardReader.open(mUsbManager);
    }

    public static void stopCardReader() {
        mCardReader.close();
    }

    /**
     * Retrieves the current {@link CardReaderPeripheral}.
     *
     * @return CardReaderPeripheral.
     */
    public static CardReaderPeripheral getCardReader() {
        return mCardReader;
    }

    /**
     * Starts the rfid reader. After calling this, tag UIDs will be broadcast to subscribed broadcast receivers
     * with the action String {@link #BROADCAST_TAG_READ}. Make sure to call {@link #closeRfidReader()} when finished
     * with the reader session.
     */
    public static void openRfidReader() {
        // Even when the reader exists, open does nothing until refresh has given it a device.
        if (mRFIDReader != null) {
            mRFIDReader.open();
        }
    }

    /**
     * Closes the rfid reader.
     */
    public static void closeRfidReader() {
        mRFIDReader.close();
    }

    /**
     * Starts the uhf reader.
     */
    public static void startUHFReader() {
        mUHFReader.open(mUsbManager);
    }

    /**
     * Stops the uhf reader.
     */
    public static void stopUHFReader() {
        mUHFReader.close();
    }

    /**
     * Starts the EMV reader
     */
    public static void startEmvReader() {
        // Each start variant sets all three entry modes before open, so no mode carries over from
        // an earlier call.
        mEmvSwipeReader.setIsSwipeEnabled(true);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager);
    }

    public static void startEmvSwipeReader() {
        mEmvSwipeReader.setIsSwipeEnabled(true);
        mEmvSwipeReader.setIsChipEnabled(false);
        mEmvSwipeReader.setIsContactlessEnabled(false);
        mEmvSwipeReader.open(mUsbManager);
    }

    public static void startEmvDipTapReader() {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager);
    }

    public static void startEmvInsertReader() {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(false);
        mEmvSwipeReader.open(mUsbManager);
    }

    public static void startEmvTapReader() {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(false);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager);
    }

    /**
     * Stops the EMV reader.
     */
    public static void stopEMVReader() {
        mEmvSwipeReader.close();
    }

    /**
     * Disconnects the EMV Swipe Reader connection
     */
    public static void disconnectEMVReader() {
        mEmvSwipeReader.disconnect();
    }

    /**
     * Closes the device if it's connected.
     *
     * @param device - The device to close.
     */
    public static void disconnectDevice(UsbDevice device) {
        // The first matching peripheral wins. The EMV reader is not checked here.
        if (mCardReader.isUsbDevice(device)) {
            mCardReader.close();
        } else if (mUHFReader.isUsbDevice(device)) {
            mUHFReader.disconnect();
        } else if (mRFIDReader.isUsbDevice(device)) {
            closeRfidReader();
        }
    }

    /**
     * Prompts the user for read permission for any connected readers and opens those readers.
     */
    public static void refresh(boolean initUHF) {
        // Stops at the first device that still lacks permission, so later devices are not visited
        // until the permission receiver calls refresh again. ALL_DEVICES_GOOD is sent only when no
        // request was made, which includes the case where no device is attached.
        Logger.debug("Refresh called");
        boolean permissionRequested = false;

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            Logger.debug("connected device: " + device.getDeviceName());
            if (mCardReader.isUsbDevice(device)) {
                // The device is stored before the permission check so it is already known once
                // permission arrives. The card reader is not opened here; startCardReader does
                // that.
                mCardReader.setUsbDevice(device);
                // quit here if no permission yet
                if (!checkDeviceForPermission(device)) {
                    permissionRequested = true;
                    break;
                }
            } else if (mUHFReader.isUsbDevice(device)) {
                Logger.debug("Found the UHF device");
                // quit here if no permission yet
                if (!checkDeviceForPermission(device)) {
                    permissionRequested = true;
                    break;
                }
                // With initUHF false, a UHF device that already has permission is left as it was,
                // with no interface or power-level setup.
                if (initUHF) {
                    mUHFReader.init(device);
                }
            } else if (mEmvSwipeReader.isUsbDevice(device)) {
                Logger.debug("Found the EMV reader device");
                // quit here if no permission yet
                if (!checkDeviceForPermission(device)) {
                    permissionRequested = true;
                    break;
                }
                mEmvSwipeReader.init();
            } else if (mRFIDReader.isUsbDevice(device)) {
                Logger.debug(String.format("vendor: %d product: %d", device.getVendorId(), device.getProductId()));
                // The device is set before the permission check, so openRfidReader finds it once
                // permission is granted.
                mRFIDReader.setUsbDevice(device);
                // quit here if no permission yet
                if (!checkDeviceForPermission(device)) {
                    permissionRequested = true;
                    break;
                }
                openRfidReader();
            }
        }

        // No permission asked (are there any devices attached?) Alert user
        if (!permissionRequested) {
            Intent intent = new Intent(BROADCAST_ALL_DEVICES_GOOD);
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * Will request permission for a device if needed.
     *
     * @param device - The device to check.
     * @return - False if permission is needed.
     */
    private static boolean checkDeviceForPermission(UsbDevice device) {
        if (!mUsbManager.hasPermission(device)) {
            Logger.debug("requesting permission for device: " + device.getDeviceName());
            registerBroadcastReceiver();

            // The result arrives later, through the ACTION_USB_PERMISSION broadcast that the
            // receiver filters for. This method returns false at once, and no device is opened in
            // this pass.
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0));
            return false;
        }

        Logger.debug("device permission already granted: " + device.getDeviceName());
        return true;
    }

    /**
     * Registers necessary broadcast receivers.
     */
    private static void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_USB_PERMISSION);
        // The receiver also reacts to the bare "permission" action.
        filter.addAction("permission");

        mContext.registerReceiver(mPermissionBroadcastReceiver, filter);
    }
}
