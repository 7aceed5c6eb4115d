package com.cybelix.venkatesanr.banyan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its six tables. The screens insert rows positionally
 * (INSERT INTO t VALUES(...)), so the column order here is part of their contract. Dates are
 * MM/dd/yy text; the figures the screens sum or compare are INTEGER.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "planner.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE roleconfig (_id INTEGER PRIMARY KEY, role TEXT, avgmonthlycost INTEGER, hourlyrate INTEGER)");
        db.execSQL("CREATE TABLE employee (_id INTEGER PRIMARY KEY, firstName TEXT, lastName TEXT, clientId TEXT, title TEXT, "
                + "city TEXT, empId TEXT, officePhone TEXT, cellPhone TEXT, email TEXT, project TEXT, clientManager TEXT, "
                + "taskList TEXT, allocStatus TEXT)");
        db.execSQL("CREATE TABLE projectlist (_id INTEGER PRIMARY KEY, projectName TEXT, currEffortHours INTEGER, "
                + "currStartDate TEXT, currEndDate TEXT, currStatus TEXT, currRevenueEstimate INTEGER, baselineDate TEXT, "
                + "projectType TEXT, accountCountry TEXT, projectCurrency TEXT, currResourceCost INTEGER, baselined TEXT)");
        db.execSQL("CREATE TABLE tasklist (_id INTEGER PRIMARY KEY, taskDetail TEXT, projectName TEXT, taskType TEXT, "
                + "priority TEXT, taskOwner TEXT, startDate TEXT, estimatedEfforts INTEGER, deadline TEXT, status TEXT, "
                + "allocStatus INTEGER)");
        db.execSQL("CREATE TABLE assignmentlist (_id INTEGER PRIMARY KEY, projectName TEXT, taskName TEXT, "
                + "employeeName TEXT, startDate TEXT, numDaysAssigned INTEGER, cost INTEGER, status TEXT)");
        db.execSQL("CREATE TABLE planrevision (_id INTEGER PRIMARY KEY, projectName TEXT, revisionDetail TEXT, "
                + "revisedDate TEXT, effortHours INTEGER, startDate TEXT, endDate TEXT, resourceCost INTEGER, "
                + "revenueEstimate INTEGER, remarks TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so there is nothing to migrate.
    }
}
