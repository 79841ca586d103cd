/*
 * Shows one student's task list, either pending (type 0) or completed (any other type), in a
 * pull-to-refresh list that loads ten items per GET request. onCreateView, onRefresh, upData and
 * the date picker restart from the first item, while onLoadMore appends from an offset equal to
 * the current list size. Before each call to getStutasks, the flags isRefresh and isLoadMore are
 * set. The response callback then reads them to choose whether the list is replaced or extended,
 * which pull gesture to finish, and which of the loading, failure, no-network, empty and list
 * layers to show. A picked date is kept in dateStr and sent with every later request until the
 * date bar is tapped to clear it.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.ManageDetailsClassDetailsActivity;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.adapter.TaskAdapter;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.callback.NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.AVLoadingIndicatorView;
import com.zalrino.sunnytask.myview.PullToRefreshLayout;
import com.zalrino.sunnytask.myview.PullableListView;
import com.zalrino.sunnytask.utils.KingSoftParasJson;
import com.zalrino.sunnytask.utils.NetUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.XUtilsNetwork;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class TaskTypeFragment extends BaseFragment implements
        PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private TaskAdapter adapter;
    /**
     * Replaced in initView by the user ID read from shared preferences, before the first request
     * is built.
     */
    private String StudentID = "753204225";
    @BindView(R.id.news_listView)
    PullableListView listView;
    @BindView(R.id.load_no_tis)
    PercentRelativeLayout ll_net;
    @BindView(R.id.ll_loading)
    LinearLayout ll_loading;
    @BindView(R.id.ll_fail)
    LinearLayout ll_fail;
    @BindView(R.id.ll_isnull)
    LinearLayout ll_isnull;
    @BindView(R.id.task_refreshview)
    PullToRefreshLayout refreshLayout;
    /**
     * An item offset sent as the skip parameter, not a page index: 0 for a fresh load and
     * list.size() for load-more.
     */
    private int page = 0;
    /**
     * Backing list handed to the adapter; emptied and refilled on fresh loads and extended on
     * load-more.
     */
    private ArrayList<TaskStuBean> list = new ArrayList<TaskStuBean>();
    /**
     * Time of the last accepted item tap; onItemClick drops any tap that comes within 1500 ms of
     * it.
     */
    long exitTime = 0;

    /**
     * True for loads started by a pull gesture, by onCreateView or by upData; it keeps getStutasks
     * from showing the full-screen loader, and it is cleared when a response arrives.
     */
    private boolean isRefresh = false;
    /**
     * Read only while isRefresh is true, where it selects appending and loadmoreFinish over
     * replacing and refreshFinish.
     */
    private boolean isLoadMore = false;
    @BindView(R.id.imgBG)
    ImageView imgBG;
    @BindView(R.id.imgTime)
    ImageView imgTime;
    @BindView(R.id.TimeLayout)
    PercentLinearLayout TimeLayout;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.btn_reload)
    Button reload;
    @BindView(R.id.fenlei_pull_icon)
    ImageView fenleiPullIcon;
    @BindView(R.id.fenlei_refresh_progress)
    AVLoadingIndicatorView fenleiRefreshProgress;
    @BindView(R.id.fenlei_state_iv)
    ImageView fenleiStateIv;
    @BindView(R.id.fenlei_head_view)
    RelativeLayout fenleiHeadView;
    @BindView(R.id.fenlei_load_progress)
    AVLoadingIndicatorView fenleiLoadProgress;
    @BindView(R.id.fenlei_pullup_icon)
    ImageView fenleiPullupIcon;
    @BindView(R.id.fenlei_loadstate_iv)
    ImageView fenleiLoadstateIv;
    @BindView(R.id.fenlei_loadmore_view)
    RelativeLayout fenleiLoadmoreView;
    @BindView(R.id.ll_wait)
    LinearLayout llWait;
    @BindView(R.id.ll_finish)
    LinearLayout ll_finish;
    @BindView(R.id.re_get_data)
    ImageView reGetData;
    @BindView(R.id.tv_fail_null)
    TextView tvFail;
    @BindView(R.id.toastImg)
    ImageView toastImg;
    Unbinder unbinder;
    private int type;//区分是那里来的，待提交=0，已完成=1
    /**
     * Date filter as year-month-day with a two-digit month and day; when it is null or empty, no
     * date parameter is sent.
     */
    private String dateStr;
    private String month; // 月
    private String day;   // 日

    public TaskTypeFragment() {
    }

    /**
     * The type is kept in the arguments too, so a fragment the system re-creates through the
     * no-argument constructor shows the same list.
     */
    @SuppressLint("ValidFragment")
    public TaskTypeFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_new, null);
        // The type is read back from the arguments before initView builds the adapter with it, so
        // a re-created fragment gets its type back.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Views must be bound before initView and getStutasks touch them.
        unbinder = ButterKnife.bind(this, view);
        initView();
        // The first load counts as a refresh, so getStutasks skips the full-screen loader and the
        // reply ends with refreshFinish.
        isLoadMore = false;
        isRefresh = true;
        page = 0;
        getStutasks();
        return view;
    }


    private void initView() {
        // Preferences are set up before getUserID is read two lines below.
        SharedPreferencesUtil.initPreferences(getActivity());
        adapter = new TaskAdapter(getActivity(), type);
        StudentID = SharedPreferencesUtil.getUserID();
        refreshLayout.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, getView returns null, which onFailure checks before touching views for a
        // late reply.
        unbinder.unbind();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // With no network, every other layer and the list are hidden, the no-network layer is
        // shown, and the pull is finished at once with code 1 instead of waiting for a reply.
        if (!NetUtils.netState(getActivity())) {
            ll_loading.setVisibility(View.GONE);
            ll_fail.setVisibility(View.GONE);
            ll_isnull.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_net.setVisibility(View.VISIBLE);
            refreshLayout.refreshFinish(1);
        } else {
            // Restarts at offset 0 so the reply replaces the list.
            isLoadMore = false;
            isRefresh = true;
            page = 0;
            getStutasks();

        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        if (!NetUtils.netState(getActivity())) {
            ll_loading.setVisibility(View.GONE);
            ll_fail.setVisibility(View.GONE);
            ll_isnull.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            ll_net.setVisibility(View.VISIBLE);
            refreshLayout.refreshFinish(1);
        } else {
            isLoadMore = true;
            isRefresh = true;
            // The offset is the number of items already held, so after one page of 10 the request
            // sends skip=10 and gets the next items.
            page = list.size();
            getStutasks();
        }



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounce: for example, a tap accepted at 0 ms makes a tap at 1000 ms return here, while
        // a tap at 1600 ms goes through.
        if (System.currentTimeMillis() - exitTime > 1500) {

        } else {
            return;
        }
        exitTime = System.currentTimeMillis();

        TaskStuBean bean = (TaskStuBean) parent.getAdapter()
                .getItem(position);
        if (null != bean) {
            String taskID = bean.getID();
            Intent intent = new Intent();
            // Pending tasks open TaskInfoActivity; any other type records an analytics event and
            // opens ManageDetailsClassDetailsActivity, and both receive the task ID as the taskID
            // extra.
            if (type == 0) {
                intent.setClass(getActivity(), TaskInfoActivity.class);
            } else {
                MobclickAgent.onEvent(getActivity(), "zalrino_doHomeWorke");
                intent.setClass(getActivity(), ManageDetailsClassDetailsActivity.class);
            }
            intent.putExtra("taskID", taskID);
            getActivity().startActivity(intent);
            CheckActivityIn();
        }
    }

    @OnClick({R.id.btn_reload, R.id.re_get_data, R.id.imgTime, R.id.TimeLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
            case R.id.re_get_data:
                haveNet();
                break;
            case R.id.TimeLayout://取消
                // Emptying dateStr makes getStutasks leave out the date parameter, and the reload
                // starts again at offset 0.
                dateStr = "";
                TimeLayout.setVisibility(View.GONE);
                page = 0;
                getStutasks();
                break;
            case R.id.imgTime:
                // The picker opens on today's date.
                Calendar calender = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 8 becomes "09" and 9
                        // becomes "10"; days below 10 get a leading zero, so 7 becomes "07".
                        if (monthOfYear < 9) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = String.valueOf(monthOfYear + 1);
                        }
                        if (dayOfMonth <= 9) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        dateStr = year + "-" + month + "-" + day;
                        // Splitting the string again gives the month and day at indexes 1 and 2,
                        // which the date bar shows as month/day.
                        String[] dataTime = dateStr.split("-");
                        tvTime.setText(dataTime[1] + "/" + dataTime[2]);
                        TimeLayout.setVisibility(View.VISIBLE);
                        page = 0;
                        getStutasks();
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
        }
    }

    /**
     * Retry path for both reload buttons: it resets the offset, then shows either the no-network
     * layer or the full-screen loader before requesting.
     */
    private void haveNet() {
        page = 0;
        if (!NetUtils.netState(getActivity())) {
            ll_loading.setVisibility(View.GONE);
            ll_fail.setVisibility(View.GONE);
            ll_isnull.setVisibility(View.GONE);
            ll_fail.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);
            ll_isnull.setVisibility(View.GONE);
            ll_net.setVisibility(View.GONE);
            ll_fail.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_loading.setVisibility(View.VISIBLE);
            getStutasks();
        }
    }


    /**
     * Builds the request from the current fields, so callers set page, isRefresh and isLoadMore
     * first; the reply is handled in the callback below.
     */
    private void getStutasks() {
        // Offline: shows the no-network layer and a toast, and returns before any request is made.
        if (!NetUtils.netState(getActivity())) {
            ll_net.setVisibility(View.VISIBLE);
            Toast_Util.ToastMsg(getActivity(), "网络未连接，请检查网络状态", Toast.LENGTH_SHORT);
            return;
        } else {
            // Only loads not started by a gesture swap the screen for the full-screen loader.
            if (!isRefresh) {
                ll_fail.setVisibility(View.GONE);
                ll_isnull.setVisibility(View.GONE);
                ll_net.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
            }
        }
        // A TreeMap keeps the parameters sorted by key.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("StudentID", StudentID);
        if (type == 0) {
            map.put("StuTaskState", "2");    //未完成作业
        } else {
            map.put("StuTaskState", "4");    //已完成作业
        }
        // Asks for at most 10 items after skipping the first page items.
        map.put("skip", page + "");
        map.put("limit", "10");
        if (!StringUtils.isEmpty(dateStr)) {
            map.put("date", dateStr);
        }

        XUtilsNetwork.doGetRequest(Config.GetNEWStuTasks, map,
                new NetworkCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject obj = new JSONObject(t);
                            // If Success is true but Data is empty, the layers stay as they were
                            // and only isRefresh is cleared below.
                            if (obj.getBoolean("Success")) {
                                if (!StringUtils.isEmpty(obj.optString("Data"))) {
                                    JSONObject objs = new JSONObject(obj.optString("Data"));
                                    if (null != objs) {
                                        // StuTaskList is parsed into beans; a null or empty result
                                        // takes the empty branch.
                                        ArrayList<TaskStuBean> tempList = KingSoftParasJson.getListByJson(objs.optString("StuTaskList"), TaskStuBean.class);
                                        if (tempList == null || tempList.size() == 0) {
                                            // 单独处理下拉刷新.
                                            if (isRefresh) {
                                                // 上拉加载更多.
                                                if (isLoadMore) {
                                                    // On load-more, an empty page keeps the current list
                                                    // visible and ends the load-more gesture with code
                                                    // 2.
                                                    ll_fail.setVisibility(View.GONE);
                                                    ll_isnull.setVisibility(View.GONE);
                                                    ll_net.setVisibility(View.GONE);
                                                    ll_loading.setVisibility(View.GONE);
                                                    refreshLayout.setVisibility(View.VISIBLE);
                                                    refreshLayout.loadmoreFinish(2);
                                                } else {
                                                    // An empty result on a fresh load hides the list and
                                                    // shows the empty layer, with a message and image
                                                    // chosen by type.
                                                    refreshLayout.refreshFinish(0);
                                                    ll_fail.setVisibility(View.GONE);
                                                    ll_net.setVisibility(View.GONE);
                                                    ll_loading.setVisibility(View.GONE);
                                                    refreshLayout.setVisibility(View.GONE);
                                                    ll_finish.setVisibility(View.GONE);
                                                    ll_isnull.setVisibility(View.VISIBLE);
                                                    if (type == 0) {// 待提交  没有作业.
                                                        tvFail.setText("作业全部完成，太棒啦~");
                                                        toastImg.setBackgroundResource(R.drawable.default_graph1);
                                                    } else {// 已完成 没有作业.
                                                        tvFail.setText("当前暂无已完成作业");
                                                        toastImg.setBackgroundResource(R.drawable.default_graph2);
                                                    }
                                                }
                                            } else {
                                                // Not a gesture (a date pick, the clear tap or a
                                                // reload): the same empty layer is shown, and for
                                                // completed lists ll_finish is shown as well.
                                                if (type == 0) {// 待提交  没有作业.
                                                    ll_fail.setVisibility(View.GONE);
                                                    ll_net.setVisibility(View.GONE);
                                                    ll_loading.setVisibility(View.GONE);
                                                    refreshLayout.setVisibility(View.GONE);
                                                    ll_finish.setVisibility(View.GONE);
                                                    ll_isnull.setVisibility(View.VISIBLE);
                                                    tvFail.setText("作业全部完成，太棒啦~");// 待完成的当没有作业的时候（这时候可能有日期筛选条件）
                                                    toastImg.setBackgroundResource(R.drawable.default_graph1);
                                                } else {
                                                    ll_fail.setVisibility(View.GONE);
                                                    ll_net.setVisibility(View.GONE);
                                                    ll_loading.setVisibility(View.GONE);
                                                    refreshLayout.setVisibility(View.GONE);
                                                    ll_isnull.setVisibility(View.VISIBLE);
                                                    ll_finish.setVisibility(View.VISIBLE);
                                                    tvFail.setText("当前暂无已完成作业");// 已完成的当没有作业的时候（这时候可能有日期筛选条件）
                                                    toastImg.setBackgroundResource(R.drawable.default_graph2);

                                                }

                                            }
                                        } else {
                                            // Any non-empty page hides every status layer and
                                            // shows the list.
                                            ll_fail.setVisibility(View.GONE);
                                            ll_isnull.setVisibility(View.GONE);
                                            ll_net.setVisibility(View.GONE);
                                            ll_loading.setVisibility(View.GONE);
                                            ll_finish.setVisibility(View.GONE);
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            if (isRefresh) {
                                                if (isLoadMore) {
                                                    // Load-more appends, and the same list object is
                                                    // handed to the adapter again.
                                                    list.addAll(tempList);
                                                    adapter.setData(list);
                                                    refreshLayout.loadmoreFinish(0);
                                                } else {
                                                    list.clear();
                                                    list.addAll(tempList);
                                                    adapter.setData(list);
                                                    refreshLayout.refreshFinish(0);
                                                }
                                            } else {
                                                // Non-gesture loads replace the list and have no
                                                // gesture to finish.
                                                list.clear();
                                                list.addAll(tempList);
                                                adapter.setData(list);
                                            }


                                        }

                                    }
                                }
                            } else {
                                // Success false shows the server's Message text, then ends the
                                // load as a failed request does.
                                Toast_Util.ToastMsg(getActivity(), obj.getString("Message"), Toast.LENGTH_SHORT);
                                onFailure(obj.getString("Message"));
                            }

                        } catch (Exception e) {
                            // A parse error is only printed; isRefresh is still cleared below and
                            // the layers stay as they were.
                            e.printStackTrace();
                        }
                        // Cleared after every response, so the next load that is not a gesture
                        // shows the full-screen loader again.
                        isRefresh = false;
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.e("HH", "err==>" + error);
                        // A response that comes after the views were unbound changes nothing.
                        if (getView() == null) {
                            return;
                        }
                        // Only gesture loads have a pull header or footer to finish.
                        if (isRefresh) {
                            if (isLoadMore) {
                                refreshLayout.loadmoreFinish(0);
                            } else {
                                refreshLayout.refreshFinish(0);
                            }
                        }
                        isRefresh = false;
                        ll_net.setVisibility(View.GONE);
                        ll_loading.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        ll_isnull.setVisibility(View.GONE);
                        ll_finish.setVisibility(View.GONE);
                        // Leaves only the failure layer, whose reload buttons lead to haveNet.
                        ll_fail.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Public reload from offset 0 that runs as a refresh, so the current list stays on screen
     * until the reply replaces it.
     */
    public void upData() {
        isLoadMore = false;
        isRefresh = true;
        page = 0;
        getStutasks();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
