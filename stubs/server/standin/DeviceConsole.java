// The device's console (the start): runs the app on a Device under Robolectric and reads one
// command a line from standard input until quit or end of input, printing what each did.
// Not a test: its name matches none of surefire's patterns, so `mvn test` leaves it alone;
// DeviceMain runs it.
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceConsole {

    private static final String END = "\u0000end";

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.put(line);
                    }
                } catch (Exception e) {
                    // end of input
                }
                lines.add(END);
            }
        }, "device-console-stdin");
        reader.setDaemon(true);

        out.println("device: starting the stand-ins and the app");
        Device device = new Device();
        out.println(device.events());
        out.println("device: ready (server " + Device.server() + ", gps " + Device.gpsServer() + "); help lists the commands");
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                // The phone keeps running while the user looks at it.
                try {
                    device.tick();
                } catch (Throwable t) {
                    out.println("app error: " + t);
                    t.printStackTrace(out);
                }
                continue;
            }
            if (line.equals(END)) {
                break;
            }
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            out.println("> " + line.trim());
            try {
                String result = device.command(line);
                out.println(result);
            } catch (IllegalArgumentException | IllegalStateException e) {
                out.println("error: " + e.getMessage());
            } catch (Throwable t) {
                out.println("app error: " + t);
                t.printStackTrace(out);
            }
            if (line.trim().toLowerCase(java.util.Locale.ROOT).equals("quit")) {
                break;
            }
        }
        out.flush();
    }
}
