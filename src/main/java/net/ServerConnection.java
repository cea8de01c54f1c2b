package net;

import android.content.Context;
import android.os.Handler;

import app.net.FtpClient;

import java.io.File;

/**
 * The app's account on its server (line protocol of FtpClient). Calls block: run them off the main
 * thread. A failure goes to the handler as a message whose obj is the server's refusal or the
 * connection's error text.
 */
public final class ServerConnection {
    final Handler handler;
    final FtpClient client = new FtpClient();
    String host, clientId, user, password;
    int port;

    public ServerConnection(Context context, Handler handler) {
        this.handler = handler;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Connects and logs in; the connection stays open for close() or an upload.
    public boolean login() {
        if (!client.connect(host, port)) {
            handler.obtainMessage(0, client.getLastError()).sendToTarget();
            return false;
        }
        client.setTimeout(10000);
        client.readLine();
        client.sendLine("login:" + clientId + ":" + user + ":" + password);
        client.flush();
        return answer();
    }

    // Logs in and stores the file on the server under its name, then closes.
    public boolean upload(File file) {
        if (!login())
            return false;
        client.sendLine("receive-file");
        client.sendLine(file.getName());
        client.flush();
        if (!answer())
            return false;
        client.sendFile(file); // a failed send shows in the answer
        if (!answer())
            return false;
        close();
        return true;
    }

    public void close() {
        client.sendLine("exit");
        client.flush();
        client.disconnect();
    }

    // Reads the server's answer: true for "ok", else reports it (or the error) and disconnects.
    boolean answer() {
        String line = client.readLine();
        if (line.equals("ok"))
            return true;
        handler.obtainMessage(0, line.isEmpty() ? client.getLastError() : line).sendToTarget();
        client.disconnect();
        return false;
    }
}
