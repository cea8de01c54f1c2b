package com.cyratia.stracks;

/**
 * The login dialog's OK; filled by the server issue.
 */
final class LoginHandler {
    final Object account;

    LoginHandler(Object account) {
        this.account = account;
    }
}
