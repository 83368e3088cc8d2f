/*
 * Bridges an RxJava subscription to an HttpObserver. Each emitted value goes straight to
 * onSuccess. A failure is turned into a user-facing message, shown as a short toast, before the
 * observer receives the exception's own message. getErrorMsg picks that text from the type of one
 * exception in the cause chain and maps known HTTP status codes to fixed texts. Completion does
 * nothing at this level.
 */
package cn.obribex.jsdljyrrs.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.utils.NetworkUtils;

import com.google.gson.JsonParseException;

import java.net.SocketTimeoutException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * 接口请求中间层
 **/

public class HttpSubscriber<T> extends Subscriber<T> {
    private HttpObserver<T> mObserver;
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private Context context;

    public HttpSubscriber(@NonNull HttpObserver<T> observer,Context context) {
        mObserver = observer;
        this.context = context;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        String errorMsg = null;
        // A lost connection is checked first and wins over the exception's type, but only when a
        // context is available to ask.
        if(context!=null&&!NetworkUtils.isConnected(context)){
            errorMsg = "网络断开,请联网再试";
        }else {
            errorMsg = getErrorMsg(e);
        }
        if (context!= null && context.getResources() != null && errorMsg != "") {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
        // The observer gets e.getMessage(), not the toast text, and gets null when the exception
        // has no message.
        mObserver.onError(e.getMessage());
    }

    @Override
    public void onNext(T t) {
        mObserver.onSuccess(t);
    }

    String getErrorMsg(Throwable e) {
        String errorMsg;
        Throwable throwable = e;
        //沿异常链向内查找,取最内层仍带有 cause 的异常
        while (throwable.getCause() != null) {
            e = throwable;
            throwable = throwable.getCause();
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            // Only the eight listed status codes get their own text, with the code appended; for
            // example, 404 gives "请求地址不存在:404". Any other code, such as 400, falls to the default.
            switch (code) {
                case UNAUTHORIZED:
                    errorMsg = "未授权:" + UNAUTHORIZED;
                    break;
                case FORBIDDEN:
                    errorMsg = "禁止访问:" + FORBIDDEN;
                    break;
                case NOT_FOUND:
                    errorMsg = "请求地址不存在:" + NOT_FOUND;
                    break;
                case REQUEST_TIMEOUT:
                    errorMsg = "请求超时:" + REQUEST_TIMEOUT;
                    break;
                case GATEWAY_TIMEOUT:
                    errorMsg = "网关超时:" + GATEWAY_TIMEOUT;
                    break;
                case INTERNAL_SERVER_ERROR:
                    errorMsg = "服务器异常,请稍后再试:" + INTERNAL_SERVER_ERROR;
                    break;
                case BAD_GATEWAY:
                    errorMsg = "错误网关:" + BAD_GATEWAY;
                    break;
                case SERVICE_UNAVAILABLE:
                    errorMsg = "服务器异常,请稍后再试:" + SERVICE_UNAVAILABLE;
                    break;
                default:
                    errorMsg = "网络错误";
                    break;
            }
        } else if (e instanceof RuntimeException) {
            //httpException 为根源异常不为 RuntimeException
            errorMsg = "服务器异常,请稍后再试";
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            errorMsg = "数据解析错误";
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = "请求超时,请重试";
        } else {
            // This is the fallback for every other type; a null message yields "错误信息:null".
            errorMsg = "错误信息:" + e.getMessage();
        }
        return errorMsg;
    }
}
