/*
 * Holds one static Android Context that any code may read or assign.
 */
package cn.obribex.jsdljyrrs;

import android.content.Context;

public class InjectUtils {
    public static Context applicationContext;
}
