/*
 * Receives BLE scan results for the controller. It adds one list row for each newly seen named
 * device and updates the RSSI text for devices already listed. For a new device it logs the raw
 * advertisement and walks its length-type-payload structures. It also estimates distance and
 * decodes readings from one known manufacturer payload into the status line. Each row's
 * name|address tag is read by the row click listeners.
 */
package app.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class ScanResultCallback extends ScanCallback {
    final ScanController owner;

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        owner.log("onBatchScanResults: " + results.size());
    }

    @Override
    public final void onScanFailed(int errorCode) {
        owner.log("SCAN FAILED: error code = " + errorCode);
        owner.showStatus("BT Scan Failed: err = " + errorCode);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        String address = device.getAddress();
        String name = device.getName();
        // Devices without a name never get a row or an RSSI update.
        if (name == null) return;
        int rssi = result.getRssi();
        // BluetoothDevice equality is by address, so a repeat advertisement only refreshes RSSI.
        // The views are matched by name, so every row sharing that name gets the new value.
        if (owner.foundDevices.contains(device)) {
            for (TextView rssiView : owner.rssiViews) {
                if (((String) rssiView.getTag()).equals(name)) rssiView.setText(rssi + " dBm");
            }
            return;
        }
        owner.foundDevices.add(device);
        owner.statusText.setVisibility(View.GONE);
        owner.log("");
        owner.log("Scan Result");
        owner.log(name);
        owner.log(address);
        ScanRecord record = result.getScanRecord();
        byte[] bytes = record.getBytes();
        String recordString = "";
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                recordString += String.format("%02X ", bytes[i]);
            }
        }
        owner.log(recordString);
        // Walk the advertising data structures: length byte, type byte, payload
        String deviceUuid = "0000xxxx-0000-0000-0000-000000000000";
        int offset = 0;
        while (bytes != null && offset < bytes.length) {
            byte length = bytes[offset];
            // A length of zero, or of 0x80 and above (which reads as a negative byte), stops the
            // walk. So does a structure whose last byte would fall past the array. After offset++,
            // the type is at offset and the payload runs to offset+length-1, and adding length
            // lands on the next length byte. Example: 02 01 06 gives length 2, type 1 and payload
            // 06, and offset goes from 0 to 3.
            if (length <= 0 || offset + length >= bytes.length) break;
            offset++;
            int type = bytes[offset] & 0xff;
            String dataString = "";
            for (int j = 1; j < length; j++) {
                dataString += String.format("%02X ", bytes[offset + j]);
            }
            // Each test overrides the default, so a type not named here logs as unknown.
            String typeName = type == 1 ? "Flags" : "unknown";
            if (type == 2 || type == 3) typeName = "16-bit Service UUID";
            if (type == 4 || type == 5) typeName = "32-bit Service UUID";
            if (type == 6 || type == 7) typeName = "128-bit Service UUID";
            if (type == 8) typeName = "Shortened Name";
            if (type == 9) typeName = "Device Name";
            if (type == 10) typeName = "Tx Power Level";
            if (type == 22) typeName = "Service Data";
            if (type == 33) typeName = "Service Data UUID";
            if (type == 25) typeName = "Apperance Data";
            if (type == 255) typeName = "Manufacturer Data";
            owner.log("");
            owner.log(String.format("type: %02x %s", type, typeName));
            // end is one past this structure's last byte. Bytes end-3 and end-4 fill the xxxx
            // slot, so the last UUID structure seen wins. The offset+length >= 4 test keeps end-4
            // from going negative.
            if (type >= 2 && type <= 7 && offset + length >= 4) {
                int end = offset + length;
                owner.log(String.format("%02x%02x", bytes[end - 3], bytes[end - 4]));
                owner.log(String.format("%02x%02x", bytes[end - 1], bytes[end - 2]));
                deviceUuid = String.format("0000%02x%02x-0000-0000-0000-000000000000", bytes[end - 3], bytes[end - 4]);
            } else if (type != 8 && type != 9) {
                owner.log(dataString);
            } else {
                // Name types are logged as text decoded with the platform default charset.
                owner.log(new String(bytes, offset + 1, length - 1));
            }
            offset += length;
        }
        owner.log("");
        owner.log("UUID = " + deviceUuid);
        owner.log("RSSI = " + rssi + " dBm");
        // -69 is used whenever no transmit power is reported, including before Android O, where
        // getTxPower is unavailable.
        int txPower = -69;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txPower = result.getTxPower();
            if (txPower == ScanResult.TX_POWER_NOT_PRESENT) {
                txPower = -69;
                owner.log("TX_POWER NOT PRESENT");
            }
        }
        owner.log("txPower = " + txPower);
        // Distance estimate from the path loss between txPower and rssi, exponent n
        double n = 2.0;
        // Example: txPower -69 and rssi -79 give 10^(10/20) = 10^0.5, about 3.16 m. An rssi of -59
        // gives about 0.32 m.
        double dist = Math.pow(10, (txPower - rssi) / (10 * n));
        owner.log("DIST = " + dist + " m");
        owner.log("Manufacturer Data");
        SparseArray data = record.getManufacturerSpecificData();
        for (int i = 0; i < data.size(); i++) {
            int manuId = data.keyAt(i);
            owner.log("manuId = " + manuId);
            byte[] payload = record.getManufacturerSpecificData(manuId);
            if (payload == null) continue;
            String arrayString = "";
            for (byte b : payload) {
                arrayString += String.format("%02X ", b);
            }
            owner.log(arrayString);
            // Only an 18-byte payload from a device named ThermoBeacon is decoded. Each low byte is
            // read unsigned; the high byte keeps its sign.
            if (name.equals("ThermoBeacon") && payload.length == 18) {
                // Each value is high*255 plus the unsigned low byte. Bytes 01 90 give (255 + 144)
                // / 16 = 24.9375, shown as 24.9. Voltage bytes 0B B8 give 2989, and 2989 / 34
                // shows as 88 %.
                int voltage = payload[9] * 255 + (payload[10] & 0xff);
                float temperature = (payload[11] * 255 + (payload[12] & 0xff)) / 16f;
                float humidity = (payload[13] * 255 + (payload[14] & 0xff)) / 16f;
                float batteryPercent = (voltage / 34.0f);
                final String text = String.format("tmp: %.1f  hum: %.1f  bat: %.0f %%", temperature, humidity, batteryPercent);
                owner.showStatus(text);
                owner.log(text);
                owner.log("");
            }
        }
        owner.log("");
        LinearLayout row = new LinearLayout(owner.context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(20, 20, 25, 20);
        row.setClickable(true);
        TextView nameView = owner.ui.createTextView();
        nameView.setSingleLine(true);
        nameView.setTextSize(18.0f);
        nameView.setText(name);
        nameView.setTextColor(Color.BLACK);
        row.addView(nameView);
        ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight = 1.0f;
        LinearLayout detailRow = new LinearLayout(owner.context);
        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView addressView = owner.ui.createTextView();
        addressView.setSingleLine(true);
        addressView.setTextSize(15.0f);
        addressView.setText(address);
        addressView.setTextColor(-8947849);
        detailRow.addView(addressView);
        ((LinearLayout.LayoutParams) addressView.getLayoutParams()).weight = 1.0f;
        TextView rssiView = owner.ui.createTextView();
        rssiView.setSingleLine(true);
        rssiView.setTextSize(15.0f);
        rssiView.setText(rssi + " dBm");
        rssiView.setTextColor(-8947849);
        detailRow.addView(rssiView);
        rssiView.getLayoutParams().width = owner.dp(80.0f);
        row.addView(detailRow);
        owner.deviceList.addView(row);
        View divider = new View(owner.context);
        divider.setBackgroundColor(-4144960);
        owner.deviceList.addView(divider);
        divider.getLayoutParams().height = 1;
        // The click listeners split the row tag on |. The repeat-result loop above matches
        // rssiView by its name tag.
        row.setTag(name + "|" + address);
        rssiView.setTag(name);
        owner.rssiViews.add(rssiView);
        // The touch listener only recolors and returns false, so the click (select and connect)
        // and the long click (device menu) still get the gesture.
        row.setOnTouchListener(new RowTouchListener(owner, row, nameView, rssiView));
        row.setOnClickListener(new RowClickListener(owner, 0));
        row.setOnLongClickListener(new RowLongClickListener(owner));
    }

    ScanResultCallback(ScanController owner) {
        this.owner = owner;
    }
}
