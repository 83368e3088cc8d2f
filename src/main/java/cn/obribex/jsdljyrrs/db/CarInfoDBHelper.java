/*
 * Each method runs its SQL through its own DBHelper and then calls closeDatabase. DBHelper reopens
 * the database on the next call, so one instance can be used many times and in any order.
 * Department ids are bound as query arguments and never pasted into SQL.
 */
package cn.obribex.jsdljyrrs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obribex.jsdljyrrs.beans.RecuseCarBean;

import java.util.List;

/**
 * Reads and writes t_carinfo, the local copy of the team's rescue cars.
 */
public class CarInfoDBHelper {

    private DBHelper helper;

    public CarInfoDBHelper(Context context) {
        helper = new DBHelper(context);
        // Opening the writable database here runs DBHelper.onCreate on first use, so t_carinfo
        // exists before any query runs.
        helper.getWritableDatabase();
    }

    /**
     * Number of cars stored for the department.
     */
    public int getCarCount(String deptId) {
        int count = 0;
        // count(*) returns one row even when nothing matches, so an unknown department gives 0.
        // String.valueOf turns a null deptId into the text "null", which matches only rows that
        // store that exact text.
        Cursor cursor = helper.queryBySql("t_carinfo",
                "select count(*) from t_carinfo where f_departmentid = ?", new String[]{String.valueOf(deptId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        helper.closeDatabase();
        return count;
    }

    public void deleteByDeptId(String deptId) {
        // Removes every car row of that department, binding the id the same way as getCarCount.
        helper.delete("t_carinfo", new String[]{"f_departmentid"}, new String[]{String.valueOf(deptId)});
        helper.closeDatabase();
    }

    /**
     * Inserts each car as given; the selection flags of the bean are not stored.
     */
    public void addCarsInfos(List<RecuseCarBean> cars) {
        // Inserts one row per car without checking existing rows, so adding the same list twice
        // stores each car twice. An empty list inserts nothing and only closes the database.
        for (RecuseCarBean car : cars) {
            ContentValues values = new ContentValues();
            values.put("f_rescue_carid", car.getF_rescue_carid());
            values.put("f_rescue_carnumber", car.getF_rescue_carnumber());
            values.put("f_rescue_plate", car.getF_rescue_plate());
            values.put("f_rescue_cartype", car.getF_rescue_cartype());
            values.put("f_unitid", car.getF_unitid());
            values.put("f_unitname", car.getF_unitname());
            values.put("f_roadcenterid", car.getF_roadcenterid());
            values.put("f_departmentid", car.getF_departmentid());
            values.put("f_departmentname", car.getF_departmentname());
            values.put("f_rescueuserid", car.getF_rescueuserid());
            values.put("f_rescueusername", car.getF_rescueusername());
            values.put("f_createtime", car.getF_createtime());
            values.put("f_rescue_carphoto", car.getF_rescue_carphoto());
            values.put("f_vc_province", car.getF_vc_province());
            values.put("f_worktype", car.getF_worktype());
            values.put("f_in_state", car.getF_in_state());
            helper.insert("t_carinfo", values);
        }
        helper.closeDatabase();
    }
}
