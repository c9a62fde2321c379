// Stand-in for the air device that Wi-Fi pairing talks to (HF smartlink, ESPTouch and the uni-app
// plug-in's hotspot path). It listens on loopback, takes a Wi-Fi name and password and answers with its MAC.
// Protocol (plain TCP, UTF-8): the phone sends one line "ssid\tpassword\n", the device answers one line
// "MAC\n" and closes. A line without a tab or with an empty ssid gets no answer (the device cannot join).
// Settings: device.host (127.0.0.1), device.port (48899), device.mac (ACCF23000001).
package devicestub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DeviceStandIn {
    private static ServerSocket server;
    private static volatile String lastSsid, lastPassword;

    public static String host() {
        return System.getProperty("device.host", "127.0.0.1");
    }

    public static int port() {
        return Integer.getInteger("device.port", 48899);
    }

    /** Starts listening on device.host:device.port; returns the port it listens on. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            final ServerSocket s = new ServerSocket(port(), 50, InetAddress.getByName(host()));
            final String mac = System.getProperty("device.mac", "ACCF23000001");
            server = s;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!s.isClosed()) {
                        try {
                            Socket c = s.accept();
                            try {
                                c.setSoTimeout(10000);
                                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                                String line = in.readLine();
                                int tab = line == null ? -1 : line.indexOf('\t');
                                // an accept already waiting when stop() closed the server may still return a client
                                if (tab > 0 && !s.isClosed()) {
                                    lastSsid = line.substring(0, tab);
                                    lastPassword = line.substring(tab + 1);
                                    OutputStream out = c.getOutputStream();
                                    out.write((mac + "\n").getBytes("UTF-8"));
                                    out.flush();
                                }
                            } finally {
                                c.close();
                            }
                        } catch (IOException e) {
                            // closed by stop(), or one client went away
                        }
                    }
                }
            }, "DeviceStandIn");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    /** The Wi-Fi name the device was last given, or null. */
    public static String lastSsid() {
        return lastSsid;
    }

    /** The Wi-Fi password the device was last given, or null. */
    public static String lastPassword() {
        return lastPassword;
    }

    /**
     * The phone's side: sends ssid and password to device.host:device.port over the given unconnected
     * socket and returns the MAC the device answers with. Throws when nothing listens, nothing answers
     * within timeoutMs, or the socket is closed from another thread.
     */
    public static String pair(Socket socket, String ssid, String password, int timeoutMs) throws IOException {
        try {
            socket.connect(new InetSocketAddress(host(), port()), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            OutputStream out = socket.getOutputStream();
            out.write(((ssid == null ? "" : ssid) + "\t" + (password == null ? "" : password) + "\n").getBytes("UTF-8"));
            out.flush();
            String mac = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            if (mac == null || mac.length() == 0) {
                throw new IOException("no answer from device");
            }
            return mac.trim();
        } finally {
            socket.close();
        }
    }
}
