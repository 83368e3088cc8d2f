/*
 * Callbacks that hand a text value back to a listener.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

public interface DialogListener {
    void settext(String txt);
    void settext_t(String txt);
}
