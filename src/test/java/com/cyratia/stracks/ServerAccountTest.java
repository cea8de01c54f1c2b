/*
 * Drives the account login and the waypoint upload through the activity's own dialogs against
 * XsServer, which serves a temporary folder on port 9667 and reads its accounts from accounts.txt
 * in that folder. Each test that needs the server starts it itself and keeps the socket in a
 * field, so the @After method can close it. The last test never starts it and so gets a refused
 * connection. Replies that come back from the network are polled with await instead of being read
 * at once.
 */
package com.cyratia.stracks;

import static com.cyratia.stracks.sTracksActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.ui.ProgressPanel;
import xs.XsServer;

/** The account login and the waypoint upload, from the app's start, against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    sTracksActivity a;
    ServerSocket server;

    @Before
    public void start() throws Exception {
        // The single account bob:secret is written before any server starts; the stub reads the
        // file anew at every login.
        Files.write(tmp.newFile("accounts.txt").toPath(), "bob:secret\n".getBytes());
        a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        // The tests rely on the app's default host being this machine, where the stub listens.
        assertEquals("localhost", a.serverHost);
    }

    @After
    public void stop() throws Exception {
        // Closing the socket makes the stub's accept loop throw and end; the field stays null when
        // a test never started the server.
        if (server != null)
            server.close();
    }

    Dialog menu(int item) {
        shadowOf(a).clickMenuItem(item);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    void login(String password, String message) throws Exception {
        Dialog d = menu(13);
        type(d, "bob", password);
        ok(d);
        // Awaited, since the answer is produced on the server's thread; the message is the
        // server's error line or the app's text after success.
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Adds a waypoint; the progress panel of its upload (awaited until it closes), or null.
    Dialog waypoint(String name) throws Exception {
        Dialog d = menu(6);
        type(d, name, "8.5", "47.5", "700");
        ok(d);
        // A ProgressPanel among the shown dialogs is taken as the upload; with none the method
        // returns null at once, without waiting.
        for (Dialog p : ShadowDialog.getShownDialogs())
            if (p instanceof ProgressPanel) {
                await(() -> !p.isShowing());
                return p;
            }
        return null;
    }

    @Test
    public void loginSavesOnlyAnAccountTheServerTakes() throws Exception {
        server = XsServer.start(tmp.getRoot(), 9667);
        login("wrong", "error:wrong user or password");
        assertEquals("", a.accountName);
        login("secret", "'bob'  logged in.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fresh activity reads the saved settings, so bob and secret here show the account was
        // stored only after the server accepted it.
        a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        assertEquals("bob", a.accountName);
        assertEquals("secret", a.accountPassword);
    }

    @Test
    public void aWaypointIsUploadedWithAnAccountOnly() throws Exception {
        server = XsServer.start(tmp.getRoot(), 9667);
        assertNull(waypoint("Hütte"));
        a.accountName = "bob";
        a.accountPassword = "secret";
        assertNotNull(waypoint("Gipfel"));
        // The stub stores a received file as <folder>/<user>/<name>, so bob's folder must hold
        // exactly this one upload, byte for byte equal to the local waypoint file.
        assertArrayEquals(new String[]{"Gipfel.wpt"}, new File(tmp.getRoot(), "bob").list());
        assertArrayEquals(Files.readAllBytes(new File(a.waypointDir, "Gipfel.wpt").toPath()),
                Files.readAllBytes(new File(tmp.getRoot(), "bob/Gipfel.wpt").toPath()));
    }

    @Test
    public void withoutTheServerTheConnectionsMessageIsShown() throws Exception {
        a.accountName = "bob";
        assertNotNull(waypoint("Gipfel"));
        // No server runs in this test, so the connection is refused, yet the waypoint is still
        // kept locally.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
        assertEquals(1, a.trackOverlay.waypoints.size());
    }
}
