package cn.obribex.jsdljyrrs.homepage;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandIns;

/** What the home-screen tests do as a user's finger would, and the requests they look for. */
final class Gestures {

    private Gestures() {
    }

    /** A finger pulls the list inside the PullRefreshLayout with this id down and lets go. */
    static void pullDown(Device device, String layoutId) {
        View v = device.find(layoutId);
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 120, 400, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 40L * i, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        device.settle();
    }

    /** The requests the stand-ins got for this path, oldest first. */
    static List<String> requests(String path) {
        List<String> l = new ArrayList<>();
        for (String r : StandIns.requests()) {
            if (r.contains(path)) {
                l.add(r);
            }
        }
        return l;
    }

    static String last(String path) {
        List<String> l = requests(path);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}
