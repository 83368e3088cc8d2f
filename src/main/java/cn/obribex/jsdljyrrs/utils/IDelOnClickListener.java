/*
 * Listener for the text-input dialog: receives the typed text, or a cancel.
 */
package cn.obribex.jsdljyrrs.utils;

/**
 * Description: 弹出框接口
 */
public interface IDelOnClickListener {
    void onConfirm(String desc);

    void onCancel();
}
