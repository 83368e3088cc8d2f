package cn.obribex.jsdljyrrs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obribex.jsdljyrrs.severeweather.beans.EventCheckBean;

/**
 * Reads and writes t_eventcheck: the single row of task types the user wants to receive
 * (showqz 抢险, showfl 分流), each stored as "true" or "false".
 */
public class EventCheckDBHelper {

    /**
     * Id of the one row, seeded by DBHelper with both flags "true".
     */
    static final String CHECK_ID = "1";

    private DBHelper helper;

    public EventCheckDBHelper(Context context) {
        helper = new DBHelper(context);
        helper.getWritableDatabase();
    }

    public EventCheckBean queryEventCheck() {
        EventCheckBean bean = new EventCheckBean();
        Cursor cursor = helper.queryBySql("t_eventcheck",
                "select id, showqz, showfl from t_eventcheck where id = ?", new String[]{CHECK_ID});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                bean.setShowqz(cursor.getString(cursor.getColumnIndex("showqz")));
                bean.setShowfl(cursor.getString(cursor.getColumnIndex("showfl")));
            }
            cursor.close();
        }
        helper.closeDatabase();
        return bean;
    }

    public void update(EventCheckBean eventCheckBean) {
        ContentValues values = new ContentValues();
        values.put("showqz", eventCheckBean.getShowqz());
        values.put("showfl", eventCheckBean.getShowfl());
        helper.update("t_eventcheck", values, new String[]{"id"}, new String[]{CHECK_ID});
        helper.closeDatabase();
    }
}
