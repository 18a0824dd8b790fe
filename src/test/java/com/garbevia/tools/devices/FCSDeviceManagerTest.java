/*
 * Drives FCSDeviceManager against Robolectric's USB shadows. Each test attaches a mocked reader by
 * vendor and product ID, calls refresh and any start method, plays the device's bytes into the
 * connection the app opened, and waits for the broadcast the manager sends. RecordingUsbManager
 * keeps the opened connections in a static list, which setUp clears. setUp also registers a
 * receiver that collects the four broadcast actions. Device data can only be written once the app
 * has opened its connection, so deviceSends and the RFID test poll for it. waitForBroadcast runs
 * the main looper so broadcasts reach the receiver.
 */
package com.garbevia.tools.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.bbpos.bbdevice.BBDeviceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The readers through FCSDeviceManager; Robolectric's USB shadows stand for the devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FCSDeviceManagerTest.RecordingUsbManager.class)
public class FCSDeviceManagerTest {

    /** Keeps each connection the app opens, so a test can answer as the device. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        /**
         * The list is static so tests reach it without the shadow instance. It is copy-on-write so
         * adds and reads from different threads need no lock.
         */
        static final List<UsbDeviceConnection> opened = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // The parent shadow still creates the connection, so writeIncomingData and
            // getOutgoingDataStream work on the recorded one.
            UsbDeviceConnection connection = super.openDevice(device);
            opened.add(connection);
            return connection;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Cleared before each test, because the static list outlives a test and deviceSends always
        // writes to entry 0.
        RecordingUsbManager.opened.clear();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FCSDeviceManager.BROADCAST_ALL_DEVICES_GOOD);
        filter.addAction(FCSDeviceManager.BROADCAST_TAG_READ);
        filter.addAction(FCSDeviceManager.BROADCAST_CREDIT_CARD_READ);
        filter.addAction(FCSDeviceManager.BROADCAST_EMV_SWIPE_CREDIT_CARD_READ);
        // Every matching broadcast is kept, so waitForBroadcast also finds one sent before it
        // began waiting.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Builds a mock device with one interface whose endpoint 0 reads in and endpoint 1 writes out,
     * which is the layout the reader stubs look for. The device is then listed with the shadow,
     * with or without permission.
     */
    private UsbDevice attach(int vendorId, int productId, boolean permission) {
        UsbEndpoint in = mock(UsbEndpoint.class);
        when(in.getDirection()).thenReturn(UsbConstants.USB_DIR_IN);
        UsbEndpoint out = mock(UsbEndpoint.class);
        when(out.getDirection()).thenReturn(UsbConstants.USB_DIR_OUT);
        UsbInterface usbInterface = mock(UsbInterface.class);
        when(usbInterface.getEndpointCount()).thenReturn(2);
        when(usbInterface.getEndpoint(0)).thenReturn(in);
        when(usbInterface.getEndpoint(1)).thenReturn(out);
        UsbDevice device = mock(UsbDevice.class);
        // The name is built from the vendor ID, giving each attached device its own name.
        when(device.getDeviceName()).thenReturn("/dev/bus/usb/001/" + vendorId);
        when(device.getVendorId()).thenReturn(vendorId);
        when(device.getProductId()).thenReturn(productId);
        when(device.getInterface(0)).thenReturn(usbInterface);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** What the device sends, once the app listens on the connection it opened. */
    private static void deviceSends(int... bytes) throws InterruptedException {
        // Values above 127, such as 0xA1, are cast to negative bytes that carry the same bits.
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        // Retries every 10 ms, up to 501 tries (about five seconds). It keeps retrying while the
        // write fails with IndexOutOfBoundsException (no connection opened yet) or
        // IllegalStateException. The last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                shadowOf(RecordingUsbManager.opened.get(0)).writeIncomingData(data);
                return;
            } catch (IllegalStateException | IndexOutOfBoundsException e) {
                if (i == 500) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    private static void deviceSends(String text) throws InterruptedException {
        // US-ASCII maps each character to one byte, so the device side sends the text byte for
        // byte.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i];
        }
        deviceSends(values);
    }

    private Intent waitForBroadcast(String action) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the AssertionError.
        for (int i = 0; i < 500; i++) {
            // Running the main looper delivers queued broadcasts to the receiver; without it,
            // received would stay empty.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getAction().equals(action)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void withNoReaderAllDevicesAreGood() throws Exception {
        FCSDeviceManager.refresh(false);
        waitForBroadcast(FCSDeviceManager.BROADCAST_ALL_DEVICES_GOOD);
    }

    @Test
    public void aReaderWithoutPermissionIsAskedForItAndRefreshedWhenItComes() throws Exception {
        // 0x072F is the vendor ID the Reader stub supports. Without permission nothing is
        // broadcast yet.
        UsbDevice device = attach(0x072F, 0x2200, false);
        FCSDeviceManager.refresh(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());

        // A denial is not asked again until the next refresh.
        context.sendBroadcast(new Intent(FCSDeviceManager.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        // After the denial, no receiver for the permission action remains.
        assertFalse(shadowOf((Application) context).hasReceiverForIntent(new Intent(FCSDeviceManager.ACTION_USB_PERMISSION)));
        // The second refresh is what lets the grant broadcast below be received, since the denial
        // left no receiver.
        FCSDeviceManager.refresh(false);

        // Permission is set in the shadow first, so the device is usable when the grant broadcast
        // arrives.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(FCSDeviceManager.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitForBroadcast(FCSDeviceManager.BROADCAST_ALL_DEVICES_GOOD);
    }

    @Test
    public void theRfidReaderBroadcastsTheCardsUid() throws Exception {
        attach(0x072F, 0x2200, true);
        FCSDeviceManager.refresh(false);

        // The auto-PICC command goes out first; then its answer, a card, and the UID's answer.
        InputStream commands = null;
        // Polls for up to about five seconds for the app to open the connection, then reads what
        // it wrote.
        for (int i = 0; commands == null && i < 500; i++) {
            Thread.sleep(10);
            commands = RecordingUsbManager.opened.isEmpty() ? null : shadowOf(RecordingUsbManager.opened.get(0)).getOutgoingDataStream();
        }
        assertEquals(0xff, commands.read());
        // Messages follow the Reader stub's [type][length][payload] form. First, 0x80 with length
        // 2 answers the first command with 90 00. Next, 0x50 with payload 1 reports a card
        // present. Last, 0x80 carries six bytes: four UID bytes, then 90 00.
        deviceSends(0x80, 2, 0x90, 0x00);
        deviceSends(0x50, 1, 1);
        deviceSends(0x80, 6, 0x04, 0xA1, 0xB2, 0xC3, 0x90, 0x00);

        Intent intent = waitForBroadcast(FCSDeviceManager.BROADCAST_TAG_READ);
        // The UID is the last answer without its final two bytes, in upper-case hex: 04 A1 B2 C3
        // becomes 04A1B2C3.
        assertEquals("04A1B2C3", intent.getStringExtra(FCSDeviceManager.EXTRA_TAG_UID));
        // The broadcast is addressed to the app's own package.
        assertEquals(context.getPackageName(), intent.getPackage());
    }

    @Test
    public void theUhfReaderBroadcastsTheTagsLastSixHexCharacters() throws Exception {
        attach(4901, 49193, true);
        // Only this test passes true to refresh, and it starts the UHF reader before the device
        // sends.
        FCSDeviceManager.refresh(true);
        FCSDeviceManager.startUHFReader();
        // The leading 7 counts the seven bytes after it. Only the last three, A1 B2 C3, appear in
        // the broadcast UID.
        deviceSends(7, 0xE2, 0x80, 0x11, 0x60, 0xA1, 0xB2, 0xC3);

        Intent intent = waitForBroadcast(FCSDeviceManager.BROADCAST_TAG_READ);
        FCSDeviceManager.stopUHFReader();
        assertEquals("A1B2C3", intent.getStringExtra(FCSDeviceManager.EXTRA_TAG_UID));
        assertEquals(context.getPackageName(), intent.getPackage());
    }

    @Test
    public void theCardReaderBroadcastsTheSwipedTracks() throws Exception {
        attach(0x0801, 0x0002, true);
        FCSDeviceManager.refresh(false);
        FCSDeviceManager.startCardReader();
        // The swipe ends with a carriage return, which the broadcast tracks leave out.
        deviceSends("%B4111111111111111^DOE/JOHN^3012101?;4111111111111111=3012101?\r");

        Intent intent = waitForBroadcast(FCSDeviceManager.BROADCAST_CREDIT_CARD_READ);
        FCSDeviceManager.stopCardReader();
        assertEquals("%B4111111111111111^DOE/JOHN^3012101?;4111111111111111=3012101?",
                intent.getStringExtra(FCSDeviceManager.EXTRA_CREDIT_CARD_TRACKS));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theEmvReaderBroadcastsItsCheckCardResult() throws Exception {
        // 0x2B41 is the vendor ID the BBDeviceController stub opens. The device answers with the
        // result name, key=value lines and an empty line.
        attach(0x2B41, 0x0101, true);
        FCSDeviceManager.refresh(false);
        FCSDeviceManager.startEmvSwipeReader();
        deviceSends("MSR\nmaskedPAN=411111XXXXXX1111\nexpiryDate=3012\n\n");

        Intent intent = waitForBroadcast(FCSDeviceManager.BROADCAST_EMV_SWIPE_CREDIT_CARD_READ);
        // Both the CheckCardResult and the data map arrive as Serializable extras.
        assertEquals(BBDeviceController.CheckCardResult.MSR, intent.getSerializableExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_RESULT));
        Map<String, String> data = (Map<String, String>) intent.getSerializableExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_CREDIT_CARD_DATA);
        assertEquals("411111XXXXXX1111", data.get("maskedPAN"));
    }
}
