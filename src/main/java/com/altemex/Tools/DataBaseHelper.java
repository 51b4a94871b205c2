/*
 * Creates the app's SQLite database on first open with three tables: tasks, cameras that point to
 * a task through task_id, and a MAC whitelist. onCreate also seeds the whitelist with one row for
 * this device's own MAC, brand and model. Because onUpgrade is empty, existing installs never get
 * schema changes from a version bump.
 */
package com.altemex.Tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.base.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "db_alteMex";
    /**
     * Raising this number calls onUpgrade on existing databases, and onUpgrade does nothing.
     */
    public static final int DATABASE_VERSION = 3;

    public static final String TABLE_TASK = "detect_task";
    public static final String TABLE_CAMERA = "detect_cam";
    public static final String TABLE_WHITE = "detect_white";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Text columns default to an empty string and mark_stat defaults to 0, so rows inserted
        // with only some columns filled never hold nulls there.
        String strSql = "CREATE TABLE " + TABLE_TASK + "(id integer primary key autoincrement, address TEXT DEFAULT \"\",create_time TEXT DEFAULT \"\",memo TEXT DEFAULT \"\",mark_stat integer DEFAULT 0)";
        System.out.println("创建数据库<任务表>：" + strSql);
        db.execSQL(strSql);

        // task_id has no foreign key, so deleting a task leaves its camera rows in place.
        String strSqlCam = "CREATE TABLE " + TABLE_CAMERA + "(cam_id integer primary key autoincrement, task_id integer,mac TEXT DEFAULT \"\",address_detail TEXT DEFAULT \"\",create_time TEXT DEFAULT \"\",brand TEXT DEFAULT \"\",cam_type integer DEFAULT 1,device_type integer DEFAULT -1,pic TEXT DEFAULT \"\",mark_stat integer DEFAULT 0)";
        System.out.println("创建数据库<摄像头表>：" + strSqlCam);
        db.execSQL(strSqlCam);

        String strSqlWhite = "CREATE TABLE " + TABLE_WHITE + "(id integer primary key autoincrement, mac TEXT DEFAULT \"\",address TEXT DEFAULT \"\",create_time TEXT DEFAULT \"\",cam_type integer DEFAULT -1,device_type integer DEFAULT -1,memo TEXT DEFAULT \"\")";
        System.out.println("创建数据库<摄像头白名单表>：" + strSqlWhite);
        db.execSQL(strSqlWhite);

        // Whitelist this device's own MAC address
        ContentValues values = new ContentValues();
        // The MAC comes from the static Application context, not from the context given to the
        // constructor.
        values.put("mac", PhoneUtils.getMacAddress(Application.getContext()));
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        values.put("address","");
        values.put("cam_type", 0);
        values.put("device_type", 2);
        values.put("memo", "本机设备 MobilePhone " + PhoneUtils.getDeviceBrand()
                            + " " + PhoneUtils.getSystemModel());
        // insert returns the new row id, or -1 on failure; the result is only printed, never
        // checked.
        long insert_id = db.insert(TABLE_WHITE, null, values);
        System.out.println("插入本机mac地址" + insert_id);
    }

    /**
     * Left empty, so a higher DATABASE_VERSION neither adds nor changes tables on existing
     * installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
