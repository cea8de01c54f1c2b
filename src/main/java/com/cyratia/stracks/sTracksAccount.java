package com.cyratia.stracks;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The server account layer (the account state is kept in sTracksRoot): the login dialog.
 */
abstract class sTracksAccount extends sTracksConfig {
    EditText loginName, loginPassword;

    void showLogin() {
        LinearLayout c = column();
        loginName = edit(c, "Name", accountName);
        loginPassword = edit(c, "Passwort", "");
        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        buttons(dialog("Anmelden", c), new LoginHandler(this));
    }
}
