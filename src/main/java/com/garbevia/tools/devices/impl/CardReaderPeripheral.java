/*
 * Finds a USB swipe reader by vendor and product id, opens it, and turns its byte stream into
 * broadcasts. open claims interface 0, binds a UsbRequest to an IN endpoint, and starts getSwipes
 * on the AsyncTask pool, with results delivered on the main thread. The volatile mIsOpen flag is
 * shared: open sets it before subscribing, the read loop runs while it holds, and close clears it
 * before releasing the request and connection. The loop ends at its next check of the flag or when
 * a queue or wait fails. setUsbDevice must run before open.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.AsyncTask;

import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.logger.Logger;

import java.nio.ByteBuffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The USB card swipe reader. While open, it reads what the reader sends on its IN endpoint and
 * broadcasts each swipe's text (the tracks, ended by a carriage return) on
 * {@link FCSDeviceManager#BROADCAST_CREDIT_CARD_READ} with {@link FCSDeviceManager#EXTRA_CREDIT_CARD_TRACKS}.
 */
public class CardReaderPeripheral extends FCSPeripheral {
    /**
     * A device matches only when both the vendor and the product id are equal.
     */
    private static final int VENDOR_ID = 0x0801;
    private static final int PRODUCT_ID = 0x0002;
    /**
     * Byte that ends a swipe; it is not included in the emitted text.
     */
    private static final char END_OF_SWIPE = '\r';

    private Context mContext;
    private UsbDeviceConnection mConnection;
    private UsbRequest mRequest;
    /**
     * Volatile because the read loop polls it on a pool thread while close sets it from another
     * thread.
     */
    private volatile boolean mIsOpen;

    public CardReaderPeripheral(Context context) {
        mContext = context;
    }

    @Override
    public boolean isUsbDevice(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID;
    }

    /**
     * Opens the reader when refresh has found it and it has permission; does nothing while it is
     * already open.
     */
    @Override
    public void open(UsbManager usbManager) {
        UsbDevice device = getUsbDevice();
        // The mIsOpen check stops a second open from making a second connection and a second read
        // loop.
        if (device == null || mIsOpen || !usbManager.hasPermission(device)) {
            return;
        }

        UsbInterface usbInterface = device.getInterface(0);
        mConnection = usbManager.openDevice(device);
        // Passing true forces a kernel driver that holds the interface to let go.
        mConnection.claimInterface(usbInterface, true);
        mRequest = new UsbRequest();
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                mRequest.initialize(mConnection, endpoint);
            }
        }
        // Set before subscribing, or the read loop would exit at once.
        mIsOpen = true;

        // subscribe returns at once; the blocking reads run on the AsyncTask pool and each
        // broadcast goes out on the main thread.
        getSwipes(mConnection, mRequest).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String tracks) {
                Logger.debug("Sending broadcast with swiped tracks");
                Intent intent = new Intent(FCSDeviceManager.BROADCAST_CREDIT_CARD_READ);
                intent.putExtra(FCSDeviceManager.EXTRA_CREDIT_CARD_TRACKS, tracks);
                // setPackage delivers the broadcast only to receivers inside this app.
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                Logger.error(t);
            }
        });
    }

    /**
     * Reads the reader's bytes one at a time until {@link #close()}, and emits the text of each
     * swipe.
     */
    private Observable<String> getSwipes(final UsbDeviceConnection connection, final UsbRequest request) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                StringBuilder swipe = new StringBuilder();
                // A one-byte buffer, so each queue and wait round trip yields a single character.
                ByteBuffer buffer = ByteBuffer.allocate(1);
                while (mIsOpen) {
                    buffer.clear();
                    // Stops when queueing fails or when the wait hands back a different request,
                    // as can happen once close tears things down.
                    if (!request.queue(buffer, 1) || connection.requestWait() != request) {
                        break;
                    }
                    char c = (char) buffer.get(0);
                    // Example: the bytes %B1?\r emit "%B1?" and empty the builder; any text after
                    // the last carriage return is dropped when the loop ends.
                    if (c == END_OF_SWIPE) {
                        subscriber.onNext(swipe.toString());
                        swipe.setLength(0);
                    } else {
                        swipe.append(c);
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void close() {
        // Cleared first so the read loop stops at its next check.
        mIsOpen = false;
        if (mConnection != null) {
            mRequest.close();
            // Releases the same interface 0 that open claimed.
            mConnection.releaseInterface(getUsbDevice().getInterface(0));
            mConnection.close();
            mConnection = null;
        }
    }
}
