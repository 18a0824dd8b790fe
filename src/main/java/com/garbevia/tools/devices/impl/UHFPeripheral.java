/*
 * Drives a USB UHF tag reader. init binds the device to the UsbCommunication channel and sets
 * antenna power. open then starts a background loop that keeps running an inventory command and
 * emits the last six characters of each tag id it reads. A main-thread subscriber broadcasts each
 * id to this app on the tag-read action. The volatile open flag is shared between callers and the
 * loop: close clears it, so the loop completes, and then releases any held connection. open does
 * nothing until a device is set, as init does.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.devices.minime.CMD_AntPortOp;
import com.garbevia.tools.devices.minime.CMD_Iso18k6cTagAccess;
import com.garbevia.tools.devices.minime.UsbCommunication;
import com.garbevia.tools.logger.Logger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UHFPeripheral extends FCSPeripheral {
    private static final String TAG = UHFPeripheral.class.getName();
    private static final int VENDOR_ID = 4901;
    private static final int PRODUCT_ID = 49193;
    /**
     * Passed as a single byte to the antenna power command in setPowerLevel.
     */
    private static final int POWER_LEVEL = 14;

    private static UsbDeviceConnection mConnection;

    private Context mContext;
    private UsbCommunication mUsbCommunication;
    private UsbManager mUsbManager;
    /**
     * Volatile so that a write from close on the caller's thread is seen by the inventory loop
     * running on a pool thread.
     */
    private volatile boolean mIsOpen;

    public UHFPeripheral(Context context, UsbManager usbManager) {
        mContext = context;
        mUsbManager = usbManager;
        mUsbCommunication = UsbCommunication.newInstance();
    }

    public void init(UsbDevice device) {
        setUsbDevice(device);
        mUsbCommunication.setUsbInterface(mUsbManager, device);
        setPowerLevel();
    }

    /**
     * Closes first so the loop stops before the communication channel's interface is cleared with
     * nulls.
     */
    public void disconnect() {
        close();
        mUsbCommunication.setUsbInterface(null, null);
    }

    @Override
    public boolean isUsbDevice(UsbDevice device) {
        // Matches only the fixed vendor and product ids, and returns false for a null device.
        return device != null && device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID;
    }

    /**
     * Opens the UHF reader and calls getTagRead. This method will attempt to run on a background thread.
     *
     * @param usbManager - The UsbManager to possibly request permission from.
     */
    @Override
    public void open(UsbManager usbManager) {
        open(AndroidSchedulers.mainThread());
    }

    protected void open(Scheduler scheduler) {
        // The flag makes a second open while running a no-op, so only one loop runs at a time. It
        // must be set before subscribing, or the while check in getTagRead would end the loop at
        // once.
        if (getUsbDevice() != null && !mIsOpen) {
            mIsOpen = true;
            getTagRead().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(scheduler).subscribe(new Action1<String>() {
                @Override
                public void call(String uid) {
                    // Empty ids are not broadcast.
                    if (!TextUtils.isEmpty(uid)) {
                        //broadcast
                        Logger.debug("Sending broadcast with uid");
                        Intent intent = new Intent(FCSDeviceManager.BROADCAST_TAG_READ);
                        intent.putExtra(FCSDeviceManager.EXTRA_TAG_UID, uid);
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    Logger.error(t);
                }
            });
        }
    }

    /**
     * Will attempt to get an Iso18k6cTagAccess.RFID_18K6CTagInventory
     * <p>
     * Will continually make calls to get the inventory until {@link #mIsOpen} is false when {@link #close()} is called.
     *
     * @return - {@link Observable<String>} with the tag uid.
     */
    private Observable<String> getTagRead() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Logger.debug("wait for uid info");
                // Runs with no delay between attempts until close clears the flag. A failed start
                // is logged and simply tried again.
                while (mIsOpen) {
                    // get tag info
                    CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory cmd = new CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory(mUsbCommunication);
                    if (cmd.setCmd(CMD_Iso18k6cTagAccess.Action.StartInventory)) {

                        String tagId = cmd.getTagId();
                        int tagCount = cmd.getTagNumber();
                        // A read counts only if at least one tag was seen and the id has six or
                        // more characters; for example, "0123456789AB" with a count of 1 emits
                        // "6789AB".
                        if (tagCount > 0 && tagId.length() > 5) {
                            // if we got a new tag read that is at least 6 characters long let's use the last 6 characters
                            //then let the observable know we have what we wanted.
                            tagId = tagId.substring(tagId.length() - 6, tagId.length());
                            subscriber.onNext(tagId);
                        }
                    } else {
                        // if we get a bad start inventory, just try again
                        Log.d(TAG, "UHF could not start inventory");
                    }
                }
                Logger.debug("stop waiting for uid info");
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void close() {
        // Clearing the flag first lets the loop exit after its current pass, even when no
        // connection is held.
        mIsOpen = false;
        if (mConnection != null) {
            UsbInterface usbInterface = getUsbDevice().getInterface(0);
            if (usbInterface.getEndpointCount() > 0) {
                mConnection.releaseInterface(usbInterface);
            }
            mConnection.close();
            mConnection = null;
        }
    }

    public void setPowerLevel() {
        // Needs the interface already set by init, since the command is sent over
        // mUsbCommunication.
        CMD_AntPortOp.RFID_AntennaPortSetPowerLevel powerCmd = new CMD_AntPortOp.RFID_AntennaPortSetPowerLevel(mUsbCommunication);
        powerCmd.setCmd((byte) POWER_LEVEL);
    }
}
