package net;

import android.content.Context;
import android.os.Handler;

/**
 * The connection to the app's server; its login and upload calls come with the server issue.
 */
public final class ServerConnection {
    final Context context;
    final Handler handler;
    String host, clientId, user, password;
    int port;

    public ServerConnection(Context context, Handler handler) {
        this.context = context;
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
}
