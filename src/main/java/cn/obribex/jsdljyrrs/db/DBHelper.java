/*
 * Creates four tables on first open and wraps SQLiteDatabase with small query, insert, update and
 * delete helpers, all of which go through getWritableDatabase. update and the array form of delete
 * build their WHERE clause with buildWhere and bind the values as arguments. A schema change is
 * made by raising DB_VERSION.
 */
package cn.obribex.jsdljyrrs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: GPS 补传缓冲(t_gpsinfo)、班组人员(t_userinfo)、救援车辆(t_carinfo)和任务类型勾选(t_eventcheck)。
 * 每个操作都重新取得数据库, 所以 closeDatabase() 之后仍可继续使用本对象。
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jsdljyrrs.db";
    /**
     * Raising this value runs onUpgrade on the next open, which discards every local row,
     * including GPS records still waiting in t_gpsinfo.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id 自增: 补传只读取 id 不为空的记录
        db.execSQL("create table if not exists t_gpsinfo ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, carNumber TEXT, carPlate TEXT, "
                + "longitude REAL, latitude REAL, orientation TEXT, speed TEXT, gpsTime TEXT, "
                + "recordSpeed TEXT, height TEXT, isWork TEXT, imei TEXT)");
        db.execSQL("create table if not exists t_userinfo ("
                + "uuid TEXT, id TEXT, name TEXT, departmentId TEXT, departmentName TEXT, localImgPath TEXT)");
        db.execSQL("create table if not exists t_carinfo ("
                + "f_rescue_carid TEXT, f_rescue_carnumber TEXT, f_rescue_plate TEXT, f_rescue_cartype INTEGER, "
                + "f_unitid TEXT, f_unitname TEXT, f_roadcenterid TEXT, f_departmentid TEXT, f_departmentname TEXT, "
                + "f_rescueuserid TEXT, f_rescueusername TEXT, f_createtime TEXT, f_rescue_carphoto BLOB, "
                + "f_vc_province INTEGER, f_worktype INTEGER, f_in_state INTEGER)");
        // The insert that follows uses EventCheckDBHelper.CHECK_ID, the one id that
        // EventCheckDBHelper reads and updates. Without this row, queryEventCheck would find
        // nothing and return an empty bean.
        db.execSQL("create table if not exists t_eventcheck (id TEXT PRIMARY KEY, showqz TEXT, showfl TEXT)");
        // 默认接收抢险和分流两类任务
        db.execSQL("insert into t_eventcheck (id, showqz, showfl) values (?, ?, ?)",
                new Object[]{EventCheckDBHelper.CHECK_ID, "true", "true"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped, not migrated, so any table change loses all of its data.
        db.execSQL("drop table if exists t_gpsinfo");
        db.execSQL("drop table if exists t_userinfo");
        db.execSQL("drop table if exists t_carinfo");
        db.execSQL("drop table if exists t_eventcheck");
        onCreate(db);
    }

    /**
     * 执行查询; table 只作说明, 语句里已写明表名。返回的 Cursor 由调用者关闭。
     */
    public Cursor queryBySql(String table, String sql) {
        return queryBySql(table, sql, null);
    }

    public Cursor queryBySql(String table, String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * whereCols 与 whereArgs 一一对应, 条件之间为 and。
     */
    public int update(String table, ContentValues values, String[] whereCols, String[] whereArgs) {
        return getWritableDatabase().update(table, values, buildWhere(whereCols), whereArgs);
    }

    public int delete(String table, String[] whereCols, String[] whereArgs) {
        return getWritableDatabase().delete(table, buildWhere(whereCols), whereArgs);
    }

    /**
     * whereClause is used exactly as written, with no bound arguments; passing null deletes every
     * row of the table.
     */
    public int delete(String table, String whereClause) {
        return getWritableDatabase().delete(table, whereClause, null);
    }

    public void closeDatabase() {
        // close() shuts the open database, and the next helper call reopens it through
        // getWritableDatabase.
        close();
    }

    /**
     * For example, {"f_departmentid"} gives "f_departmentid = ?", and {"a","b"} gives "a = ? and b
     * = ?". Column names are pasted into the SQL and only the values are bound, so the names must
     * be real columns.
     */
    private static String buildWhere(String[] whereCols) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < whereCols.length; i++) {
            if (i > 0) {
                where.append(" and ");
            }
            where.append(whereCols[i]).append(" = ?");
        }
        return where.toString();
    }
}
