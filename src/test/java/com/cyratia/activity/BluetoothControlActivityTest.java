/*
 * Runs BluetoothControlActivity against Robolectric's Bluetooth shadows. The test binds
 * BluetoothLeService, opens the activity for a device address, gives the device's GATT services to
 * discover, and reports the connection. It then checks that services and characteristics are
 * listed by name, UUID and properties, that the ACTION_CONNECTED receiver goes away on destroy,
 * and that a malformed address is reported.
 */
package com.cyratia.activity;

import static com.cyratia.service.GpsServiceTest.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControlActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<BluetoothControlActivity> controller;

    @Before
    public void setUp() {
        // Binding to BluetoothLeService returns the binder of a real service instance that
        // Robolectric built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
    }

    @Test
    public void listsServicesAndCharacteristicsByName() throws Exception {
        open("00:11:22:33:44:55");
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
                .getBluetoothGatts();
        // until polls while idling the main looper, since the activity opens the GATT on its own
        // schedule.
        until("gatt", () -> gatts.size() == 1);
        BluetoothGatt gatt = gatts.get(0);
        shadowOf(gatt).addDiscoverableService(service("0000180d", "00002a37", 0x10));
        shadowOf(gatt).addDiscoverableService(service("12345678", "12345679", 0x0a));
        // Status 0 with new state 2, which is STATE_CONNECTED, starts service discovery in the
        // activity.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, 2);
        // Waits for the final "unavailable" line, then checks that the earlier "connected" line is
        // still in the text.
        until("unavailable", () -> text().contains("STATE: unavailable"));
        assertTrue(text().contains("STATE: connected"));
        // 0x10 is the notify property, and 0x0a is read 0x02 plus write 0x08.
        assertTrue(text().contains("Heart Rate\n  Heart Rate Measurement\n    uuid  = 00002a37\n    props = notify \n"));
        assertTrue(text().contains("Unknown Service\n  Unknown Characteristic\n    uuid  = 12345679\n    props = read write \n"));
        controller.destroy();
        // After destroy, no receiver is left registered for ACTION_CONNECTED.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("ACTION_CONNECTED")).isEmpty());
    }

    @Test
    public void malformedAddressIsReported() throws Exception {
        open("no address");
        until("Device not found.", () -> text().contains("Device not found."));
    }

    void open(String address) {
        controller = Robolectric.buildActivity(BluetoothControlActivity.class, new Intent(app, BluetoothControlActivity.class)
                .putExtra("DEVICE_NAME", "sensor").putExtra("DEVICE_ADDRESS", address)).setup();
    }

    String text() {
        return controller.get().textView.getText().toString();
    }

    static BluetoothGattService service(String uuid, String characteristic, int properties) {
        // The Bluetooth base UUID suffix turns a short id such as 0000180d into a full 128-bit
        // UUID.
        String base = "-0000-1000-8000-00805f9b34fb";
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid + base), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic + base), properties, 0));
        return service;
    }
}
