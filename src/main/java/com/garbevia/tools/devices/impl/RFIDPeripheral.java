package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Opens the communication channel to the rfid reader in auto-picc mode.
 * <p/>
 * Once a tag has been read, will broadcast on the {@link FCSDeviceManager#BROADCAST_TAG_READ} action with the uid
 * in an extra of {@link FCSDeviceManager#EXTRA_TAG_UID}.
 */
public class RFIDPeripheral {
    /**
     * Raw command bytes sent unchanged. START_AUTO_PICC goes through control() and GET_UID through
     * transmit().
     */
    private static final byte[] COMMAND_START_AUTO_PICC = new byte[]{(byte) 0xff, (byte) 0x00, (byte) 0x51, (byte) 0xff, (byte) 0x00};
    private static final byte[] COMMAND_GET_UID = new byte[]{(byte) 0xff, (byte) 0xca, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    private Context mContext;
    private Reader mReader;
    private UsbDevice mDevice;
    /**
     * Updated by the state listener. open sends its control command to the last slot seen, which
     * is 0 before any state change.
     */
    private int slotNumber = 0;

    public RFIDPeripheral(Context context, UsbManager usbManager) {
        mContext = context;
        mReader = new Reader(usbManager);
        mReader.setOnStateChangeListener(mStateChangeListener);
    }

    public void setUsbDevice(UsbDevice dev) {
        mDevice = dev;
    }

    public UsbDevice getUsbDevice() {
        return mDevice;
    }

    public boolean isUsbDevice(UsbDevice device) {
        return mReader != null && mReader.isSupported(device);
    }

    /**
     * Opens the connection to the reader on a background thread. Does nothing if no device has been set.
     */
    public void open() {
        Logger.debug("RFIDPeripheral.open() called");
        if (mDevice != null) {
            // Opening and the control command run on an AsyncTask pool thread, so open returns
            // before the reader is ready. Nothing is ever emitted, so the onNext action stays
            // empty.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    mReader.open(mDevice);
                    Logger.debug("FLAG FOR LIGHTS IS " + FCSDeviceManager.isKeepACSLightsOn());
                    // The control response is not read, and a failed control call is only logged.
                    byte receiveBuffer[] = new byte[14];
                    try {
                        mReader.control(slotNumber, 0xDAC, COMMAND_START_AUTO_PICC, COMMAND_START_AUTO_PICC.length, receiveBuffer, receiveBuffer.length);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.error(throwable);
                }
            });
        }
    }

    public void close() {
        Logger.debug("RFIDPeripheral.close() called");
        // Closing is asynchronous as well; the reader may still be open when this returns.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                mReader.close();
            }
        }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.error(throwable);
            }
        });
    }

    private String toHexString(byte buffer[], int bufferLength) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bufferLength; ++i) {
            // Two hex digits per byte, e.g. {0x04, 0xA1} gives "04A1".
            builder.append(String.format("%02X", buffer[i]));
        }

        return builder.toString();
    }

    /**
     * Listens for new state changes, if it's a card read, will get the tag uid and broadcast it with {@link FCSDeviceManager#BROADCAST_TAG_READ}
     */
    protected final Reader.OnStateChangeListener mStateChangeListener = new Reader.OnStateChangeListener() {
        @Override
        public void onStateChange(int slotNum, int prevState, int currState) {
            slotNumber = slotNum;
            if (currState == Reader.CARD_PRESENT) {
                //get tag info
                Logger.debug("RFID reader expected state: " + currState + " (card present)");
                try {
                    // The card is warm-reset and given the T0/T1 protocols before the UID command
                    // is transmitted.
                    mReader.power(slotNum, Reader.CARD_WARM_RESET);

                    mReader.setProtocol(slotNum, Reader.PROTOCOL_T0 | Reader.PROTOCOL_T1);
                    byte receiveBuffer[] = new byte[300];
                    int bytesRead = mReader.transmit(slotNum, COMMAND_GET_UID, COMMAND_GET_UID.length, receiveBuffer, receiveBuffer.length);

                    String uid = "";
                    // The response ends with two trailing bytes, which are four hex characters,
                    // and these are cut off. Example: 6 bytes give 12 hex characters, and the
                    // first 8 are kept.
                    if (bytesRead > 2) {
                        uid = toHexString(receiveBuffer, bytesRead);
                        // last two bytes are ACR signals that get executed as well with getUID info.
                        uid = uid.substring(0, uid.length() - 4);
                        Logger.debug("Sending broadcast with uid : " + uid);
                    } else {
                        // if getting UID failed I still want to send a broadcast that the RFID was read
                        Logger.debug("Bad read, sending empty uid");
                    }

                    // Sent even after a short read, with an empty uid, so receivers must accept
                    // "". A ReaderException skips the broadcast entirely. Only this app receives it.
                    Intent intent = new Intent(FCSDeviceManager.BROADCAST_TAG_READ);
                    intent.putExtra(FCSDeviceManager.EXTRA_TAG_UID, uid);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);

                } catch (ReaderException e) {
                    Logger.error(e);
                }
            }
        }
    };
}
