/*
 * Reuses the department-row adapter for the second-level list, taking its array from the caller
 * instead of a file.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * 二级科室列表，每行显示 deptName
 */
public class SecondaryDepartAdapter extends PrimaryDepartAdapter {
    public SecondaryDepartAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the array outright and keeps the selected position; passing null shows no rows.
     */
    public void setData(JSONArray deptList) {
        departData = deptList;
    }
}
