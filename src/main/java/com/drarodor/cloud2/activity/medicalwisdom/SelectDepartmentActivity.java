/*
 * Shows a hospital's departments as two linked lists: the left list holds department groups and
 * the right list holds the departments of the selected group. onResume reads the cached department
 * file for the stored hosId. If that file has a dataList, it fills both lists from it and selects
 * the first group on first load. Otherwise it sends request 100505, and onSuccess writes the
 * reordered reply to the same file and fills the lists from it. deptList is shared state: the
 * primary click handler, onResume and onSuccess replace it, and the secondary click handler reads
 * from it by position. Picking a department opens the doctor list with that department's JSON.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.adapter.PrimaryDepartAdapter;
import com.drarodor.cloud2.adapter.SecondaryDepartAdapter;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ProgressDialogHelper;
import com.drarodor.cloud2.common.RequestCallbacks;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.data.DataFileUtils;
import com.drarodor.cloud2.data.PreferenceUtils;
import com.drarodor.cloud2.session.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室选择
 */
public class SelectDepartmentActivity extends BaseActivity implements View.OnClickListener{
	private ListView primaryList;
	private ListView secondaryList;
	PrimaryDepartAdapter primaryAdapter;
	SecondaryDepartAdapter secondaryAdapter;
	/**
	 * Cache file name built in onResume as "departs" + hosId + ".dat", so hosId 12 gives
	 * departs12.dat; onSuccess reloads the primary adapter from this name right after writing the
	 * reply.
	 */
	String departFileName;
	/**
	 * Type tag sent with request 100505 and matched in onSuccess to route the department-list
	 * reply.
	 */
	private final int typeDepartList = 1;
	private final int typeTwo = 2;
	/**
	 * Set true in initViews and cleared once onResume has selected the first cached group, so
	 * later resumes keep the user's current selection instead of jumping back to group 0.
	 */
	boolean firstLoad = false;
	private TextView titleText,currentHosText;
	private RelativeLayout currentHosLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_department_layout);
		initViews();
	}
	
	public void initViews(){
		currentHosLayout=(RelativeLayout) findViewById(R.id.current_hos_layout);
		currentHosText=(TextView) findViewById(R.id.current_hos);
		titleText=(TextView) findViewById(R.id.tv_titlebar);
		primaryList = (ListView)findViewById(R.id.list1);
		secondaryList = (ListView)findViewById(R.id.list2);
		
		primaryAdapter = new PrimaryDepartAdapter(SelectDepartmentActivity.this);
		primaryList.setAdapter(primaryAdapter);
				
		secondaryAdapter = new SecondaryDepartAdapter(SelectDepartmentActivity.this);
		secondaryList.setAdapter(secondaryAdapter);
	

		primaryList.setOnItemClickListener(primaryItemClick);
		secondaryList.setOnItemClickListener(secondaryItemClick);
		firstLoad = true;
		updateTitle();
		titleBackButton = (Button)findViewById(R.id.iv_backtitle);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectDepartmentActivity.this.finish();
			}
		});
		// The current-hospital row is shown and clickable only when the stored IF_SPEED_DIAL value
		// is exactly "0"; an empty, missing or any other value hides it.
		String isSpecial=PreferenceUtils.getString("IF_SPEED_DIAL", "");
		if(StringUtils.isNotEmpty(isSpecial)
			&&"0".equals(isSpecial)){
			setViewVisiableBySynchronization(currentHosLayout);
			currentHosLayout.setOnClickListener(this);
		}else{
			setViewGoneBySynchronization(currentHosLayout);
		}
		
		
	}
	private void updateTitle(){
		titleText.setText("选择科室");
		currentHosText.setText("当前医院："+PreferenceUtils.getString("hosName", ""));
		this.setTitle(PreferenceUtils.getString("hosName", ""));
	}
	/**
	 * The position indexes deptList, the array last handed to secondaryAdapter, so the two must
	 * stay in step. With an empty stored hosId the tap only changes the title, using deptName or
	 * title_depart as fallback; otherwise the department JSON goes to FirstPageDoctorListActivity
	 * as the DepartData extra.
	 */
	private final AdapterView.OnItemClickListener secondaryItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			JSONObject departData = JsonUtils.getJSONObject(deptList, position);
			
			if(PreferenceUtils.getString("hosId", "").equals("")){
			    if(departData != null)
				    setTitle(departData.optString("deptName", getResources().getString(R.string.title_depart, "")));
			}else{
				Intent intent = new Intent(SelectDepartmentActivity.this, FirstPageDoctorListActivity.class);
		    	intent.putExtra("DepartData", departData.toString());
		    	
		    	startActivity(intent);
			}
		}
	};
	
	/**
	 * Marks the tapped group, takes its deptlist array from primaryAdapter.departData and gives it
	 * to the secondary adapter; both adapters are refreshed so the highlight and the right-hand
	 * list change together.
	 */
	private final AdapterView.OnItemClickListener primaryItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			primaryAdapter.setSelectedPosition((position));
			JSONObject deptType = JsonUtils.getJSONObject(primaryAdapter.departData, position);
			deptList = JsonUtils.getJSONArray(deptType, "deptlist");//二级科室列表获取
			secondaryAdapter.setData(deptList);
			primaryAdapter.notifyDataSetChanged();
			secondaryAdapter.notifyDataSetChanged();
		}
	};
	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.current_hos_layout:
			openHomepage();
			break;

		default:
			break;
		}
	}
	/**
	 * When no user is logged in, a tap on the current-hospital row does nothing.
	 */
	private void openHomepage() {
		if (UserSession.isLoggedIn()) {
			Intent tIntent = new Intent(this, HomepageActivityGrid.class);
			startActivity(tIntent);
		}
	}
	@Override
	protected void onResume() {
        super.onResume();
        // The null default separates "no hospital chosen" from a stored id; in that case only the
        // title is set and no department list is loaded.
        String hosId = PreferenceUtils.getString("hosId",
                null);
        if (hosId == null) {
            // 设置动态title
            setTitle(getResources().getString(
                    R.string.title_depart, ""));
        } else {
            departFileName = "departs" + hosId + ".dat";
            primaryAdapter.loadDepartFile(departFileName);
            // The cached file's dataList picks the path: when it is present the cache is shown,
            // and when it is null the list is fetched from the server.
            JSONArray hosDepartInfo = JsonUtils
                    .getJSONArray(DataFileUtils.readJsonFile(departFileName),
                            "dataList");
            
            if(hosDepartInfo != null){
            	
            	// Only the first resume selects group 0 and shows its departments; later resumes
            	// just redraw the left list.
            	if(firstLoad){
	            	primaryAdapter.loadDepartFile(departFileName);
	            	primaryAdapter.setSelectedPosition(0);
	                primaryAdapter.notifyDataSetChanged();
	                
	            	JSONObject deptType = JsonUtils.getJSONObject(hosDepartInfo, 0);
	                deptList = JsonUtils.getJSONArray(deptType, "deptlist");
	                
	                secondaryAdapter.setData(deptList);
	                secondaryAdapter.notifyDataSetChanged();
	                
	                firstLoad = false;
            	}else{
            		primaryAdapter.notifyDataSetChanged();
            	}
        	}else{
        		// Without a network the method returns here, so the leaflet read below is skipped
        		// as well.
        		if (!NetworkUtils.isNetworkAvailable(this)) {
                    showMessage(getString(R.string.no_network));
                    return;
                }
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("sysCode", PreferenceUtils
                            .getString("sysCode", ""));
                    reqJson.put("hosId", PreferenceUtils
                            .getString("hosId", ""));
                    reqJson.put("appImei", PreferenceUtils
                            .getString("deviceId", ""));
                    // The dialog is shown just before the request so that cancelling it reaches
                    // requestHelper.cancel through dialogCancelListener; if building the JSON
                    // throws, the exception is only logged and no request is sent.
                    progressHelper.show(this, "正在查询中...", dialogCancelListener);
                    requestHelper.request("100505",
                            reqJson.toString(), PreferenceUtils.getString(
                                    "token", null),
                            requestCallback,typeDepartList);
                } catch (Exception e) {
                    LogUtils.info(e.getMessage());
                }
        	}
            // Leaflets are read from local storage on every resume that has a hosId and doesn't
            // stop early for lack of network.
            JSONObject leafletsJson = DataFileUtils.readLeaflets();
            if(leafletsJson != null){
                loadLeaflet(leafletsJson);
            }
        }
	}
    
    final ProgressDialogHelper progressHelper = new ProgressDialogHelper();
    protected HttpRequester requestHelper = new HttpRequester();
    private final ProgressDialogHelper.DialogCancelListener dialogCancelListener = new ProgressDialogHelper.DialogCancelListener() {

        @Override
        public void cancel() {
            requestHelper.cancel();
        }
    };
    /**
     * Shared by every request this screen sends; the int type given with the request comes back
     * here to choose the handling.
     */
    private final RequestCallbacks.HttpCallback requestCallback = new RequestCallbacks.HttpCallback() {

        @Override
        public void onError(String requestCode, int type, int errCode, String errMsg, Object extra) {
            // On failure the dialog is closed and the server's message is shown; the lists keep
            // whatever they held before.
            progressHelper.dismiss();
            showMessage(errMsg);
        }

        @Override
        public void onSuccess(String requestCode, int type, JSONObject resDataJson) {
            progressHelper.dismiss();
            switch (type) {
                // Writes the reordered reply to departs<hosId>.dat, reloads the primary adapter
                // from departFileName set in onResume, and shows group 0's departments. firstLoad
                // is not cleared on this path, so the next resume, now finding the cache, again
                // selects group 0.
                case typeDepartList:
                    DataFileUtils.writeJsonFile("departs" + PreferenceUtils.getString(
                            "hosId", "") + ".dat",
                            filterDepartments(resDataJson));
                    primaryAdapter.loadDepartFile(departFileName);
                    primaryAdapter.notifyDataSetChanged();
                    
                    
                    JSONArray hosDepartInfo = primaryAdapter.departData;
                    JSONObject deptType = JsonUtils.getJSONObject(
                    		hosDepartInfo, 0);
                	deptList = JsonUtils.getJSONArray(deptType, "deptlist");
                	
                	secondaryAdapter.setData(deptList);
                    secondaryAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Rebuilds the reply's dataList so that groups with a non-empty deptName other than "其它" keep
     * their order, and all the rest follow at the end in their own order; for example [其它, A, "",
     * B] becomes [A, B, 其它, ""]. dataList is put only after both loops finish, so any exception,
     * including a null dataList, returns an object without it.
     */
    private JSONObject filterDepartments(JSONObject resDataJson){
        JSONObject departsInfo = new JSONObject();
        JSONArray dataList = JsonUtils.getJSONArray(resDataJson, "dataList");
        JSONArray newDepartList = new JSONArray();
        JSONArray otherDepartInfo = new JSONArray();
        
        try{
            for (int count = 0; count < dataList.length(); count++) {
                JSONObject departInfo = JsonUtils.getJSONObject(dataList, count);
                String deptName = JsonUtils.getString(departInfo, "deptName");
                if(StringUtils.isNotEmpty(deptName) && (!deptName.equals("其它"))){
                    // Putting at index length() appends to the end of the array.
                    newDepartList.put(newDepartList.length(), departInfo);
                }else{
                    otherDepartInfo.put(departInfo);
                }
            }
            for (int count = 0; count < otherDepartInfo.length(); count++) {
                newDepartList.put(newDepartList.length(), otherDepartInfo.get(count));
            }
            departsInfo.put("dataList", newDepartList);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return departsInfo;
    }
    private String leafletContent = null;
    
    /**
     * Keeps only the bulletinContent of the first leaflet; an empty or missing leaflets array
     * leaves leafletContent as it was.
     */
    private void loadLeaflet(JSONObject leafletsJson){
    	
        JSONArray leaflets = JsonUtils.getJSONArray(leafletsJson, "leaflets");
        
        if(leaflets != null && leaflets.length() > 0){
            JSONObject tempLeaflet = JsonUtils.getJSONObject(leaflets, 0);
            leafletContent = JsonUtils.getString(tempLeaflet, "bulletinContent");

        }
        
    }
    
	/**
	 * The secondary departments now on screen; it is read by position in secondaryItemClick.
	 */
	JSONArray deptList;
}
