/*
 * Runs the sensor-picking dialog for one key at a time. open records the key, restores its device
 * from the connected map and builds the views into a new ScanDialog, whose buttons and menu carry
 * listeners built with this controller. A connect raises stage to 1 and goes out through
 * onConnect. The app's state broadcasts come back through onDeviceState, which sets stage to 2 or
 * 0, cancels the pending timeout and rewrites storageFile. The views exist only after open, so any
 * method that touches them needs a prior open.
 */
package app.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Bluetooth LE scan dialog for one sensor key (hrt, pwr, cad, tmp, fit): scan, pick, connect,
 * disconnect and forget a device. The app's side comes in through the abstract callbacks.
 */
public abstract class ScanController {
    /**
     * Each key is three characters long, so indexOf(key) / 3 indexes TITLES and SERVICES. For
     * "cad", indexOf is 6, which gives index 2: "Cadence" and "1816". A key not in the string
     * gives -1 / 3 = 0, the heart-rate entries.
     */
    static final String KEYS = "hrtpwrcadtmpfit";
    static final String[] TITLES = {"Heart Rate", "Power", "Cadence", "Temperature", "Fitness Machine"};
    /**
     * These are 16-bit service codes in KEYS order, which startScan widens to full uuids for its
     * scan filter.
     */
    static final String[] SERVICES = {"180d", "1818", "1816", "1809", "1826"};

    final FragmentActivity context;
    /**
     * The handler runs on the main looper, so the countdown and timeout tasks run on the UI
     * thread, and removeCallbacks on this same handler cancels them.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    final ArrayList<TextView> rssiViews = new ArrayList<>();
    // key -> name, address of its connected device: a dialog opened for the key starts with it
    final HashMap<String, String[]> connected = new HashMap<>();
    /**
     * stopScan stops the scan registered with this callback object, so the same instance must stay
     * in use.
     */
    final ScanResultCallback callback = new ScanResultCallback(this);
    final DelayedTask countdownTask = new DelayedTask(0, this);
    /**
     * Holds one line per saved device, written by rewrite as key|address|name.
     */
    final File storageFile;
    final String connectLabel = "Connect";
    final String disconnectLabel = "Disconnect";
    BluetoothLeScanner scanner;
    ScanDialog ui;
    TextView statusText, countdownText, selectionText, infoText;
    CheckBox autoConnectBox, filterBox;
    ScrollView scrollView;
    LinearLayout deviceList;
    ProgressBar progress;
    TimeoutTask timeout;
    /**
     * deviceName holds the open dialog's sensor key. selectedName and selectedAddress are the
     * device shown in the dialog, and pendingName is onDeviceState's fallback when a broadcast
     * carries no name.
     */
    String deviceName = "", selectedName = "", selectedAddress = "", pendingName = "";
    // 0 idle, 1 connecting, 2 connected
    int stage;
    boolean autoStart = true, autoConnect, filterEnabled;

    public ScanController(FragmentActivity activity) {
        context = activity;
        // The file lives in the app's private files directory, and rewrite creates it on its first
        // write.
        storageFile = new File(activity.getFilesDir(), "bt_devices.txt");
    }

    public abstract void onLog(String text);

    public abstract void onConnect(String key, String address);

    public abstract void onDeviceCommand(String key);

    public abstract void onDisconnect(String key);

    public abstract void onOptionChanged(String key, String name, boolean enable);

    public abstract void onOpenControl(String name, String address);

    public abstract void onStatusRequest(String key);

    public abstract void onMessage(String msg);

    /** Builds the dialog for the key and shows it; a scan starts on show unless a device is connected. */
    public final void open(String deviceName) {
        this.deviceName = deviceName;
        String[] c = connected.get(deviceName);
        // A key with a connected device opens in stage 2 with that device selected; otherwise the
        // selection is empty and the stage is 0.
        stage = c == null ? 0 : 2;
        selectedName = c == null ? "" : c[0];
        selectedAddress = c == null ? "" : c[1];
        pendingName = "";
        // The found lists belong to the previous dialog, so they are cleared here.
        foundDevices.clear();
        rssiViews.clear();
        String title = TITLES[KEYS.indexOf(deviceName) / 3];
        // A new dialog is built on each open. It shows itself only once this method returns to the
        // main loop, so every view below is in place before it appears.
        ui = new ScanDialog(this, title + " Sensor");
        LinearLayout top = new LinearLayout(context);
        selectionText = ui.createTextView();
        selectionText.setTextSize(18);
        selectionText.setOnClickListener(new RowClickListener(this, 1));
        top.addView(selectionText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        progress = new ProgressBar(context);
        top.addView(progress, dp(24), dp(24));
        countdownText = ui.createTextView();
        top.addView(countdownText, dp(30), LinearLayout.LayoutParams.WRAP_CONTENT);
        ui.body.addView(top);
        infoText = ui.createTextView();
        ui.body.addView(infoText);
        statusText = ui.createTextView();
        ui.body.addView(statusText);
        deviceList = new LinearLayout(context);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);
        scrollView.addView(deviceList);
        ui.body.addView(scrollView, LinearLayout.LayoutParams.MATCH_PARENT, dp(220));
        autoConnectBox = new CheckBox(context);
        autoConnectBox.setText("Auto Connect");
        ui.body.addView(autoConnectBox);
        filterBox = new CheckBox(context);
        filterBox.setText("Only " + title + " sensors");
        ui.body.addView(filterBox);
        ui.body.addView(ui.bar);
        // The spinner starts hidden, and the selection text and main button take the stage set
        // above.
        setBusy(false);
        resetSelection();
    }

    /** The app reports each GpsService "state" broadcast; only the open dialog of that key shows it. */
    public final void onDeviceState(String deviceName, String state, String name, String address) {
        // The map is updated before the open-dialog check, so a key's connection is recorded even
        // while its dialog is closed or another key's dialog is open. A null name is stored as "".
        if (state.equals("connected")) connected.put(deviceName, new String[]{name == null ? "" : name, address});
        if (state.equals("disconnected")) connected.remove(deviceName);
        if (ui == null || !ui.open || !deviceName.equals(this.deviceName)) return;
        log(deviceName + " " + state + " " + name + " " + address);
        if (state.equals("connected")) {
            // The answer has come, so the timeout posted by setStatus is cancelled.
            handler.removeCallbacks(timeout);
            stage = 2;
            selectedName = name == null ? pendingName : name;
            selectedAddress = address;
            // Only the saved line with this key and address is replaced, now carrying the current
            // name; lines for the key's other addresses stay.
            rewrite(deviceName + "|" + address + "|", deviceName + "|" + address + "|" + selectedName);
            setStatusText("Connected", -16738048);
            setBusy(false);
        } else if (state.equals("disconnected")) {
            stage = 0;
            setStatusText("Disconnected", -11184811);
        }
        resetSelection();
    }

    /** A status line in the open dialog; with the dialog closed it goes to the app as a message. */
    public final void showStatus(String text) {
        log(text);
        if (ui != null && ui.open) infoText.setText(text);
        else onMessage(text);
    }

    /**
     * Needs the views built by open; it also unhides the status line.
     */
    public final void setStatusText(String text, int color) {
        statusText.setText(text);
        statusText.setTextColor(color);
        statusText.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        setBusy(true);
    }

    public final int getConnectionState() {
        return stage;
    }

    /** Shows the progress spinner while busy, hides it otherwise. */
    final void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows text with its color and progress until the answer comes; after timeoutMs it times out. */
    final void setStatus(int color, int timeoutMs, String text) {
        // The text gets " ..." appended and the spinner shows. The earlier timeout is cancelled
        // first, so only the latest request can time out; DeviceMenu's connect passes 10000 ms.
        setStatusText(text + " ...", color);
        showProgress();
        handler.removeCallbacks(timeout);
        // The posted task is kept in the field so that disconnect and onDeviceState can cancel it.
        handler.postDelayed(timeout = new TimeoutTask(this, text), timeoutMs);
    }

    final int dp(float value) {
        // Rounds half up: at density 1.75, dp(30) is 52.5, plus 0.5, truncated to 53.
        return (int) (context.getResources().getDisplayMetrics().density * value + 0.5f);
    }

    final void log(String text) {
        onLog(text);
    }

    final SharedPreferences prefs() {
        return context.getSharedPreferences("bt_scan", Context.MODE_PRIVATE);
    }

    final void saveFlag(String key, String name, boolean value) {
        // The value is stored as key_name, as in "pwr_filter", the form loadSettings reads. The
        // app is told of the change after apply queues the asynchronous write.
        prefs().edit().putBoolean(key + "_" + name, value).apply();
        onOptionChanged(key, name, value);
    }

    final void loadSettings(String key) {
        // Both flags default to false for a key never saved.
        autoConnect = prefs().getBoolean(key + "_auto_connect", false);
        filterEnabled = prefs().getBoolean(key + "_filter", false);
        autoConnectBox.setChecked(autoConnect);
        filterBox.setChecked(filterEnabled);
    }

    /** Counts down ten seconds while ScanStartTask scans, with the key's service filter if enabled. */
    final void startScan() {
        // Results from a previous scan are dropped before the new one starts.
        refreshList();
        // The action button's text holds the scan state: stopScan and ScanDialog.onDismiss both
        // test it for "Stop".
        ui.getActionButton().setText("Stop");
        setStatusText("Scanning ...", -11184811);
        showProgress();
        countdownText.setText("10");
        // countdownTask is first run one second from now, with the text starting at 10.
        handler.postDelayed(countdownTask, 1000);
        scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        // Widens the code with the Bluetooth base uuid, so "1818" becomes
        // "00001818-0000-1000-8000-00805f9b34fb".
        String uuid = "0000" + SERVICES[KEYS.indexOf(deviceName) / 3] + "-0000-1000-8000-00805f9b34fb";
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        log("Start Scan");
        new ScanStartTask(this, filters, settings).execute();
    }

    /** Stops the scan; only a running scan's end shows (its ten-second stop may come after a connect). */
    final void stopScan() {
        // Needs scanner set by a prior startScan. The scanner is always stopped, but the rest is
        // skipped unless the button reads Stop, so a repeated stop changes nothing on screen.
        scanner.stopScan(callback);
        if (!ui.getActionButton().getText().toString().equals("Stop")) return;
        handler.removeCallbacks(countdownTask);
        countdownText.setText("");
        ui.getActionButton().setText("Scan");
        // This status is set only when nothing was found; otherwise the scanning text stays.
        if (foundDevices.isEmpty()) setStatusText("No device found", -11184811);
        setBusy(false);
        log("Stop Scan");
    }

    final void refreshList() {
        foundDevices.clear();
        rssiViews.clear();
        deviceList.removeAllViews();
    }

    /** Shows the selected device and sets the main button: Disconnect, Connect or Done. */
    final void resetSelection() {
        selectionText.setText(selectedName.equals("") ? "No device" : selectedName + "\n" + selectedAddress);
        // The button reads Disconnect while connecting or connected, Connect when a device is
        // selected but idle, and Done when nothing is selected.
        ui.getConnectButton().setText(stage > 0 ? disconnectLabel : selectedAddress.equals("") ? "Done" : connectLabel);
    }

    final void showDeviceMenu(String name, String address) {
        DeviceMenu menu = new DeviceMenu(this, name, address);
        menu.setAnchor(ui.getAnchorView());
        menu.addColoredItem(name, -16777056, -1);
        menu.addItem("Connect", 0, 0);
        menu.addItem("Control", 0, 1);
        // Only pwr and tmp get an id-2 item, so DeviceMenu's case 2 is reached only for those
        // keys.
        if (deviceName.equals("pwr")) menu.addItem("Zero Offset", 0, 2);
        if (deviceName.equals("tmp")) menu.addItem("Temperature", 0, 2);
        menu.addItem("Battery", 0, 3);
        menu.show(0, 0, 0);
    }

    final void connect(String key, String address) {
        // Stage 1 turns the button into Disconnect before the app answers; onDeviceState later
        // moves it to 2 or 0.
        stage = 1;
        resetSelection();
        log("Connect " + key + " " + address);
        onConnect(key, address);
    }

    final void disconnect(String key) {
        // Cancels any pending timeout and drops the key from connected before telling the app, so
        // a reopened dialog starts idle.
        handler.removeCallbacks(timeout);
        stage = 0;
        connected.remove(key);
        setStatusText("Disconnected", -11184811);
        setBusy(false);
        onDisconnect(key);
    }

    final void forgetDevice(String key) {
        // Drops every saved line for the key, whatever its address, and adds none.
        rewrite(key + "|", null);
        selectedName = selectedAddress = "";
        resetSelection();
    }

    /** Rewrites storageFile without the lines that start with drop, then adds line (if any). */
    final void rewrite(String drop, String line) {
        StringBuilder out = new StringBuilder();
        // A missing or unreadable file counts as empty, so the first write starts a fresh file.
        // The whole file is read into memory, then written back.
        try (BufferedReader reader = new BufferedReader(new FileReader(storageFile))) {
            for (String s; (s = reader.readLine()) != null; ) if (!s.startsWith(drop)) out.append(s).append('\n');
        } catch (IOException e) {}
        if (line != null) out.append(line).append('\n');
        try (FileWriter writer = new FileWriter(storageFile)) {
            writer.write(out.toString());
        } catch (IOException e) {
            // A write failure is only logged.
            log(e.toString());
        }
    }
}
