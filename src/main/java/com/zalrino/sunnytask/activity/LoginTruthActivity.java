/*
 * Real-name login screen where the user picks province, city, district and school in turn from
 * drop-down lists, then continues with the chosen school's id. getSchoolInfo downloads the whole
 * region-and-school tree; the HTTP callback hands the result through the handler to handleMessage,
 * which parses it into GPSLoginInfo. Each row click in onClick opens a popup list, and onPick
 * narrows the next level's list while clearing every level below it. The four text watchers turn
 * the next button blue only when all four fields hold text, but onClick forwards only once a
 * school id has been picked. Pressing back twice within two seconds clears the session and exits
 * the app.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.GPSLoginInfo;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class LoginTruthActivity extends BaseActivity implements View.OnClickListener,
        MyHandlerCallBack {
    private static final String TAG = "LoginTruthActivity";

    /**
     * Popups for the four levels; each is replaced by a new one whenever its row is tapped, and
     * dismissPopWindow closes them.
     */
    private PopupWindow pop, pop_City, pop_Distract, pop_School;

    private ListView listView = null;
    private ListView listView_City = null;
    private ListView listView_D = null;
    private ListView listView_School = null;

    private MyProgressDialog dialog;

    private MyHandler handler = new MyHandler(this);

    private Button nextBtn;
    private Button login_l1;
    private RelativeLayout mLogin_p1;
    private RelativeLayout mLogin_City;
    private RelativeLayout mLogin_Distract;
    private RelativeLayout mLogin_School;

    private EditText mProvince;
    private EditText mCity;
    private EditText mDistract;
    private EditText mSchool;

    private LayoutInflater inflater;

    /**
     * Parsed region tree, null until handleMessage gets a successful reply; onClick treats null as
     * "not loaded" and fetches again instead of opening a list.
     */
    private GPSLoginInfo GPSLogin_list;
    private GPSLoginInfo temporary_list;
    private String GPSProvince, GPScity, GPSdistract, GPSschool;

    /**
     * Lists backing the four adapters: dataProvince is the tree's province list, and each lower
     * list is taken from the item picked one level up in onPick, or set to null when a higher
     * level changes.
     */
    private ArrayList<GPSLoginInfo.ProvincesInfo> dataProvince;
    private ArrayList<GPSLoginInfo.CityInfo> datas_city;
    private ArrayList<GPSLoginInfo.DistrictInfo> datas_District;
    private ArrayList<GPSLoginInfo.SchoolInfo> datas_School;
    private ArrayList<GPSLoginInfo.SchoolInfo> temporary_school_list;

    private ProvinceAdapter mProvinceAdapter;
    private DistractAdapter mDistractAdapter;
    private CityAdapter mCityAdapter;
    private SchoolAdapter mSchoolAdapter;
    private TextView mTitle;

    /**
     * Id of the picked school; null until a school is chosen and reset whenever province, city or
     * district changes, so the next button only proceeds after a full, current choice.
     */
    private String schoolID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_login_truename);
        ((TextView) findViewById(R.id.title_tv)).setText("真实姓名登录");
        ((LinearLayout) findViewById(R.id.back_iv)).setVisibility(View.GONE);

        // The title is set again here from the string resource, so this text replaces the literal
        // set two lines above.
        mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText(getResources().getString(R.string.loging_truth_title));

        mLogin_p1 = (RelativeLayout) findViewById(R.id.login_p1);
        mLogin_City = (RelativeLayout) findViewById(R.id.login_city);
        mLogin_Distract = (RelativeLayout) findViewById(R.id.login_distract);
        mLogin_School = (RelativeLayout) findViewById(R.id.login_school);

        mProvince = (EditText) findViewById(R.id.tv_text_province);
        // Each field's watcher records that field's text so any watcher can check all four fields
        // at once.
        mProvince.addTextChangedListener(pTextWatcher);
        mCity = (EditText) findViewById(R.id.tv_text_city);
        mCity.addTextChangedListener(cTextWatcher);
        mDistract = (EditText) findViewById(R.id.tv_text_distract);
        mDistract.addTextChangedListener(dTextWatcher);
        mSchool = (EditText) findViewById(R.id.tv_text_school);
        mSchool.addTextChangedListener(sTextWatcher);

        nextBtn = (Button) findViewById(R.id.btn_l_t);
        login_l1 = (Button) findViewById(R.id.login_l1);

        mProvince.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mDistract.setOnClickListener(this);
        mSchool.setOnClickListener(this);

        nextBtn.setOnClickListener(this);
        mLogin_p1.setOnClickListener(this);
        mLogin_City.setOnClickListener(this);
        mLogin_Distract.setOnClickListener(this);
        mLogin_School.setOnClickListener(this);
        login_l1.setOnClickListener(this);

        // Shared by the adapters' getView methods to inflate list rows.
        inflater = LayoutInflater.from(this);

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // The "outlog" extra is read only when the intent carries extras; otherwise tagString
        // keeps its empty default.
        if (getIntent().getExtras() != null) {
            tagString = getIntent().getStringExtra("outlog");
        }
        getSchoolInfo();
    }

    /** 从服务器取省、市、区、学校树，结果经 handler 交给 handleMessage */
    private void getSchoolInfo() {
        // Loading shows a dialog only if none exists, so a repeat fetch while one is running does
        // not stack dialogs.
        Loading("加载中...");
        MyHttpUtils.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET, Config.GetSchoolInfo,
                new RequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // What 1 carries the raw response body; failure sends -1 with no payload,
                        // which handleMessage reports with its default error text.
                        handler.obtainMessage(1, responseInfo.result).sendToTarget();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(-1);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // The two buttons are handled first and return, so they work even before the region tree
        // has loaded.
        switch (v.getId()) {
            case R.id.login_l1:
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Marks the login screen as opened from here.
                intent.putExtra("outlog", "outlog");
                startActivity(intent);
                finish();
                CheckActivityOut();
                return;
            case R.id.btn_l_t:
                // The next button is inert until a school is picked; its blue or gray background
                // alone does not decide this.
                if (schoolID != null) {
                    Intent next = new Intent(this, LoginTruthActivityDetails.class);
                    next.putExtra("s", GPSschool);
                    next.putExtra("id", schoolID);
                    startActivity(next);
                    CheckActivityIn();
                }
                return;
        }
        // Any row or field tap before the tree has loaded, or after a failed load, starts a new
        // download instead of showing an empty list.
        if (GPSLogin_list == null) {
            getSchoolInfo();
            return;
        }
        switch (v.getId()) {
            case R.id.login_p1:
            case R.id.tv_text_province:
                // Provinces come straight from the tree; the lower levels use the lists onPick
                // stored, so opening city before a province is picked shows an empty popup because
                // datas_city is still null.
                dataProvince = GPSLogin_list.getProvinces();
                pop = showPop(listView = new ListView(this), mProvinceAdapter = new ProvinceAdapter(), mLogin_p1);
                break;
            case R.id.login_city:
            case R.id.tv_text_city:
                pop_City = showPop(listView_City = new ListView(this), mCityAdapter = new CityAdapter(), mLogin_City);
                break;
            case R.id.login_distract:
            case R.id.tv_text_distract:
                pop_Distract = showPop(listView_D = new ListView(this), mDistractAdapter = new DistractAdapter(), mLogin_Distract);
                break;
            case R.id.login_school:
            case R.id.tv_text_school:
                pop_School = showPop(listView_School = new ListView(this), mSchoolAdapter = new SchoolAdapter(), mLogin_School);
                break;
        }
    }

    /**
     * Builds a full-width popup around the list, routes row clicks to onPick and shows it directly
     * below the tapped row; the adapter reads the activity's current list fields, so it reflects
     * the latest picks.
     */
    private PopupWindow showPop(ListView list, BaseAdapter adapter, View anchor) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(onPick);
        // The true flag makes the popup focusable, so it takes input while shown.
        PopupWindow popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    /** 选中一项：填入该栏，下一栏只列其下属项，其后各栏清空 */
    private final AdapterView.OnItemClickListener onPick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's type, not the list it came from, decides which level was picked.
            Object item = parent.getItemAtPosition(position);
            dismissPopWindow();
            // A school is the last level, so nothing below needs clearing and the method returns
            // before the reset at the end.
            if (item instanceof GPSLoginInfo.SchoolInfo) {
                GPSschool = ((GPSLoginInfo.SchoolInfo) item).getSchoolName();
                schoolID = ((GPSLoginInfo.SchoolInfo) item).getSchoolID();
                mSchool.setText(GPSschool);
                return;
            }
            if (item instanceof GPSLoginInfo.ProvincesInfo) {
                GPSProvince = ((GPSLoginInfo.ProvincesInfo) item).getProvinceName();
                mProvince.setText(GPSProvince);
                datas_city = ((GPSLoginInfo.ProvincesInfo) item).getCitys();
                // A new province invalidates the old city's districts; the district text and
                // school list are cleared by the else branch below, because a province is not a
                // DistrictInfo.
                datas_District = null;
                mCity.setText("");
            }
            // Picking a city also falls into the else branch below, so its old district text and
            // school list are cleared; for example picking a city after a district was chosen
            // empties the district and school fields.
            if (item instanceof GPSLoginInfo.CityInfo) {
                GPScity = ((GPSLoginInfo.CityInfo) item).getCityName();
                mCity.setText(GPScity);
                datas_District = ((GPSLoginInfo.CityInfo) item).getDistricts();
            }
            // Only a district pick keeps the district field; every other non-school pick clears
            // it.
            if (item instanceof GPSLoginInfo.DistrictInfo) {
                GPSdistract = ((GPSLoginInfo.DistrictInfo) item).getDistrictName();
                mDistract.setText(GPSdistract);
                datas_School = ((GPSLoginInfo.DistrictInfo) item).getSchools();
            } else {
                mDistract.setText("");
                datas_School = null;
            }
            // Any pick above school level empties the school field and drops the id, so the next
            // button stops working until a school is picked again.
            mSchool.setText("");
            schoolID = null;
        }
    };

    @Override
    public void handleMessage(Message msg) {
        disMissDialog();
        String error = "网络连接失败";
        // Reply shape: a JSON object with a boolean Success, the tree as a JSON string in Data,
        // and an error text in Message.
        if (msg.what == 1) {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                // On success the tree is stored and no popup is opened; the user taps a row again
                // to see the lists.
                if (json.getBoolean("Success")) {
                    GPSLogin_list = new Gson().fromJson(json.getString("Data"), GPSLoginInfo.class);
                    return;
                }
                // A Success of false shows the server's Message; a parse failure falls through
                // with the default network-failure text.
                error = json.getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
    }

    private void Loading(String str) {
        // The dialog is non-cancelable, so it stays until handleMessage dismisses it.
        if (dialog == null) {
            dialog = new MyProgressDialog(this, str);
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    private void disMissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Cleared after dismissing so the next Loading call creates a fresh dialog.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true for null, the empty string, or text made only of newline, tab, space and
     * carriage return; for example " \t" gives true and " a" gives false.
     */
    public static boolean isEmpty(String target) {
        boolean isEmpty = true;

        if (target == null || "".equals(target)) {
            return true;
        }

        // Stops at the first character outside those four whitespace characters.
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            if (c != '\n' && c != '\t' && c != ' ' && c != '\r') {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Closes only the first showing popup in the order province, city, district, school.
     */
    public void dismissPopWindow() {

        if (pop != null && pop.isShowing()) {
            pop.dismiss();

        } else if (pop_City != null && pop_City.isShowing()) {

            pop_City.dismiss();

        } else if (pop_Distract != null && pop_Distract.isShowing()) {

            pop_Distract.dismiss();

        } else if (pop_School != null && pop_School.isShowing()) {
            pop_School.dismiss();
        }

    }

    /**
     * Row count is 0 when dataProvince is null or empty, so the list shows nothing rather than
     * failing.
     */
    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataProvince != null && dataProvince.size() > 0 ? dataProvince.size()

                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataProvince.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_P holder;
            if (convertView == null) {
                holder = new ViewHolder_P();

                convertView = inflater.inflate(R.layout.s_login_item, null);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_P) convertView.getTag();

            }

            // The label is read from the tree's province list, the same list onClick assigned to
            // dataProvince.
            holder.tv_name.setText(GPSLogin_list.getProvinces().get(position).getProvinceName());
            return convertView;
        }

    }

    class ViewHolder_P {
        TextView tv_name;
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas_city != null && datas_city.size() > 0 ? datas_city.size()

                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_city.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_C holder_c;
            if (convertView == null) {
                holder_c = new ViewHolder_C();

                // Inflating with the parent but without attaching keeps the row's layout
                // parameters.
                convertView = inflater.inflate(R.layout.s_login_item, parent, false);
                holder_c.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_c);
            } else {
                holder_c = (ViewHolder_C) convertView.getTag();

            }

            holder_c.tv_name.setText(datas_city.get(position).getCityName());
            return convertView;
        }

    }

    class ViewHolder_C {
        TextView tv_name;
    }

    class DistractAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas_District != null && datas_District.size() > 0 ? datas_District.size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_District.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_D holder_d;
            if (convertView == null) {
                holder_d = new ViewHolder_D();

                convertView = inflater.inflate(R.layout.s_login_item, parent, false);
                holder_d.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_d);
            } else {
                holder_d = (ViewHolder_D) convertView.getTag();

            }

            holder_d.tv_name.setText(datas_District.get(position)
                    .getDistrictName());
            return convertView;
        }

    }

    class ViewHolder_D {
        TextView tv_name;
    }

    /**
     * Rows reuse the ViewHolder_D holder type, since both lists show a single name field.
     */
    class SchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas_School != null && datas_School.size() > 0 ? datas_School.size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_School.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_D holder_d;
            if (convertView == null) {
                holder_d = new ViewHolder_D();

                convertView = inflater.inflate(R.layout.s_login_item, parent, false);
                holder_d.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_d);
            } else {
                holder_d = (ViewHolder_D) convertView.getTag();

            }

            holder_d.tv_name.setText(datas_School.get(position)
                    .getSchoolName());
            return convertView;
        }

    }

    class ViewHolder_School {
        TextView tv_name;
    }

    /**
     * Time of the last back press that showed the exit prompt; starts at 0, so the first press
     * always prompts.
     */
    private long exitTime;

    /**
     * On any text change of the province field, the button turns blue only if all four recorded
     * texts are non-null and non-empty, otherwise gray; the other three watchers apply the same
     * test.
     */
    TextWatcher pTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Picks made in onPick set text programmatically, which also triggers this, so
            // clearing lower fields there turns the button gray again.
            pString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable cs) {
            if (pString != null && cString != null && dString != null && sString != null
                    && pString.length() > 0 && cString.length() > 0
                    && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    TextWatcher cTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable cs) {
            if (pString != null && cString != null && dString != null && sString != null
                    && pString.length() > 0 && cString.length() > 0
                    && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    TextWatcher dTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable cs) {
            if (pString != null && cString != null && dString != null && sString != null
                    && pString.length() > 0 && cString.length() > 0
                    && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    TextWatcher sTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            sString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable cs) {
            if (pString != null && cString != null && dString != null && sString != null
                    && pString.length() > 0 && cString.length() > 0
                    && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    /**
     * Latest text of each field, null until that field first changes.
     */
    private CharSequence pString, cString, dString, sString;
    String tagString = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) { // 确定按键退出
            // Example: a press at 10,000 ms sets exitTime; a second press at 11,500 ms is 1,500 ms
            // later and exits, while one at 12,500 ms is 2,500 ms later and only prompts again.
            if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The second press within two seconds ends the session, logs out and exits the
                // app.
                Session ss = Session.getSession();
                ss.cleanUpSession();
                StringUtils.loginout("S_LoginActivity", false, null, "");
                StringUtils.exitApplication();
                finish();
                CheckActivityIn();
            }
            // The back key is always consumed here, so the default back handling never runs on
            // this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean isGPSoff = true;



}
