/*
 * Callback pair through which a subscriber reports a result or an error message.
 */
package cn.obribex.jsdljyrrs.net;

public interface HttpObserver<T> {
    void onSuccess(T t);
    void onError(String e);
}
