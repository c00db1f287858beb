/*
 * Shows the account center: it fetches the user's balance and money log from the server every time
 * the screen resumes, then fills the list and the balance view from the reply. onCreate finds the
 * views and wires the adapter. onResume posts the request with the stored access token. The reply
 * handler refills datalist and parses accountModel, then setRequestAccountData updates the empty
 * label, the list and the balance, and saves the balance for the recharge screen. The balance is
 * animated only on the first load, through the isAnim flag and the changeState callback, and the
 * button opens the recharge screen.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.adapter.AccountMoneyAdapter;
import com.galrotix.bean.AccountModel;
import com.galrotix.bean.FortuneAccountLogModel;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.MagicTextView;
import com.galrotix.views.MoneyLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户中心Activity
 *
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, MagicTextView.INumberChangeCallback {
    private static final String TAG = "AccountActivity";
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the adapter showing the old one.
     */
    private List<FortuneAccountLogModel> datalist = new ArrayList<>();
    private AccountMoneyAdapter<FortuneAccountLogModel> adapter;
    private ListView data_listview;
    private AccountModel accountModel;
    private Button btn_gain_money;
    private TextView tv_no_data;
    private MoneyLinearLayout ll_money;
    private MagicTextView tv_account_limit;
    /**
     * True until the balance view first calls changeState; it picks between the animated setValue
     * and a plain setText in setRequestAccountData.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("账户中心");
    }

    @Override
    protected void initializeView() {
        data_listview = ViewHolder.init(this, R.id.data_listview);
        btn_gain_money = ViewHolder.init(this, R.id.btn_gain_money);
        tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
        tv_no_data.setText("暂无提现记录");
        btn_gain_money.setOnClickListener(this);
        adapter = new AccountMoneyAdapter<FortuneAccountLogModel>(this, datalist);
        data_listview.setAdapter(adapter);
        ll_money = ViewHolder.init(this, R.id.ll_money);
        // The balance number view belongs to the money layout; registering this activity as its
        // callback lets it trigger the layout animation in changeState.
        tv_account_limit = ll_money.getTv_account_limit();
        tv_account_limit.setINumberChangeCallback(this);
        isAnim = true;
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so coming back from the recharge screen
        // reloads the balance and the log.
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostAccountListData(dataManager.readTempData("access_token"), 1);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gain_money:
                gotoActivity(AccountAddMoneyActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 查询账户信息 请求网络
     */
    private void requestPostAccountListData(String accessToken, int state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("state", "" + state);
        VolleyUtil.getIntance().httpPost(context, "https://www.api.example/money/context/fortuneAccountCenter.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // State 0 means the session needs a new login, and the server message goes to
                // againLogin; state 1 is success; any other state leaves the shown data as it was.
                if (response.getIntValue("state") == 0) {
                    dataManager.againLogin(response.getString("message"), AccountActivity.this);
                } else if (response.getIntValue("state") == 1) {
                    // Clearing first keeps repeated resumes from adding the same log entries
                    // twice.
                    datalist.clear();
                    datalist.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("fortuneAccountLogs"),
                            FortuneAccountLogModel.class));
                    accountModel = JSON.parseObject(response.getJSONObject("result").getString("fortuneAccount"),
                            AccountModel.class);
                    setRequestAccountData();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, true);
    }

    /**
     * 请求数据后 设置数据
     */
    private void setRequestAccountData() {
        if (datalist.size() == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // For an accountLimit of "120.5", the first load calls setValue(120.5) so the number can
        // animate; once isAnim is false, later loads just show the text "120.5".
        if (isAnim) {
            tv_account_limit.setValue(Double.parseDouble(accountModel.getAccountLimit()));
        } else {
            tv_account_limit.setText(accountModel.getAccountLimit());
        }
        //存入账户余额
        dataManager.saveTempData("remain_money", accountModel.getAccountLimit());

    }

    /**
     * 回调
     */
    @Override
    public void changeState(int state) {
        // Only the first callback starts the layout animation; clearing the flag makes later
        // callbacks and later loads skip it.
        if (isAnim) {
            isAnim = false;
            ll_money.startAnim(context);
        }
    }
}
