package com.cyratia.stracks;

import android.content.DialogInterface;

import net.ServerConnection;

/**
 * The login dialog's OK: logs in with the typed name and password off the main thread (DialogTask,
 * then TaskRunnable 3); the account becomes the app's only when the server takes it.
 */
final class LoginHandler implements DialogInterface.OnClickListener {
    final sTracksAccount account;
    String name, password;

    LoginHandler(sTracksAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        name = account.loginName.getText().toString().trim();
        password = account.loginPassword.getText().toString();
        new DialogTask(this, dialog).execute();
    }

    // Runs in DialogTask; a refusal or connection error goes to the connection handler.
    boolean login() {
        ServerConnection connection = new ServerConnection(account, account.connectionHandler);
        connection.setHost(account.serverHost);
        connection.setPort(9667);
        connection.setClientId(account.clientId);
        connection.setUser(name);
        connection.setPassword(password);
        if (!connection.login())
            return false;
        connection.close();
        account.accountName = name;
        account.accountPassword = password;
        return true;
    }
}
