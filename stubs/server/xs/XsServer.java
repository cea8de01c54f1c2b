// A stand-in for the app's server, which can't be had here. It speaks the line protocol of
// app.net.FtpClient: a version line on connect, then commands, each answered by a line:
//   login:<client>:<user>:<password>  "ok" or "error:..."; the accounts are the lines user:password
//                                      of <folder>/accounts.txt; anonymous:no_check may fetch files only
//   send-file, then a path line       "ok", then after the client's "ok" the file of the folder
//                                      framed as a length line and the bytes; "error:..." if absent
//   receive-file, then a name line    "ok" (a logged-in account) or "error:...", then the client's
//                                      file framed as above, stored as <folder>/<user>/<name>: "ok"
//   exit                               closes the connection
// Start: java stubs/server/xs/XsServer.java <folder> [port]   (port 9667 by default)
package xs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class XsServer {

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 9667);
    }

    /** Serves the folder on the port, each connection on its own thread, until the socket is closed. */
    public static ServerSocket start(File folder, int port) throws IOException {
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(folder, s)).start();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        return server;
    }

    static void serve(File folder, Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            send(out, "1");
            String user = null;
            for (String cmd; (cmd = readLine(in)) != null && !cmd.equals("exit"); ) {
                if (cmd.startsWith("login:")) {
                    String[] p = cmd.split(":", 4);
                    File accounts = new File(folder, "accounts.txt");
                    user = p.length < 4 ? null : (p[2] + ":" + p[3]).equals("anonymous:no_check")
                            || accounts.isFile() && Files.readAllLines(accounts.toPath()).contains(p[2] + ":" + p[3]) ? p[2] : null;
                    send(out, user != null ? "ok" : "error:wrong user or password");
                } else if (cmd.equals("send-file")) {
                    File file = new File(folder, readLine(in));
                    if (user == null)
                        send(out, "error:not logged in");
                    else if (!file.isFile())
                        send(out, "error:no such file");
                    else {
                        send(out, "ok");
                        if ("ok".equals(readLine(in))) {
                            send(out, Long.toString(file.length()));
                            Files.copy(file.toPath(), out);
                        }
                    }
                } else if (cmd.equals("receive-file")) {
                    File file = new File(new File(folder, String.valueOf(user)), new File(readLine(in)).getName());
                    if (user == null || user.equals("anonymous")) {
                        send(out, "error:not allowed");
                        continue;
                    }
                    send(out, "ok");
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), in.readNBytes(Integer.parseInt(readLine(in))));
                    send(out, "ok");
                } else {
                    send(out, "error:unknown command");
                }
            }
        } catch (IOException e) {
            System.err.println("xs: " + e);
        }
    }

    static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** A line without its end, or null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0)
                return null;
            if (c != '\r')
                b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
