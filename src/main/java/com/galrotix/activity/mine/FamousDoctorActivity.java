/*
 * Shows a paged list of featured doctors that can be filtered by hospital office. Startup first
 * fetches the office list, puts an "全部" entry with id "-1" in front of it, and only then requests
 * the first page of doctors for that entry, so the doctor request waits on the office response.
 * The chosen office id is kept in curruntOfficeId and reused by every later refresh or load-more.
 * Picking an office from the action sheet or from the inline office list resets to page 1, empties
 * the loaded doctors and requests again. Tapping a doctor opens the detail screen with its id and
 * nickname.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.FamousDoctorAdapter;
import com.galrotix.adapter.OfficeAdapter;
import com.galrotix.bean.FamousDoctorModel;
import com.galrotix.bean.OfficeModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述:专家榜
 */
public class FamousDoctorActivity extends BaseListActivity<FamousDoctorModel> implements View.OnClickListener {
    private ListView lvOffice;
    private ImageView ivSwitch;
    /**
     * Adapter over the inherited dataList. The response handlers change dataList in place and then
     * notify this adapter, so the adapter keeps seeing the same list object.
     */
    private FamousDoctorAdapter<FamousDoctorModel> adapter;
    private OfficeAdapter<OfficeModel> officeAdapter;
    /**
     * Office choices behind both officeAdapter and the action sheet. After the first office
     * response, index 0 holds the added "全部" entry with id "-1".
     */
    private List<OfficeModel> officeList = new ArrayList<>();
    private LinearLayout llOffice;
    /**
     * Office id sent with each doctor request made from refreshOrLoadmore. It becomes "-1" once
     * the office list loads, then changes to whichever office the user picks.
     */
    private String curruntOfficeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_doctor);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        nav_title.setText("专家榜");
        lvOffice = ViewHolder.init(this, R.id.lvOffice);
        ivSwitch = ViewHolder.init(this, R.id.ivSwitch);
        llOffice = ViewHolder.init(this, R.id.llOffice);
        llOffice.setOnClickListener(this);

        adapter = new FamousDoctorAdapter<>(context, dataList);
        data_listview.setAdapter(adapter);


        officeAdapter = new OfficeAdapter<>(context, officeList);
        lvOffice.setAdapter(officeAdapter);

        // Taps on the office list also land in onItemClick below, which tells the two lists apart
        // by the parent's view id.
        lvOffice.setOnItemClickListener(this);
    }

    @Override
    protected void initializeData() {
        if (NetUtil.isNetworkAvailable(((Activity) context))) {
            // Only the office list is requested here; its success handler starts the first doctor
            // request.
            requestOfficeListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    /**
     * 请求数据
     *
     * @param token
     * @param pagesum
     * @param index
     */
    private void requestDoctorListData(String token, int pagesum, final int index, String officeId) {
        // Fetches one page of doctors for officeId and adds it to dataList. A refresh clears the
        // list first, while a load-more appends to what is already shown. After a success, the
        // total count decides whether load-more stays enabled.
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("pageSum", pagesum + "");
        params.put("index", index + "");
        params.put("officeId", officeId + "");

        VolleyUtil.getIntance().httpPost(this,
                "https://www.health-portal.example/api/context/famousDoctorList.api",
                params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // A state of 0 sends the user through the re-login path with the server's
                        // message; any other state is handled as a successful page.
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(response.getString("message"), FamousDoctorActivity.this);
                        } else {
                            // Only a pull-to-refresh wipes the old rows; a load-more keeps them
                            // and appends the new page.
                            if (scrollState == STATE.REFRESH)
                                dataList.clear();

                            dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), FamousDoctorModel.class));
                            stopRefreshOrLoadmore();
                            adapter.notifyDataSetChanged();

                            // Rounds count up to whole pages. If PAGE_SIZE were 10, a count of 25
                            // gives 25 / 10 = 2, and the remainder of 5 bumps it to 3. Indexes 1
                            // and 2 then keep load-more on, and index 3 turns it off.
                            int pages = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                            if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                                pages++;
                            }
                            if (index < pages) {
                                data_listview.setPullLoadEnable(true);
                            } else {
                                data_listview.setPullLoadEnable(false);
                            }
                        }

                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // Ends the refresh or load-more indicator as failed so the list can be
                        // pulled again.
                        stopFailedRefreshOrLoadmore();
                    }
                },
                false);
    }

    /**
     * 请求科室数据
     *
     * @param token
     * @param pagesum
     * @param index
     */
    private void requestOfficeListData(String token, int pagesum, int index) {
        // Fetches the offices, puts a "全部" entry with id "-1" ahead of them, then requests the
        // first page of doctors for that entry and shows its name as the title. On error nothing
        // further is requested, so the doctor list stays empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("pageSum", pagesum + "");
        params.put("index", index + "");

        VolleyUtil.getIntance().httpPost(this, "https://www.health-portal.example/api/context/hospitalOfficeList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 0) {
                    dataManager.againLogin(response.getString("message"), FamousDoctorActivity.this);
                } else {
                    // The added entry goes in before the server's offices, so index 0 is the
                    // all-offices choice that the lines below read.
                    OfficeModel officeModel = new OfficeModel();
                    officeModel.setName("全部");
                    officeModel.setId("-1");
                    officeList.add(officeModel);
                    officeList.addAll(JSONObject.parseArray(response.getString("result"), OfficeModel.class));
                    officeAdapter.notifyDataSetChanged();
                    // The request reads officeList.get(0) directly, so it does not depend on
                    // curruntOfficeId, which is only set two lines later.
                    requestDoctorListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, officeList.get(0).getId());
                    nav_title.setText(officeList.get(0).getName());
                    curruntOfficeId = officeList.get(0).getId();
                }


            }

            @Override
            public void onError(String error) {
                super.onError(error);

            }
        }, false);
    }

    @Override
    protected void refreshOrLoadmore(int Page, STATE state) {
        // Page comes from the base list's paging. The office filter is the one last chosen, so
        // refreshes and load-mores stay within the same office.
        super.refreshOrLoadmore(Page, state);
        if (NetUtil.isNetworkAvailable(((Activity) context))) {
            requestDoctorListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, Page, curruntOfficeId);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llOffice:
                new ActionSheetDialog(context)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetHospitalItemList(officeList, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The sheet numbers its items one higher than the list's
                                        // indexes, so which 1 selects officeList.get(0), the "全部"
                                        // entry.
                                        nav_title.setText(officeList.get(which - 1).getName());
                                        curruntOfficeId = officeList.get(which - 1).getId();
                                        // Paging restarts at 1 and the rows are emptied here
                                        // because the response handler only clears dataList when
                                        // the scroll state is REFRESH. Without this, the new
                                        // office's doctors would be appended to the old ones.
                                        currentPageIndex = 1;
                                        LogUtil.e("curruntOfficeId", curruntOfficeId);
                                        dataList.clear();
                                        adapter.notifyDataSetChanged();
                                        requestDoctorListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, curruntOfficeId);
                                    }
                                })
                        .show();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        super.onItemClick(parent, view, position, arg3);
        switch (parent.getId()) {
            case R.id.data_listview:
                Bundle bundle = new Bundle();
                // The doctor list's positions are one higher than dataList indexes, so position 1
                // maps to dataList.get(0). The id and nickname are the extras that
                // FamousDoctorDetailctivity reads in its onCreate.
                bundle.putString("doctor_id", dataList.get(position - 1).getId());
                bundle.putString("doctorName", dataList.get(position - 1).getNickname());
                gotoActivity(FamousDoctorDetailctivity.class, bundle);

                break;
            case R.id.lvOffice:
                // Unlike the doctor list, the office list's position indexes officeList directly.
                // The office list is hidden, paging restarts at 1, and the rows are cleared for
                // the same reason as in the action sheet handler.
                lvOffice.setVisibility(View.GONE);
                currentPageIndex = 1;
                dataList.clear();
                adapter.notifyDataSetChanged();
                requestDoctorListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, officeList.get(position).getId());
                nav_title.setText(officeList.get(position).getName());
                curruntOfficeId = officeList.get(position).getId();
                break;
            default:
                break;
        }
    }
}
