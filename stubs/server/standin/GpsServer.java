// Stand-in for the outside GPS TCP server the app's Netty client reports to. Frame (both ways):
// '*', total length and message flag as 4-byte little-endian ints, business type, answer flag,
// body, '#'. It keeps the fixes it got, answers C with '1' and D with '4' (empty body), then closes.
// It can be out of reach: down() (from test code) refuses connections until up(); a listener that
// fails under it (for example `ss -K` on its port in a manual run) is back on the same port after
// RESTART_MS, as a supervised server restarts.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GpsServer {

    /** One received frame. */
    public static final class Frame {
        public final int length;
        public final int flag;
        public final char type;
        public final char answer;
        public final String body;
        public final Date received;

        Frame(int length, int flag, char type, char answer, String body) {
            this.length = length;
            this.flag = flag;
            this.type = type;
            this.answer = answer;
            this.body = body;
            this.received = new Date();
        }
    }

    /** One position record of a frame body (fields joined by "||||", records by "@@@@"). */
    public static final class Fix {
        public final char type;
        public final int flag;
        public final String plate;
        public final String time;
        public final double lon;
        public final double lat;
        public final double speed;
        public final double bearing;
        public final String imei;
        public final String raw;
        public final Date received;

        Fix(char type, int flag, String[] f, String raw) {
            this.type = type;
            this.flag = flag;
            this.plate = f[0];
            this.time = f[2];
            this.lon = num(f[3]);
            this.lat = num(f[4]);
            this.speed = num(f[5]);
            this.bearing = num(f[6]);
            this.imei = f.length > 10 && !"clbaTopic".equals(f[10]) ? f[10] : null;
            this.raw = raw;
            this.received = new Date();
        }

        private static double num(String s) {
            try {
                return Double.parseDouble(s.trim().replace(',', '.'));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
    private final List<Fix> fixes = Collections.synchronizedList(new ArrayList<Fix>());
    /** How long a listener that failed under the server stays away before it listens again. */
    public static final long RESTART_MS = 10000;

    private volatile ServerSocket server;
    private ExecutorService pool;
    private int boundPort;
    private volatile boolean stopped;
    private volatile boolean down;

    /** Listens on 127.0.0.1 (port 0: any free port); returns the port. */
    public int start(int port) throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gps-standin");
            t.setDaemon(true);
            return t;
        });
        boundPort = listen(port);
        return boundPort;
    }

    private int listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        server = s;
        pool.execute(() -> acceptLoop(s));
        return s.getLocalPort();
    }

    public int port() {
        return boundPort;
    }

    /** Out of reach: the port refuses connections until up(). */
    public synchronized void down() {
        down = true;
        closeListener();
    }

    /** Listens again on the same port. */
    public synchronized void up() throws IOException {
        down = false;
        if (!stopped && server.isClosed()) {
            listen(boundPort);
        }
    }

    private void closeListener() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing
        }
    }

    public void stop() {
        stopped = true;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closing
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public List<Fix> fixes() {
        synchronized (fixes) {
            return new ArrayList<>(fixes);
        }
    }

    public List<Frame> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    public void clear() {
        fixes.clear();
        frames.clear();
    }

    private void acceptLoop(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                break;
            }
        }
        if (!listener.isClosed()) {
            // The listener failed under the server (not down() or stop()): back after RESTART_MS.
            try {
                listener.close();
                Thread.sleep(RESTART_MS);
                synchronized (this) {
                    if (!stopped && !down && server == listener) {
                        listen(boundPort);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
                // stopped
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(15000);
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                int start = in.read();
                if (start != '*') {
                    return; // end of stream or not a frame
                }
                byte[] four = new byte[4];
                in.readFully(four);
                int length = le(four, 0);
                if (length < 12 || length > (1 << 22)) {
                    return;
                }
                byte[] rest = new byte[length - 5];
                in.readFully(rest);
                if (rest[rest.length - 1] != '#') {
                    return;
                }
                int flag = le(rest, 0);
                char type = (char) (rest[4] & 0xFF);
                char answer = (char) (rest[5] & 0xFF);
                String body = new String(rest, 6, length - 12, StandardCharsets.UTF_8);
                frames.add(new Frame(length, flag, type, answer, body));
                keepFixes(type, flag, body);
                char reply = type == 'C' ? '1' : type == 'D' ? '4' : 0;
                if (reply != 0) {
                    out.write(frame(flag, type, reply));
                    out.flush();
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void keepFixes(char type, int flag, String body) {
        for (String rec : body.split("@@@@")) {
            String[] f = rec.split("\\|\\|\\|\\|", -1);
            if (f.length >= 10) {
                fixes.add(new Fix(type, flag, f, rec));
            }
        }
    }

    static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    /** A frame with an empty body: 12 bytes. */
    static byte[] frame(int flag, char type, char answer) {
        byte[] b = new byte[12];
        b[0] = '*';
        putLe(b, 1, 12);
        putLe(b, 5, flag);
        b[9] = (byte) type;
        b[10] = (byte) answer;
        b[11] = '#';
        return b;
    }

    private static void putLe(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }
}
