/*
 * Adds a progress dialog to HttpSubscriber: the dialog is shown when the subscription starts and
 * dismissed when the stream completes or fails, while the parent still reports results and errors.
 */
package cn.obribex.jsdljyrrs.net;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class HttpProgressSubscriber<T> extends HttpSubscriber<T> {

    private AlertDialog mDialog;
    private Context context;
    public HttpProgressSubscriber(@NonNull AlertDialog dialog, @NonNull HttpObserver<T> observer, Context context) {
        super(observer,context);
        mDialog = dialog;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (mDialog != null) {
                mDialog.show();
            }
        }catch (Exception e){

            // Clearing the dialog after a failed show makes onCompleted skip its dismiss.
            mDialog = null;
        }

    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }catch (Exception e){
            mDialog = null;

        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        try {
            // This runs after super.onError has shown its toast and notified the observer. Any
            // exception here is swallowed, including one from a dialog already cleared to null.
            mDialog.dismiss();
        }catch (Exception e1){

        }
    }
}
