/*
 * Stores GPS fixes in the t_gpsinfo table through a DBHelper and reads them back as GpsInfo
 * objects. Inserts skip any fix whose gpsTime already has a row, and every query method maps the
 * same twelve columns into a new GpsInfo per row. Rows are inserted without an id.
 * queryAndUpdateGpsInfos writes a caller-given id onto the ten newest rows of a car, and
 * queryGpsInfo and queryGpsInfosById return only rows whose id is not null. Each public method
 * holds the class-wide lock for its whole body, and most call closeDatabase before leaving.
 */
package cn.obribex.jsdljyrrs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obribex.jsdljyrrs.beans.GpsInfo;

import java.util.ArrayList;
import java.util.List;

public class GpsInfoDBHelper {

    private DBHelper helper;
    /**
     * Static, so one lock is shared by every GpsInfoDBHelper instance, and operations on the table
     * run one at a time even when each caller builds its own helper.
     */
    private static Object locker = new Object();

    /**
     * Builds a private DBHelper and calls getWritableDatabase once up front; the returned database
     * is not kept, so every later call goes through the helper's own methods.
     */
    public GpsInfoDBHelper(Context context) {
        helper = new DBHelper(context);
        helper.getWritableDatabase();

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, and once concatenated into the query it becomes the text null;
        // for example a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Inserts the fix only when no row has the same gpsTime, so a repeated time is silently
     * skipped. The id column is not written, and a null cursor also means nothing is inserted. Any
     * exception is printed and dropped, and the cursor and database are closed afterwards on both
     * paths.
     */
    public void addGpsInfo(GpsInfo gpsInfo) {
        Cursor cursor = null;
        synchronized (locker) {
            try {
                String sql = "select * from t_gpsinfo where gpsTime = '"
                        + escapeSql(gpsInfo.getTime()) + "'";
                cursor = helper.queryBySql("t_gpsinfo", sql);
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count == 0) {
                        ContentValues deviceValues = new ContentValues();
                        deviceValues.put("carNumber", gpsInfo.getCarNumber());
                        deviceValues.put("carPlate", gpsInfo.getCarPlate());
                        deviceValues.put("longitude", gpsInfo.getLongitude());
                        deviceValues.put("latitude", gpsInfo.getLatitude());
                        deviceValues.put("orientation", gpsInfo.getOrientation());
                        deviceValues.put("speed", gpsInfo.getSpeed());
                        deviceValues.put("gpsTime", gpsInfo.getTime());
                        deviceValues.put("recordSpeed", gpsInfo.getRecordSpeed());
                        deviceValues.put("height", gpsInfo.getHeight());
                        deviceValues.put("isWork", gpsInfo.getIsWork());
                        deviceValues.put("imei", gpsInfo.getImei());
                        helper.insert("t_gpsinfo", deviceValues);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            // 关闭database
            helper.closeDatabase();
        }
    }

    /**
     * Returns up to ten rows for carNumber, highest gpsTime first, and for each one writes id onto
     * the rows sharing its gpsTime. The update matches on gpsTime alone, so a row of another car
     * with the same time also gets the id. Returned objects carry the id read before the update.
     * On an exception the rows read so far are returned, and finally closes the cursor and
     * database on both paths.
     */
    public List<GpsInfo> queryAndUpdateGpsInfos(int id, String carNumber) {
        synchronized (locker) {
            List<GpsInfo> result = new ArrayList<GpsInfo>();
            Cursor cursor = null;
            try {
                // limit 10 caps both the size of the returned list and the number of update calls
                // made in the loop.
                String sql = "select * from t_gpsinfo where carNumber='" + escapeSql(carNumber) + "' order by gpsTime desc limit 10";
                cursor = helper.queryBySql("t_gpsinfo", sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GpsInfo gpsInfo = new GpsInfo();
                        gpsInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        gpsInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        gpsInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        gpsInfo.setOrientation(cursor.getString(cursor
                                .getColumnIndex("orientation")));
                        gpsInfo.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                        gpsInfo.setTime(cursor.getString(cursor
                                .getColumnIndex("gpsTime")));
                        gpsInfo.setRecordSpeed(cursor.getString(cursor.getColumnIndex("recordSpeed")));
                        gpsInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                        gpsInfo.setIsWork(cursor.getString(cursor.getColumnIndex("isWork")));
                        gpsInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        gpsInfo.setCarNumber(cursor.getString(cursor.getColumnIndex("carNumber")));
                        gpsInfo.setCarPlate(cursor.getString(cursor.getColumnIndex("carPlate")));
                        result.add(gpsInfo);

                        ContentValues values = new ContentValues();
                        // The id is put as text; with id 7 the update sets id to "7" on every row
                        // whose gpsTime equals this row's time.
                        values.put("id", "" + id);
                        // Concatenating with "" turns a null time into the text null, which then
                        // becomes the match value.
                        helper.update("t_gpsinfo", values, new String[]{"gpsTime"}, new String[]{"" + gpsInfo.getTime()});
                    }
                }
            } catch (Exception e) {
                return result;
            } finally {
                // 关闭cursor
                if (cursor != null) {
                    cursor.close();
                }
                helper.closeDatabase();
            }
            return result;
        }
    }

    /**
     * Returns every row whose id is not null, naming its twelve columns explicitly. An exception
     * is printed and the rows read before it are returned, and the finally block closes the cursor
     * and database on both paths.
     */
    public List<GpsInfo> queryGpsInfo() {
        synchronized (locker) {
            List<GpsInfo> result = new ArrayList<GpsInfo>();
            Cursor cursor = null;
            try {
                String sql = "select id,carNumber,carPlate,longitude,latitude,speed,orientation,gpsTime,recordSpeed,height,isWork,imei  from t_gpsinfo where id is not null";
                cursor = helper.queryBySql("t_gpsinfo", sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GpsInfo gpsInfo = new GpsInfo();
                        gpsInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        gpsInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        gpsInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        gpsInfo.setOrientation(cursor.getString(cursor
                                .getColumnIndex("orientation")));
                        gpsInfo.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                        gpsInfo.setTime(cursor.getString(cursor
                                .getColumnIndex("gpsTime")));
                        gpsInfo.setRecordSpeed(cursor.getString(cursor.getColumnIndex("recordSpeed")));
                        gpsInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                        gpsInfo.setIsWork(cursor.getString(cursor.getColumnIndex("isWork")));
                        gpsInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        gpsInfo.setCarNumber(cursor.getString(cursor.getColumnIndex("carNumber")));
                        gpsInfo.setCarPlate(cursor.getString(cursor.getColumnIndex("carPlate")));
                        result.add(gpsInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            } finally {
                // 关闭cursor
                if (cursor != null) {
                    cursor.close();
                }
                helper.closeDatabase();
            }
            return result;
        }
    }

    /**
     * Reads the same rows as queryGpsInfo. Errors are swallowed silently.
     */
    public List<GpsInfo> queryGpsInfosById() {
        synchronized (locker) {
            List<GpsInfo> result = new ArrayList<GpsInfo>();
            Cursor cursor = null;
            try {
                // select * is used here, but each column is looked up by name, so column order in
                // the table does not affect the mapping.
                String sql = "select * from t_gpsinfo where id is not null";
                cursor = helper.queryBySql("t_gpsinfo", sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GpsInfo gpsInfo = new GpsInfo();
                        gpsInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        gpsInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        gpsInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        gpsInfo.setOrientation(cursor.getString(cursor
                                .getColumnIndex("orientation")));
                        gpsInfo.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                        gpsInfo.setTime(cursor.getString(cursor
                                .getColumnIndex("gpsTime")));
                        gpsInfo.setRecordSpeed(cursor.getString(cursor.getColumnIndex("recordSpeed")));
                        gpsInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                        gpsInfo.setIsWork(cursor.getString(cursor.getColumnIndex("isWork")));
                        gpsInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        gpsInfo.setCarNumber(cursor.getString(cursor.getColumnIndex("carNumber")));
                        gpsInfo.setCarPlate(cursor.getString(cursor.getColumnIndex("carPlate")));
                        result.add(gpsInfo);
                    }
                }
            } catch (Exception e) {
            }
            // 关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            // Reached on success and after a swallowed exception alike, because the catch block is
            // empty.
            helper.closeDatabase();
            return result;
        }
    }


    /**
     * Returns every row of carNumber whatever its id, in the order the query yields them. An
     * exception is swallowed and the rows read so far are returned; the cursor and database close
     * calls sit inside the try, after the loop.
     */
    public List<GpsInfo> queryGpsInfos(int id, String carNumber) {
        synchronized (locker) {
            List<GpsInfo> result = new ArrayList<GpsInfo>();
            Cursor cursor = null;
            try {
                String sql = "select * from t_gpsinfo where carNumber= '" + escapeSql(carNumber) + "'";
                cursor = helper.queryBySql("t_gpsinfo", sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GpsInfo gpsInfo = new GpsInfo();
                        gpsInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        gpsInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        gpsInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        gpsInfo.setOrientation(cursor.getString(cursor
                                .getColumnIndex("orientation")));
                        gpsInfo.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                        gpsInfo.setTime(cursor.getString(cursor
                                .getColumnIndex("gpsTime")));
                        gpsInfo.setRecordSpeed(cursor.getString(cursor.getColumnIndex("recordSpeed")));
                        gpsInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                        gpsInfo.setIsWork(cursor.getString(cursor.getColumnIndex("isWork")));
                        gpsInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        gpsInfo.setCarNumber(cursor.getString(cursor.getColumnIndex("carNumber")));
                        gpsInfo.setCarPlate(cursor.getString(cursor.getColumnIndex("carPlate")));
                        result.add(gpsInfo);
                    }
                    // 关闭cursor
                    cursor.close();
                }
                helper.closeDatabase();
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Issues one delete per entry, matching its gpsTime, so entries sharing a time repeat the same
     * delete. An exception, including one from a null list, ends the loop without a message;
     * earlier deletes stay done and closeDatabase is not reached. An empty list only closes the
     * database.
     */
    public void deleteGpsInfosByTime(List<GpsInfo> gpsInfos) {
        synchronized (locker) {
            try {
                for (GpsInfo gpsInfo : gpsInfos) {
                    helper.delete("t_gpsinfo",
                            new String[]{"gpsTime"}, new String[]{gpsInfo.getTime()});
                }
                helper.closeDatabase();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes every row whose gpsTime equals the argument; any failure is swallowed.
     */
    public void deleteGpsInfoByTime(String gpsTime) {
        synchronized (locker) {
            try {
                helper.delete("t_gpsinfo",
                        new String[]{"gpsTime"}, new String[]{gpsTime});
                helper.closeDatabase();
            } catch (Exception e) {
            }
        }
    }


    /**
     * The long id is matched as its decimal text, for example 42 becomes "42".
     */
    public void deleteGpsInfoByID(long id) {
        synchronized (locker) {
            try {
                helper.delete("t_gpsinfo",
                        new String[]{"id"}, new String[]{id + ""});
                helper.closeDatabase();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The condition 1=1 holds for every row, so every row of t_gpsinfo is removed; exceptions are
     * swallowed.
     */
    public void deleteGpsTable() {
        synchronized (locker) {
            try {
                helper.delete("t_gpsinfo", "1=1");
            } catch (Exception e) {
            }
        }
    }
}
