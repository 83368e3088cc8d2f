/*
 * Builds one shared Retrofit for HTTP calls. It is created lazily on first access to the nested
 * holder class, and the JVM initializes that class once, even across threads. The constructor runs
 * init, which configures an OkHttp client and wraps it in Retrofit with Gson conversion and RxJava
 * call adapters. getRetrofit then hands out that same instance. Each request passes
 * BaseInterceptor, which may point it at another server, before NetworkBaseInterceptor sees the
 * exchange on the wire.
 */
package cn.obribex.jsdljyrrs.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppRetrofit {

    private static final String TAG = "AppRetrofit";
    private Retrofit retrofit;

    private AppRetrofit() {
        init();
    }

    public static AppRetrofit getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Timeouts come from HttpConfig in milliseconds: 10000 to connect and 50000 for reads and
     * writes.
     */
    private void init() {
        //创建okHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HttpConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConfig.TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new BaseInterceptor())
                .addNetworkInterceptor(new NetworkBaseInterceptor())
                .build();
        // Retrofit rejects a base URL whose path does not end in '/', so the trailing slash must
        // stay.
        String baseUrl = "https://dispatch-center.example/";
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();

    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public static class SingletonHolder {
        private static final AppRetrofit instance = new AppRetrofit();
    }

    static class NetworkBaseInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request originalRequest = chain.request();
            final Response originalResponse = chain.proceed(originalRequest);
            originalResponse.header("Cache-Control");
            originalRequest.cacheControl().toString();
            return originalResponse;
        }
    }

    static class BaseInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request baseRequest = chain.request();
            baseRequest = baseRequest.newBuilder().url(HttpConfig.serverUrl(baseRequest.url().toString())).build();
            baseRequest.cacheControl().toString();
            return chain.proceed(baseRequest);
        }
    }
}
