package cn.obribex.jsdljyrrs.net;

public class HttpConfig {

    public static final int TIME_OUT = 50 * 1000;
    public static final int CONNECT_TIME_OUT = 10 * 1000;
    public static final int MAX_CACHE_SIZE = 1024 * 1024 * 10;

    /**
     * With the system property jsdljyrrs.server set (e.g. http://127.0.0.1:8090), sends the url to that
     * scheme, host and port, keeping its path and query; unset, the url stands.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("jsdljyrrs.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }

}
