package com.cyratia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.bluetooth.BleClient;

/**
 * Connects to one BLE device (extras DEVICE_NAME, DEVICE_ADDRESS) and shows its log, its services
 * and characteristics and its state changes in a scrolling text.
 */
public class BluetoothControlActivity extends FragmentActivity {
    ScrollView scrollView;
    TextView textView;
    BleClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("DEVICE_NAME"));
        scrollView = new ScrollView(this);
        textView = new TextView(this);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView);
        setContentView(scrollView);
        client = new ControlClient(this);
        client.registerReceiver();
        client.connect(getIntent().getStringExtra("DEVICE_ADDRESS"));
    }

    @Override
    protected void onDestroy() {
        client.disconnect();
        client.unregister();
        super.onDestroy();
    }

    /** Appends a line; the service's log comes from background threads too. */
    void show(final String line) {
        runOnUiThread(() -> {
            textView.append(line + "\n");
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        });
    }

    /** The screen's client of type "any": every callback becomes a line of the text. */
    static final class ControlClient extends BleClient {
        final BluetoothControlActivity activity;

        ControlClient(BluetoothControlActivity activity) {
            super(activity, "any");
            this.activity = activity;
        }

        @Override
        public void log(String text) {
            activity.show(text);
        }

        @Override
        public void logDetail(String text) {
            activity.show(text);
        }

        @Override
        public void onConnectionState(String name, String address, String state, String data) {
            activity.show("STATE: " + state + "  " + name + "  " + address);
        }

        @Override
        public void onData(String[] data) {
            if (data != null) activity.show(String.join(" ", data));
        }

        @Override
        public void onError(String text) {
            activity.show(text);
        }

        @Override
        public void showStatus(String text) {
            activity.show(text);
        }
    }
}
