// Starts the stand-ins for the app's outside servers: ONE HTTP server on 127.0.0.1 that mounts the
// dispatch centre (/kg_fksc/... and the other web hosts' files), the payment centre
// (/payManageSystem/...) and the OCR service (/ocr/...) by path, plus the GPS TCP server.
// With -Djsdljyrrs.server=<baseUrl> and -Djsdljyrrs.gps=<gpsAddress> the app talks to them.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIns {

    private static HttpServer http;
    private static ExecutorService executor;
    private static Router router;
    private static Store store;
    private static DispatchServer dispatch;
    private static PayServer pay;
    private static OcrServer ocr;
    private static GpsServer gps;

    private StandIns() {
    }

    /**
     * Starts everything on free ports with fresh state from the data file (a running set is
     * stopped first); returns the HTTP base URL "http://127.0.0.1:PORT".
     */
    public static String start(Path dataFile) {
        return start(dataFile, 0, 0);
    }

    public static synchronized String start(Path dataFile, int httpPort, int gpsPort) {
        try {
            return startUnchecked(dataFile, httpPort, gpsPort);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String startUnchecked(Path dataFile, int httpPort, int gpsPort) throws IOException {
        stop();
        store = Store.load(dataFile);
        router = new Router();
        dispatch = new DispatchServer(store);
        pay = new PayServer(store);
        ocr = new OcrServer();
        dispatch.mount(router);
        pay.mount(router);
        ocr.mount(router);
        gps = new GpsServer();
        gps.start(gpsPort);
        store.setGpsFixes(gps::fixes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "http-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", router);
        http.start();
        return baseUrl();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (gps != null) {
            gps.stop();
            gps = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT" of the GPS TCP stand-in (the form of -Djsdljyrrs.gps). */
    public static String gpsAddress() {
        return "127.0.0.1:" + gps.port();
    }

    public static Store store() {
        return store;
    }

    public static DispatchServer dispatch() {
        return dispatch;
    }

    public static PayServer pay() {
        return pay;
    }

    public static OcrServer ocr() {
        return ocr;
    }

    public static GpsServer gps() {
        return gps;
    }

    /** Every HTTP request seen, as "METHOD /path?query", oldest first. */
    public static List<String> requests() {
        return router.requests();
    }

    /** Manual runs: java standin.StandIns [dataFile [httpPort [gpsPort]]]; stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data/dispatch.json");
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int gpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        String base = start(data, httpPort, gpsPort);
        System.out.println("dispatch, payment and OCR stand-ins: " + base);
        System.out.println("GPS stand-in: " + gpsAddress());
        System.out.println("app settings: -Djsdljyrrs.server=" + base + " -Djsdljyrrs.gps=" + gpsAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
        Thread.currentThread().join();
    }
}
