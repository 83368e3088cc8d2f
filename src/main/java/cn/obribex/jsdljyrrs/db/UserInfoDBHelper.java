/*
 * Keeps a local copy of user records in t_userinfo and serves them per department as PartnerBean
 * objects. Rows can be cleared entirely or per department, and inserts add rows without checking
 * for existing ones. Unlike GpsInfoDBHelper these methods take no lock, and all but getUserCount
 * call closeDatabase when done.
 */
package cn.obribex.jsdljyrrs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obribex.jsdljyrrs.beans.PartnerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserInfoDBHelper {

    private DBHelper helper;

    public UserInfoDBHelper(Context context) {
        helper = new DBHelper(context);
        helper.getWritableDatabase();
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts all users when deptId is empty, otherwise only that department. A null deptId is not
     * equal to the empty string, so it filters on the text null. count(*) yields one row, which
     * moveToFirst selects; a count above Integer.MAX_VALUE makes parseInt throw
     * NumberFormatException.
     */
    public int getUserCount(String deptId) {
        int userCount = 0;
        String sql = "select count(*) from t_userinfo";

        if (!"".equals(deptId)) {
            sql += " where departmentId= '" + escapeSql(deptId) + "'";
        }
        Cursor cursor = helper.queryBySql("", sql);
        if (cursor != null) {
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            userCount = Integer.parseInt(String.valueOf(count));
            cursor.close();
        }

        return userCount;
    }

    /**
     * Builds one PartnerBean per user in deptId, sets lastChoosed when its id is in ids, and
     * resets selected and online to false. ids must not be null; with ids {"3","8"} only users
     * with id 3 or 8 are flagged.
     */
    public List<PartnerBean> queryUserByDeptId(String deptId, Set<String> ids, String excludeUserId) {
        List<PartnerBean> result = new ArrayList<PartnerBean>();
        String sql = "select uuid,id,name,departmentId,departmentName,localImgPath from t_userinfo where departmentId = '" + escapeSql(deptId) + "'";
        Cursor cursor = helper.queryBySql("t_userinfo", sql);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PartnerBean UserInfo = new PartnerBean();

                boolean lastChoosed = false;
                UserInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                UserInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                UserInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                UserInfo.setDepartmentId(cursor.getString(cursor.getColumnIndex("departmentId")));
                UserInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                UserInfo.setLocalImgPath(cursor.getString(cursor.getColumnIndex("localImgPath")));
                for (String id : ids) {
                    if (id.equals(UserInfo.getId())) {
                        lastChoosed = true;
                    }
                }
                UserInfo.setLastChoosed(lastChoosed);
                UserInfo.setSelected(false);
                UserInfo.setOnline(false);
                result.add(UserInfo);
            }

            cursor.close();
        }
        helper.closeDatabase();
        return result;
    }

    /**
     * Inserts one row per bean without looking for an existing row, so adding the same list twice
     * stores each user twice unless the schema rejects it; the database is closed once after the
     * loop, and an empty list only closes it.
     */
    public void addUserInfos(List<PartnerBean> UserInfos) {
        for (PartnerBean UserInfo : UserInfos) {
            ContentValues deviceValues = new ContentValues();
            deviceValues.put("uuid", UserInfo.getUuid());
            deviceValues.put("id", UserInfo.getId());
            deviceValues.put("name", UserInfo.getName());
            deviceValues.put("departmentId", UserInfo.getDepartmentId());
            deviceValues.put("departmentName",
                    UserInfo.getDepartmentName());
            deviceValues.put("localImgPath",
                    UserInfo.getLocalImgPath());
            helper.insert("t_userinfo", deviceValues);
        }
        helper.closeDatabase();
    }

    public void deleteAllUserInfos() {
        // The condition 1=1 matches every row, so the whole user table is emptied.
        helper.delete("t_userinfo", "1=1");
        helper.closeDatabase();
    }

    public void deleteByDeptId(String deptId) {
        helper.delete("t_userinfo",
                "departmentId= '" + escapeSql(deptId) + "'");
        helper.closeDatabase();
    }
}
