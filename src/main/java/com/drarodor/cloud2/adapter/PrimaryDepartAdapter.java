/*
 * Feeds a list view with department rows taken from a JSON array, one TextView per entry showing
 * its deptName. The array comes either from a saved file's dataList through loadDepartFile or is
 * set directly by the subclass. The selected position only changes how rows are drawn, so the list
 * must be redrawn after setSelectedPosition before the highlight shows.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.data.DataFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一级科室（科室类别）列表，每行显示 deptName
 */
public class PrimaryDepartAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Public and shared with SecondaryDepartAdapter; null means no data, and getCount then reports
     * zero rows.
     */
    public JSONArray departData;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public PrimaryDepartAdapter(Context context) {
        this.context = context;
    }

    public void loadDepartFile(String fileName) {
        // If the file is absent or unreadable, readJsonFile gives null and getJSONArray passes it
        // on, leaving the list empty rather than failing.
        departData = JsonUtils.getJSONArray(DataFileUtils.readJsonFile(fileName), "dataList");
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return departData == null ? 0 : departData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return JsonUtils.getJSONObject(departData, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is a TextView; otherwise a new one is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 24, 24, 24);
        // An entry that is not a JSON object, or that lacks deptName, yields null text and shows
        // as an empty row.
        row.setText(JsonUtils.getString(getItem(position), "deptName"));
        row.setSelected(position == selectedPosition);
        // Both the selected state and the background are set for every row, so a recycled view
        // that was once selected is reset to transparent.
        row.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        return row;
    }
}
