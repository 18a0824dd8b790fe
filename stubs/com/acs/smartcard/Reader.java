/*
 * Stand-in for the RFID reader vendor SDK (a device, not served here), with the members the app
 * calls. It talks to the reader over the Android USB connection in CCID-like messages, each
 * [type][length][payload]: 0x50 tells that the card slot changed (payload: 1 when a card is
 * present), 0x80 answers the last command. A reader thread sorts the two: slot changes go to the
 * listener on a thread of its own, answers to the command waiting for one.
 */
package com.acs.smartcard;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Reader {
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_WARM_RESET = 2;
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    private static final int VENDOR_ID = 0x072F;
    private static final int MESSAGE_SLOT_CHANGE = 0x50;
    private static final int ANSWER_TIMEOUT_SECONDS = 5;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager usbManager;
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    private final ExecutorService listenerThread = Executors.newSingleThreadExecutor();
    private OnStateChangeListener listener;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbRequest request;
    private volatile boolean opened;
    private int state = CARD_ABSENT;

    public Reader(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(UsbDevice device) {
        return device.getVendorId() == VENDOR_ID;
    }

    public void open(UsbDevice device) {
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
        opened = true;

        Thread thread = new Thread(this::readMessages, "rfid-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        opened = false;
        if (connection != null) {
            request.close();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    /**
     * This stub sends a three-byte command and returns an empty array, whereas the ACS library's
     * power returns the card's ATR.
     */
    public byte[] power(int slotNum, int action) throws ReaderException {
        send(new byte[]{0x62, (byte) slotNum, (byte) action});
        return new byte[0];
    }

    /**
     * This stub returns the preferred protocols unchanged, whereas the ACS library returns the
     * protocol actually in use.
     */
    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        send(new byte[]{0x61, (byte) slotNum, (byte) preferredProtocols});
        return preferredProtocols;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength) throws ReaderException {
        send(sendBuffer, sendBufferLength);
        return answer(recvBuffer, recvBufferLength);
    }

    /**
     * slotNum and controlCode go unused in this stub, whereas the ACS library passes the control
     * code to the reader.
     */
    public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer, int outBufferLength) throws ReaderException {
        send(inBuffer, inBufferLength);
        return answer(outBuffer, outBufferLength);
    }

    private void send(byte[] command) throws ReaderException {
        send(command, command.length);
    }

    private void send(byte[] command, int length) throws ReaderException {
        if (connection == null || connection.bulkTransfer(out, command, length, 0) != length) {
            throw new ReaderException("The reader is not open");
        }
    }

    private int answer(byte[] buffer, int bufferLength) throws ReaderException {
        try {
            byte[] answer = answers.poll(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (answer == null) {
                throw new ReaderException("The reader did not answer");
            }
            int length = Math.min(answer.length, bufferLength);
            System.arraycopy(answer, 0, buffer, 0, length);
            return length;
        } catch (InterruptedException e) {
            throw new ReaderException("Interrupted while waiting for the reader");
        }
    }

    private void readMessages() {
        byte[] header;
        while (opened && (header = read(2)) != null) {
            byte[] payload = read(header[1] & 0xff);
            if (payload == null) {
                return;
            }
            if (header[0] == MESSAGE_SLOT_CHANGE) {
                final int prevState = state;
                final int currState = payload.length > 0 && payload[0] == 1 ? CARD_PRESENT : CARD_ABSENT;
                state = currState;
                if (listener != null) {
                    listenerThread.execute(() -> listener.onStateChange(0, prevState, currState));
                }
            } else {
                answers.add(payload);
            }
        }
    }

    private byte[] read(int length) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        if (length > 0 && (!request.queue(buffer, length) || connection == null || connection.requestWait() != request)) {
            return null;
        }
        return buffer.array();
    }
}
