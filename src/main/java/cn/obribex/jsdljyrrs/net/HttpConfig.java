package cn.obribex.jsdljyrrs.net;

public class HttpConfig {

    public static final int TIME_OUT = 50 * 1000;
    public static final int CONNECT_TIME_OUT = 10 * 1000;
    public static final int MAX_CACHE_SIZE = 1024 * 1024 * 10;

}
