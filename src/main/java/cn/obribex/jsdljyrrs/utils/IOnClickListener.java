/*
 * Listener for the one- and two-button dialogs: confirm or cancel taps.
 */
package cn.obribex.jsdljyrrs.utils;

/**
 * Description: 弹出框接口
 */
public interface IOnClickListener {
    void onConfirm();

    void onCancel();
}
