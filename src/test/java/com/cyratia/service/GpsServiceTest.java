/*
 * Tests GpsService's sensor commands by playing the GATT side with Robolectric shadows. Every
 * nested service of Bluetooth is bound to a real instance, and a receiver turns each service
 * broadcast into a line such as "data pwr bat 90" in seen. connect sends bt_connect, waits for the
 * shadow GATT, offers the characteristics for discovery and reports the connection, and tests then
 * push values or state changes through the GATT callback. The helpers wait by polling with the
 * main looper idled, because the service posts its work there.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import ble.BleUuids;
import com.cyratia.share.bluetooth.Bluetooth;
import com.cyratia.share.bluetooth.BluetoothLeService;

import antmessage.CalibrationMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GpsService's sensor commands; the tests play the GATT side as the sensor would. */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> seen = new ArrayList<>();
    Intent connected;
    GpsService service;
    int devices;

    @Before
    public void setUp() {
        // asSubclass fails the setup if a nested class of Bluetooth is not a Service.
        for (Class<?> nested : Bluetooth.class.getClasses()) {
            Class<? extends Service> type = nested.asSubclass(Service.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), Robolectric.buildService(type).create().get().onBind(null));
        }
        // ACTION_CONNECTED intents are kept in connected and not added to seen, so a test can
        // resend them with changed extras.
        IntentFilter filter = new IntentFilter("com.cyratia.stracks.SERVICE");
        filter.addAction("ACTION_CONNECTED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ACTION_CONNECTED")) {
                    connected = intent;
                    return;
                }
                // Extras are added in this fixed key order, which sets the word order of every
                // awaited line.
                String s = intent.getStringExtra("what");
                for (String k : new String[] {"type", "channel", "key", "state", "data", "text", "value"})
                    if (intent.hasExtra(k)) s += " " + intent.getExtras().get(k);
                seen.add(s.trim());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.buildService(GpsService.class).create().get();
    }

    @Test
    public void eachSensorsValueReachesTheApp() throws Exception {
        // Flags 0x10 mark RR present, and the RR bytes 0, 4 make 1024 in units of 1/1024 s, which
        // is 1000 ms.
        notified("hrt", BleUuids.HEART_RATE, new byte[] {0x10, 72, 0, 4}, "hrt 72 1000");
        // Power 250 is the little-endian field after the two flag bytes, and fields that are
        // absent show as -1.
        notified("pwr", BleUuids.POWER, new byte[] {0, 0, (byte) 250, 0}, "pwr 250 -1 -1 -1 -1 -1 -1");
        notified("cad", BleUuids.CADENCE, new byte[] {2, 10, 0, 0, 4}, "cad 0 0 10 1000");
        notified("tmp", BleUuids.TEMPERATURE, new byte[] {0, 0x6e, 1, 0, -1}, "tmp 3660"); // 366 * 10^-1
        notified("fit", BleUuids.FITNESS, new byte[] {0x40, 0, 0, 0, (byte) 200, 0}, "fit -1 -1 200 -1");
    }

    @Test
    public void batteryAndZeroOffset() throws Exception {
        // Battery has the read property 2, and the control point has write 0x08 plus indicate
        // 0x20.
        BluetoothGattCharacteristic battery = characteristic(BleUuids.BATTERY, 2);
        BluetoothGattCharacteristic control = characteristic(BleUuids.CALIBRATION, 0x28);
        battery.setValue(new byte[] {90});
        BluetoothGatt gatt = connect("pwr", characteristic(BleUuids.POWER, 0x10), battery, control);
        // The battery level is read once the device is connected.
        await("data pwr bat 90");
        // Indications are enabled on the control point through its client config descriptor.
        written(gatt, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        battery.setValue(new byte[] {87});
        // bt_status re-reads the battery, so the new value 87 is reported.
        command("bt_status", "pwr", "battery");
        await("data pwr bat 87");
        // The hex argument is written to the control point as one byte, 12.
        command("bt_control", "pwr", "0x0c");
        written(gatt, new byte[] {12});
        control.setValue(new byte[] {0x20, 12, 1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, control);
        // The indicated response comes back as hex.
        await("data pwr cal 200C01");
        command("bt_control", "tmp", "0x01");
        // No temperature sensor is connected, so the control command ends in an error line.
        await("error tmp Error: Zero Offset failed.");
        connect("pwr", characteristic(BleUuids.POWER, 0x10));
        // Connecting pwr to a new device closes the GATT of the old one.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void dropsReconnectAndOnlyOwnBroadcastsCount() throws Exception {
        BluetoothGatt gatt = connect("hrt", characteristic(BleUuids.HEART_RATE, 0x10));
        List<BluetoothGatt> gatts = shadowOf(gatt.getDevice()).getBluetoothGatts();
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Status 8 with state 0, disconnected, makes the service open a second GATT to reconnect.
        callback.onConnectionStateChange(gatt, 8, 0);
        until("reconnect", () -> gatts.size() == 2);
        callback.onConnectionStateChange(gatts.get(1), 0, 2);
        await("state hrt connected 1");
        long states = seen.stream().filter(s -> s.startsWith("state")).count();
        // A changed EXTRA_ID or an EXTRA_TYPE of "any" must not produce another state line.
        app.sendBroadcast(new Intent(connected).putExtra("EXTRA_ID", connected.getIntExtra("EXTRA_ID", 0) - 1));
        app.sendBroadcast(new Intent(connected).putExtra("EXTRA_TYPE", "any"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(states, seen.stream().filter(s -> s.startsWith("state")).count());
        // Five more drops count the retries up to 4, with no fifth, and then report disconnected.
        for (int i = 0; i < 5; i++) callback.onConnectionStateChange(gatts.get(1), 0, 0);
        await("log BLE (hrt) RECONNECT (4)  " + gatt.getDevice().getAddress());
        assertFalse(seen.toString().contains("RECONNECT (5)"));
        await("state hrt disconnected");
        seen.clear();
        // After bt_disconnect all, a disconnect on the first GATT is reported as a plain
        // disconnect.
        command("bt_disconnect", "all", "");
        callback.onConnectionStateChange(gatt, 0, 0);
        await("state hrt disconnected");
    }

    @Test
    public void antPowerAndCalibrationReachTheApp() throws Exception {
        service.antPower.device.feedPowerData(1, new BigDecimal(250));
        await("data pwr pwr 125 -1 -1 -1 -1 -1 -1");
        service.antPower.device.feedCalibrationMessage(new CalibrationMessage("zero offset 512"));
        await("value ant_power 0 calibration zero offset 512");
    }

    void notified(String key, String uuid, byte[] value, String line) throws Exception {
        BluetoothGattCharacteristic measurement = characteristic(uuid, 0x10);
        BluetoothGatt gatt = connect(key, measurement);
        written(gatt, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        measurement.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        await("data " + key + " " + line);
    }

    /** Connects the key to a new device with these characteristics: connection and discovery. */
    BluetoothGatt connect(String key, BluetoothGattCharacteristic... characteristics) throws Exception {
        // The counter gives each connect its own device address, so each connect gets a fresh
        // shadow GATT list.
        String address = "00:11:22:33:44:5" + devices++;
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), 0);
        command("bt_connect", key, address);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        until("gatt", () -> gatts.size() == 1);
        BluetoothGatt gatt = gatts.get(0);
        for (BluetoothGattCharacteristic c : characteristics) {
            gattService.addCharacteristic(c);
            // The shadow accepts notification requests only for characteristics allowed here.
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        // Status 0 with state 2, connected, starts discovery of the service added above.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, 2);
        await("state " + key + " connected");
        await("state " + key + " available");
        return gatt;
    }

    static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        // The client config descriptor is where the service writes to enable notifications or
        // indications.
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothLeService.CLIENT_CONFIG_UUID), 0));
        return c;
    }

    static void written(BluetoothGatt gatt, byte[] value) throws Exception {
        // Waits until the latest bytes written on the GATT equal the expected value.
        until(Arrays.toString(value), () -> Arrays.equals(shadowOf(gatt).getLatestWrittenBytes(), value));
    }

    void command(String cmd, String arg1, String arg2) {
        service.onStartCommand(new Intent(app, GpsService.class).putExtra("cmd", cmd).putExtra("arg1", arg1)
                .putExtra("arg2", arg2), 0, 1);
    }

    void await(String line) throws Exception {
        until(line, () -> seen.contains(line));
    }

    public static void until(String what, BooleanSupplier done) throws Exception {
        // Tries up to 400 times, 10 ms apart, about 4 s, idling the main looper each time. The
        // final assertion reports what when the condition never holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
