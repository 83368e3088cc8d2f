package cn.obribex.jsdljyrrs.homepage;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/** The requests the home-screen tests look for. */
final class Gestures {

    private Gestures() {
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
