/*
 * Listener for the login dialog: receives the entered phone text, or a cancel.
 */
package cn.obribex.jsdljyrrs.utils;

public interface ILoginOnClickListener {
    void onConfirm(String phone);

    void onCancel();
}
