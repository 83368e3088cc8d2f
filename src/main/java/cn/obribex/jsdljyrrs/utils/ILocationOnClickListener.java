/*
 * Listener for the location dialog: four field texts, cancel, or road-row taps.
 */
package cn.obribex.jsdljyrrs.utils;

public interface ILocationOnClickListener {
    void onConfirm(String roadnum, String roadname, String km, String m);

    void onCancel();

    void onRoadCheck();
}
