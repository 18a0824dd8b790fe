/*
 * Stand-in for the EMV reader's vendor SDK (a device, not served here), with the members the app
 * calls. It talks to the reader over the Android USB connection: a card check sends the enabled
 * modes, and the reader answers in text lines, the result's name first, then the card's data as
 * key=value lines, ended by an empty line. The result reaches the listener on the main thread.
 */
package com.bbpos.bbdevice;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public class BBDeviceController {
    private static final int VENDOR_ID = 0x2B41;
    private static final byte CHECK_CARD = 0x01;

    public enum CheckCardResult {
        NO_CARD,
        MSR,
        BAD_SWIPE
    }

    public interface BBDeviceControllerListener {
        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
    }

    private final Context context;
    private final BBDeviceControllerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbRequest request;
    private volatile boolean checking;

    public BBDeviceController(Context context, BBDeviceControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Opens the link with the attached reader that has permission, if any.
     */
    public void startUsb() {
        if (connection != null) {
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && usbManager.hasPermission(device)) {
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
                return;
            }
        }
    }

    public void stopUsb() {
        checking = false;
        if (connection != null) {
            request.close();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    /**
     * Asks the reader for a card in the given modes and waits for its answer on a thread of its
     * own. Does nothing without a link, or while a check is running.
     */
    public void checkCard(boolean swipe, boolean chip, boolean contactless) {
        if (connection == null || checking) {
            return;
        }
        byte[] command = {CHECK_CARD, (byte) (swipe ? 1 : 0), (byte) (chip ? 1 : 0), (byte) (contactless ? 1 : 0)};
        connection.bulkTransfer(out, command, command.length, 0);
        checking = true;

        final UsbDeviceConnection link = connection;
        final UsbRequest linkRequest = request;
        Thread thread = new Thread(() -> readCheckCardResult(link, linkRequest), "emv-check-card");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancelCheckCard() {
        checking = false;
    }

    private void readCheckCardResult(UsbDeviceConnection link, UsbRequest linkRequest) {
        String result = readLine(link, linkRequest);
        final Hashtable<String, String> decodeData = new Hashtable<>();
        for (String line = readLine(link, linkRequest); line != null && !line.isEmpty(); line = readLine(link, linkRequest)) {
            int equals = line.indexOf('=');
            decodeData.put(line.substring(0, equals), line.substring(equals + 1));
        }
        if (result == null || !checking) {
            return;
        }
        checking = false;
        final CheckCardResult checkCardResult = CheckCardResult.valueOf(result);
        mainHandler.post(() -> listener.onReturnCheckCardResult(checkCardResult, decodeData));
    }

    private String readLine(UsbDeviceConnection link, UsbRequest linkRequest) {
        StringBuilder line = new StringBuilder();
        ByteBuffer buffer = ByteBuffer.allocate(1);
        while (true) {
            buffer.clear();
            if (!linkRequest.queue(buffer, 1) || link.requestWait() != linkRequest) {
                return null;
            }
            char c = (char) buffer.get(0);
            if (c == '\n') {
                return line.toString();
            }
            line.append(c);
        }
    }
}
