/*
 * Wraps one Bluetooth LE GATT connection in a bound Android service and turns characteristic
 * values into broadcast intents. Clients bind, get the instance through fromBinder, then call
 * connect; onCreate must first have found an adapter and created the GATT callback. Reads, writes
 * and notification setup all go through bluetoothGatt. Notification enabling and characteristic
 * writes are started as background tasks, and writeDescriptor, which takes such a task, sleeps
 * while it retries and waits. broadcastCharacteristic decodes known UUIDs into a short text line
 * tagged with deviceType and deviceId, and close drops the connection so the next connect builds a
 * new one.
 */
package com.cyratia.share.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;


import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
    /**
     * Descriptor that writeDescriptor looks up on the characteristic before writing the given
     * bytes to it.
     */
    public static final String CLIENT_CONFIG_UUID;
    static final byte[] indicationEnableValue;
    static final byte[] notificationEnableValue;
    public static final String UUID_BATTERY;
    public static final String UUID_CADENCE;
    public static final String UUID_CALIBRATION;
    public static final String UUID_FITNESS;
    public static final String UUID_HEART_RATE;
    public static final String UUID_POWER;
    public static final String UUID_TEMPERATURE;
    /**
     * Created in onCreate and handed out by onBind; fromBinder reads the service back from it.
     */
    LocalBinder binder;
    BluetoothAdapter bluetoothAdapter;
    /**
     * The current connection, or null before connect and after close; most operations log an error
     * and return while it is null.
     */
    BluetoothGatt bluetoothGatt;
    BluetoothGattCallback gattCallback;
    BluetoothDevice device = null;
    /**
     * Address from the last connect call; disconnect clears it.
     */
    String address = "";
    /**
     * Compared with the requested address in connect to decide whether the existing bluetoothGatt
     * can simply reconnect.
     */
    String connectedAddress = "";
    /**
     * Passed as the autoConnect argument of connectGatt, here and in BleTask.
     */
    boolean autoConnect = false;
    /**
     * Tag copied into every broadcast as EXTRA_TYPE and into every non-empty log line.
     */
    String deviceType = "any";
    /**
     * Reset by writeDescriptor before each write; the wait there ends early only once this becomes
     * true.
     */
    boolean descriptorWritten = false;
    int waitCount = 0;
    boolean characteristicWritten = false;
    int counter = 0;
    int retryCount = 0;
    int deviceId = 0;
    /**
     * Optional second log sink; when it is null, log writes only to logcat.
     */
    util.LogListener logger = null;
    /**
     * Returns the first eight characters of the UUID string to keep log lines short:
     * "0000abcd-0000-1000-8000-00805f9b34fb" gives "0000abcd".
     */
    public static String getShortUuid(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().toString().substring(0, 8);
    }

    /**
     * Each byte is prepended, so the hex string lists the bytes last to first: {0x01, 0x02} gives
     * "0x0201". Negative bytes print as two unsigned digits, and null or empty input gives just
     * "0x".
     */
    static String bytesToHex(byte bytes[]) {
        String hex = "";
        if(bytes != null) {
            for(int i = 0; i < bytes.length; i++) {
                hex = String.format("%02X", new Object[] {
                    Byte.valueOf(bytes[i])
                }) + hex;
            }
        }
        return util.StringBuilderFactory.concat("0x", hex);
    }

    /**
     * Works only on the LocalBinder returned by onBind; any other IBinder fails the cast.
     */
    public static BluetoothLeService fromBinder(IBinder ibinder) {
        return ((LocalBinder)ibinder).service;
    }

    /**
     * Every intent carries the action ACTION_DATA_AVAILABLE, EXTRA_TYPE, EXTRA_ID and the raw
     * bytes in hex. The UUID string selects a decoder that adds a text line as EXTRA_DATA, and
     * each branch sends the intent once and returns.
     */
    final void broadcastCharacteristic(BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent("ACTION_DATA_AVAILABLE");
        intent.putExtra("EXTRA_TYPE", deviceType);
        intent.putExtra("EXTRA_ID", deviceId);
        byte abyte0[] = characteristic.getValue();
        String s = bytesToHex(abyte0);
        String s1 = characteristic.getUuid().toString();
        intent.putExtra("EXTRA_BYTES", s);
        // cadenceOffset and crankRevolutions are used only by the cadence branch, where the crank
        // count stays 0 when it is absent.
        int cadenceOffset = 1;
        int crankRevolutions = 0;
        // Three single bytes are shown as six hex digits, so bytes 1, 2, 3 give "cal 010203"; this
        // branch also logs the line.
        if(s1.equals(UUID_CALIBRATION)) {
            int j = characteristic.getIntValue(17, 0);  // FORMAT_UINT8
            int k = characteristic.getIntValue(17, 1);  // FORMAT_UINT8
            int l = characteristic.getIntValue(17, 2);  // FORMAT_UINT8
            String s2 = String.format("cal %02X%02X%02X", new Object[] {
                Integer.valueOf(j), Integer.valueOf(k), Integer.valueOf(l)
            });
            log(s2);
            intent.putExtra("EXTRA_DATA", s2);
            sendBroadcast(intent);
            return;
        }
        // One unsigned byte, so a value of 87 gives "bat 87".
        if(s1.equals(UUID_BATTERY)) {
            int i = characteristic.getIntValue(17, 0).intValue();  // FORMAT_UINT8
            String s2 = String.format("bat %d", new Object[] {
                    Integer.valueOf(i)
            });
            intent.putExtra("EXTRA_DATA", s2);
            sendBroadcast(intent);
            return;
        }
        // Running read offset for the fitness record: it starts at 4, and each flag bit that is
        // set moves it past that bit's field.
        int l1 = 4;
        // Emits "fit distance speed power cadence", with -1 for each field whose flag bit is
        // clear.
        if(s1.equals(UUID_FITNESS)) {
            // fields that are not broadcast are read only to advance the offset
            int flags = characteristic.getIntValue(18, 0);  // FORMAT_UINT16
            int speed;
            // With bit 0x1 set, speed comes from bytes 4 and 5 and the offset moves to 6;
            // otherwise the offset stays at 4.
            if((flags & 1) != 0) {
                speed = characteristic.getIntValue(18, 4);  // FORMAT_UINT16
                l1 = 6;
            } else {
                speed = -1;
            }
            if((flags & 2) != 0) {
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
                l1 += 2;
            }
            int cadence;
            if((flags & 4) != 0) {
                cadence = characteristic.getIntValue(18, l1);  // FORMAT_UINT16
                l1 += 2;
            } else {
                cadence = -1;
            }
            if((flags & 8) != 0) {
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
                l1 += 2;
            }
            int distance;
            // Distance is a 24-bit little-endian value: bytes 0x10, 0x27, 0x00 give 0x002710 =
            // 10000.
            if((flags & 0x10) != 0) {
                int low = characteristic.getIntValue(17, l1);  // FORMAT_UINT8
                l1++;
                int mid = characteristic.getIntValue(17, l1);  // FORMAT_UINT8
                l1++;
                int high = characteristic.getIntValue(17, l1);  // FORMAT_UINT8
                l1++;
                distance = (high << 16) + (mid << 8) + low;
            } else {
                distance = -1;
            }
            if((flags & 0x20) != 0) {
                characteristic.getIntValue(34, l1).intValue();  // FORMAT_SINT16
                l1 += 2;
            }
            int power;
            if((flags & 0x40) != 0) {
                power = characteristic.getIntValue(34, l1);  // FORMAT_SINT16
                l1 += 2;
            } else {
                power = -1;
            }
            if((flags & 0x80) != 0) {
                characteristic.getIntValue(34, l1).intValue();  // FORMAT_SINT16
                l1 += 2;
            }
            if((flags & 0x100) != 0) {
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
                l1 += 2;
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
                l1 += 2;
                characteristic.getIntValue(17, l1).intValue();  // FORMAT_UINT8
                l1++;
            }
            if((flags & 0x200) != 0) {
                characteristic.getIntValue(17, l1).intValue();  // FORMAT_UINT8
                l1++;
            }
            if((flags & 0x400) != 0) {
                characteristic.getIntValue(17, l1).intValue();  // FORMAT_UINT8
                l1++;
            }
            if((flags & 0x800) != 0) {
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
                l1 += 2;
            }
            // This is the last field read, so the offset is not advanced.
            if((flags & 0x1000) != 0) {
                characteristic.getIntValue(18, l1).intValue();  // FORMAT_UINT16
            }
            intent.putExtra("EXTRA_DATA", "fit " + distance + " " + speed + " " + power + " " + cadence);
            sendBroadcast(intent);
            return;
        }
        // The four bytes at offset 1 are an IEEE-11073 FLOAT (24-bit mantissa, then a base-10
        // exponent), scaled to hundredths with rounding. 36.6 gives "tmp 3660", and 98.6 with flag
        // bit 0x1 becomes 37.0 and "tmp 3700".
        if(s1.equals(UUID_TEMPERATURE)) {
            int flags = characteristic.getIntValue(17, 0);  // FORMAT_UINT8
            float f = characteristic.getFloatValue(52, 1);  // FORMAT_FLOAT
            // fahrenheit to celsius
            if((flags & 1) != 0)
                f = (f - 32F) * 5F / 9F;
            // With flag bit 0x2 set, bytes 5 to 11 are read and dropped; the broadcast line does
            // not use them.
            if((flags & 2) != 0) {
                characteristic.getIntValue(18, 5).intValue();  // FORMAT_UINT16
                characteristic.getIntValue(17, 7).intValue();  // FORMAT_UINT8
                characteristic.getIntValue(17, 8).intValue();  // FORMAT_UINT8
                characteristic.getIntValue(17, 9).intValue();  // FORMAT_UINT8
                characteristic.getIntValue(17, 10).intValue();  // FORMAT_UINT8
                characteristic.getIntValue(17, 11).intValue();  // FORMAT_UINT8
            }
            String s2 = String.format("tmp %d", new Object[] {
                    Integer.valueOf((int)(100F * f + 0.5F))
            });
            log("broadcast: tmp");
            log(util.StringBuilderFactory.concat("uuid = ", s1));
            log(util.StringBuilderFactory.concat("bytes = ", s));
            log("t = " + f);
            log(util.StringBuilderFactory.concat("s = ", s2));
            intent.putExtra("EXTRA_DATA", s2);
            sendBroadcast(intent);
            return;
        }
        if(s1.equals(UUID_HEART_RATE)) {
            int flags = characteristic.getIntValue(17, 0);  // FORMAT_UINT8
            int heartRate;
            int offset;
            // Flag bit 0x1 selects a 16-bit value at bytes 1-2 instead of a single byte at 1,
            // which shifts every later field by one.
            if((flags & 1) != 0) {
                heartRate = characteristic.getIntValue(18, 1);  // FORMAT_UINT16
                offset = 3;
            } else {
                heartRate = characteristic.getIntValue(17, 1);  // FORMAT_UINT8
                offset = 2;
            }
            // Bit 0x8 adds a 16-bit field that is skipped.
            if((flags & 8) != 0) {
                characteristic.getIntValue(18, offset).intValue();  // FORMAT_UINT16
                offset += 2;
            }
            String s2 = String.format("hrt %d", new Object[] {
                    Integer.valueOf(heartRate)
            });
            // RR intervals, converted from 1/1024 s to ms
            while(offset < abyte0.length - 1) {
                // The loop runs only while at least two bytes remain, so a trailing odd byte is
                // ignored. A raw 1024 becomes 1000, giving for example "hrt 72 1000".
                int rr = (int)(characteristic.getIntValue(18, offset).intValue() / 1.024F + 0.5F);  // FORMAT_UINT16
                offset += 2;
                s2 = s2 + " " + rr;
            }
            intent.putExtra("EXTRA_DATA", s2);
            sendBroadcast(intent);
            return;
        }
        // Emits "pwr power balance torque wheelRevolutions wheelTime cranks crankTime", with -1
        // for absent fields. Power is always the signed 16-bit value at bytes 2-3.
        if(s1.equals(UUID_POWER)) {
            int flags = characteristic.getIntValue(18, 0);  // FORMAT_UINT16
            int power = characteristic.getIntValue(34, 2);  // FORMAT_SINT16
            long wheelRevolutions = -1L;
            int balance;
            int offset;
            if((flags & 1) != 0) {
                balance = characteristic.getIntValue(17, 4);  // FORMAT_UINT8
                offset = 5;
            } else {
                offset = 4;
                balance = -1;
            }
            int torque;
            if((flags & 4) != 0) {
                // Raw torque is divided by 32 and rounded, so 320 gives 10.
                torque = (int)(characteristic.getIntValue(18, offset).intValue() / 32F + 0.5F);  // FORMAT_UINT16
                offset += 2;
            } else {
                torque = -1;
            }
            int wheelTime;
            if((flags & 0x10) != 0) {
                wheelRevolutions = characteristic.getIntValue(20, offset).intValue();  // FORMAT_UINT32
                offset += 4;
                // Wheel time is divided by 2.048 and rounded, so a raw 2048 becomes 1000.
                wheelTime = (int)(characteristic.getIntValue(18, offset).intValue() / 2.048F + 0.5F);  // FORMAT_UINT16
                offset += 2;
            } else {
                wheelTime = -1;
            }
            int cranks;
            int crankTime;
            // The crank fields are the last ones read, so the offset is not advanced past them.
            // Crank time divides by 1.024, so 1024 becomes 1000.
            if((flags & 0x20) != 0) {
                cranks = characteristic.getIntValue(18, offset);  // FORMAT_UINT16
                crankTime = (int)(characteristic.getIntValue(18, offset + 2).intValue() / 1.024F + 0.5F);  // FORMAT_UINT16
            } else {
                crankTime = -1;
                cranks = -1;
            }
            intent.putExtra("EXTRA_DATA",
                    "pwr " + power + " " + balance + " " + torque + " " + wheelRevolutions + " " + wheelTime + " " + cranks + " " + crankTime);
            sendBroadcast(intent);
            return;
        }
        // Emits "cad wheelRevolutions wheelTime crankRevolutions crankTime"; unlike the other
        // records, absent fields here are 0, not -1.
        if(s1.equals(UUID_CADENCE)) {
            int flags = characteristic.getIntValue(17, 0);  // FORMAT_UINT8
            int wheelRevolutions;
            int wheelTime;
            // With wheel data (bit 0x1) the crank fields start at byte 7; otherwise they start
            // right after the flags, at byte 1.
            if((flags & 1) != 0) {
                wheelRevolutions = characteristic.getIntValue(20, 1);  // FORMAT_UINT32
                wheelTime = (int)(characteristic.getIntValue(18, 5).intValue() / 1.024F + 0.5F);  // FORMAT_UINT16
                cadenceOffset = 7;
            } else {
                wheelRevolutions = 0;
                wheelTime = 0;
            }
            int crankTime;
            if((flags & 2) != 0) {
                crankRevolutions = characteristic.getIntValue(18, cadenceOffset);  // FORMAT_UINT16
                cadenceOffset += 2;
                crankTime = (int)(characteristic.getIntValue(18, cadenceOffset).intValue() / 1.024F + 0.5F);  // FORMAT_UINT16
            } else {
                crankTime = 0;
            }
            intent.putExtra("EXTRA_DATA", "cad " + wheelRevolutions + " " + wheelTime + " " + crankRevolutions + " " + crankTime);
            sendBroadcast(intent);
            return;
        }
        // Unknown UUIDs are logged and broadcast with only the hex bytes and no EXTRA_DATA.
        log("");
        log("broadcast");
        log(util.StringBuilderFactory.concat("uuid = ", s1));
        log(util.StringBuilderFactory.concat("bytes = ", s));
        sendBroadcast(intent);
    }

    /**
     * Sends action s with the device tag and id. Name and address are added only when a device is
     * given, with "EMPTY NAME" for an unnamed one, and EXTRA_DATA is added only when s1 is not
     * null.
     */
    final void broadcastDevice(String s, BluetoothDevice bluetoothdevice, String s1) {
        Intent intent = new Intent(s);
        intent.putExtra("EXTRA_TYPE", deviceType);
        intent.putExtra("EXTRA_ID", deviceId);
        if(bluetoothdevice != null) {
            String s2 = bluetoothdevice.getName();
            if(s2 == null) {
                s2 = "EMPTY NAME";
            }
            String s3 = bluetoothdevice.getAddress();
            intent.putExtra("EXTRA_NAME", s2);
            intent.putExtra("EXTRA_ADDR", s3);
        }
        if(s1 != null)
            intent.putExtra("EXTRA_DATA", s1);
        sendBroadcast(intent);
    }

    /**
     * Setting bluetoothGatt to null after closing forces the next connect to open a new GATT
     * client instead of reusing this one.
     */
    public final void close() {
        log("");
        log("close");
        if(bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
    }

    /**
     * Returns whether a connection attempt was started, not whether the device is connected.
     * address, deviceId and retryCount are updated before the null check, so even a failed call
     * replaces them.
     */
    public final boolean connect(String s, int i) {
        log("");
        log("connect");
        log(util.StringBuilderFactory.concat("addr = ", s));
        log("id   = " + i);
        address = s;
        retryCount = 0;
        deviceId = i;
        if(s == null) {
            log("address = null");
            return false;
        }
        // For the same address as the live connection, the existing client reconnects rather than
        // a second one being opened.
        if(bluetoothGatt != null && s.equals(connectedAddress)) {
            log("existing connection");
            return bluetoothGatt.connect();
        }
        device = null;
        // A malformed address makes getRemoteDevice throw; the exception is logged and the method
        // returns false below.
        try {
            device = bluetoothAdapter.getRemoteDevice(s);
        } catch(Exception exception) {
            log(exception.toString());
        }
        if(device == null) {
            log("Device not found.");
            return false;
        }
        log("new connection");
        // An earlier client is closed first; the new one replaces bluetoothGatt, and its events go
        // to gattCallback.
        if(bluetoothGatt != null)
            close();
        if((bluetoothGatt = device.connectGatt(this, autoConnect, gattCallback, 2)) == null) {
            log("ERROR: bluetoothGatt == null");
            return false;
        }
        return true;
    }

    /**
     * Only asks the GATT client to disconnect. Unlike close, it keeps bluetoothGatt, so a later
     * connect to connectedAddress can reuse it.
     */
    public final void disconnect() {
        log("");
        log("disconnect");
        address = "";
        if(bluetoothGatt == null) {
            log("ERROR: bluetoothGatt == null");
            return;
        } else {
            bluetoothGatt.disconnect();
            return;
        }
    }

    public final void disableNotification(BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        log("");
        log(util.StringBuilderFactory.create("stopNotification ").append(getShortUuid(bluetoothgattcharacteristic)).toString());
        if(bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        log("set Notification = false");
        log(bluetoothGatt.setCharacteristicNotification(bluetoothgattcharacteristic, false) ? "OK" : "FAILED");
    }

    /**
     * Refuses characteristics that can neither notify nor indicate and turns on local notification
     * delivery. The rest is left to a NotifyEnableTask, which is given the property bits, so the
     * caller is not blocked.
     */
    public final void enableNotification(BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        log("");
        log("startNotification");
        log(util.StringBuilderFactory.create("uuid = ").append(getShortUuid(bluetoothgattcharacteristic)).toString());
        if(bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        int i = bluetoothgattcharacteristic.getProperties();
        if((i & 0x10) == 0 && (i & 0x20) == 0) {
            log("NO NOTIFY/INDICATE PROPERTY");
            return;
        }
        if(!bluetoothGatt.setCharacteristicNotification(bluetoothgattcharacteristic, true)) {
            log("SET NOTIFICATION FAILED");
            return;
        }
        new NotifyEnableTask(this, i, bluetoothgattcharacteristic).execute();
        return;
    }

    /**
     * Returns null when there is no connection, so callers must check before iterating.
     */
    public final List getServices() {
        if(bluetoothGatt == null)
            return null;
        return bluetoothGatt.getServices();
    }

    /**
     * Every message goes to logcat. An empty message is passed to logger unchanged as a blank
     * separator; others get a prefix, so deviceType "hrm" and "connect" give "BLE (hrm) connect".
     */
    final void log(String s) {
        Log.d("BLE Service", s);
        if(logger == null) {
            return;
        }
        if(s.equals("")) {
            logger.log("");
        } else {
            logger.log(util.StringBuilderFactory.create("BLE (").append(deviceType).append(") ").append(s).toString());
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        log("onBind");
        return binder;
    }

    /**
     * If the system has no Bluetooth manager or adapter, onCreate returns early and gattCallback
     * stays null, although the binder is already created.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        log("onCreate");
        binder = new LocalBinder(this);
        BluetoothManager bluetoothmanager = (BluetoothManager)getSystemService("bluetooth");
        if(bluetoothmanager == null) {
            log("bluetoothManager = null");
            return;
        } else if((bluetoothAdapter = bluetoothmanager.getAdapter()) == null) {
            log("bluetoothAdapter = null");
            return;
        } else {
            gattCallback = new GattCallback(this);
            return;
        }
    }

    @Override
    public final void onDestroy() {
        close();
        super.onDestroy();
    }

    /**
     * Dropping the binding closes the connection.
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public final void readCharacteristic(BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        log("");
        log("readCharacteristic");
        log(util.StringBuilderFactory.create("uuid = ").append(getShortUuid(bluetoothgattcharacteristic)).toString());
        if(bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        // Characteristics without the read property are skipped. The value read is not returned
        // here; it arrives later through the GATT callback.
        if((bluetoothgattcharacteristic.getProperties() & 2) == 0) {
            log("NO READ PROPERTY");
            return;
        } else {
            bluetoothGatt.readCharacteristic(bluetoothgattcharacteristic);
            return;
        }
    }

    public final void writeCharacteristic(BluetoothGattCharacteristic bluetoothgattcharacteristic, byte abyte0[]) {
        log("WRITE CHARACTERISTIC");
        log(util.StringBuilderFactory.create("uuid  = ").append(getShortUuid(bluetoothgattcharacteristic)).toString());
        log(util.StringBuilderFactory.create("value = ").append(bytesToHex(abyte0)).toString());
        if(bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        // The value and write type are set on the characteristic here, before the
        // WriteCharacteristicTask is launched with it.
        bluetoothgattcharacteristic.setValue(abyte0);
        bluetoothgattcharacteristic.setWriteType(2);
        new WriteCharacteristicTask(this, bluetoothgattcharacteristic).execute();
    }

    /**
     * Blocks the calling thread: up to 11 write attempts with 250 ms pauses between them (2.5 s),
     * then up to 10 more pauses (another 2.5 s) waiting for descriptorWritten.
     */
    final void writeDescriptor(task.BackgroundTask backgroundtask, BluetoothGattCharacteristic bluetoothgattcharacteristic, byte abyte0[]) {
        log("WRITE DESCRIPTOR");
        BluetoothGattDescriptor bluetoothgattdescriptor = bluetoothgattcharacteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
        if(bluetoothgattdescriptor == null) {
            log("ERROR: DESCRIPTOR == null");
            return;
        }
        bluetoothgattdescriptor.setValue(abyte0);
        int i = 0;
        // Cleared first so that a confirmation left over from an earlier write cannot end this
        // wait at once.
        descriptorWritten = false;
        waitCount = 0;
        // retry the write up to 10 times
        while(!bluetoothGatt.writeDescriptor(bluetoothgattdescriptor)) {
            // i counts failed attempts; because the check comes after the increment, the eleventh
            // failure ends the loop without another pause.
            int attempt = i + 1;
            if(i >= 10)
                break;
            log("write failed " + attempt);
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            i = attempt;
        }
        // wait for the callback to confirm the write
        boolean flag;
        // The wait runs even if every write attempt failed, and it ends after 10 polls (2.5 s)
        // unless descriptorWritten becomes true.
        do {
            flag = descriptorWritten;
            if(flag)
                break;
            if(waitCount >= 10)
                break;
            waitCount++;
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while(true);
        if(!flag)
            log("WRITE_DESCRIPTOR FAILED");
    }

    public BluetoothLeService() {
    }

    static {
        // broadcastCharacteristic compares these strings with UUID.toString(), which is lowercase,
        // so the ble.BleUuids values must use the full lowercase form.
        CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
        UUID_BATTERY = ble.BleUuids.BATTERY;
        UUID_TEMPERATURE = ble.BleUuids.TEMPERATURE;
        UUID_HEART_RATE = ble.BleUuids.HEART_RATE;
        UUID_POWER = ble.BleUuids.POWER;
        UUID_CALIBRATION = ble.BleUuids.CALIBRATION;
        UUID_CADENCE = ble.BleUuids.CADENCE;
        notificationEnableValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        indicationEnableValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        UUID_FITNESS = ble.BleUuids.FITNESS;
    }
}
