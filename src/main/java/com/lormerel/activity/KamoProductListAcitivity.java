/*
 * Shows a paged, pull-to-refresh list of KamoInfo goods fetched from a service, filtered by
 * origin, destination and goods type chosen in dialogs. initView wires the XListView and requests
 * page 1 at once. The dialogs report back through changeSelectListner, which stores the filter
 * fields and calls onRefresh; pull-down resets PAGE_INDEX to 1 and pull-up increments it, and both
 * go through requestCarData. Each reply is checked against mRefreshSeq so one from an older
 * refresh batch changes no list state. loadingResult then settles the loading, error and empty
 * views and sets CANLOADDATA again. Tapping an item opens KamoProductDetailAcitivity with that
 * item.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.KamoInfo;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;
import com.lormerel.commonadapter.CommonAdapter;
import com.lormerel.commonadapter.ViewHolder;
import com.lormerel.listner.KamoDlgSelectListner;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.KamoDlg;
import com.lormerel.view.KamoPtypeDlg;
import com.lormerel.view.pulltorefresh.PLA_AdapterView;
import com.lormerel.view.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 卡货产品列表
 * 
 */
public class KamoProductListAcitivity extends BasicActivity implements View.OnClickListener, XListView.IXListViewListener, PLA_AdapterView.OnItemClickListener, KamoDlgSelectListner {
    private final String TAG = "KamoProductListAcitivity";
    RelativeLayout titleView;
    ImageButton view_back;
    TextView main_title_name;
    XListView product_gridview;
    CommonAdapter<KamoInfo> adapter;
    /**
     * The adapter wraps this list directly, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<KamoInfo> orderInfos = new ArrayList<KamoInfo>();
    LinearLayout mEmpty;
    FrameLayout list_pre;
    LinearLayout mLoadingView;
    LinearLayout mLoadErrorView;
    /**
     * Set by the success handler to 1 after a first page, 2 when more pages remain, or 3 at the
     * last page; loadingResult also accepts -1 and 4.
     */
    int mLoadState = 0;
    /**
     * onRefresh and onLoadMore only request while this is true; otherwise they just stop the
     * list's spinners.
     */
    boolean CANLOADDATA = false;
    TextView car_list_null;
    //选择列表
    RelativeLayout fahuo_rel;
    RelativeLayout shouhuo_rel;
    RelativeLayout type_rel;
    TextView type_text;
    TextView shouhuo_text;
    TextView fahuo_text;
    //分页请求的时候标志
    private String fromProvince = "";
    private String fromCity = "";
    private String fromCountry = "";
    private String targetProvince = "";
    private String targetCity = "";
    private String goodsType = "";

    /**
     * One-based page number of the request being sent or last accepted.
     */
    private int PAGE_INDEX = 1;//分页
    /**
     * Total page count from the reply's "pages", compared with the page number to decide whether
     * loading more is allowed.
     */
    private int PAGE_COUNT = 0;
    /**
     * Bumped on every page-1 request, so replies tagged with an older value are ignored.
     */
    private int mRefreshSeq = 0;//刷新批次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kamo_product_list);
        initView();
    }

    private void initView() {

        // title
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.index_type_7_1));
        view_back.setOnClickListener(this);

        product_gridview = (XListView) findViewById(R.id.product_gridview);
        adapter = new CommonAdapter<KamoInfo>(mContext, orderInfos,
                R.layout.adapter_kamo_productinfo_list) {
            @Override
            public void convert(ViewHolder helper, KamoInfo item) {
                helper.setText(R.id.tx_km_p_from, item.getFrom());
                helper.setText(R.id.tx_km_p_to, item.getTarget());
                helper.setText(R.id.tx_km_p_price, "" + item.getPrice());
                helper.setText(R.id.tx_need_number, "" + item.getRemaindNumbers());
                helper.setText(R.id.tx_need_count, "" + item.getNumbers());
            }
        };

        product_gridview.setAdapter(adapter);
        type_text = (TextView)findViewById(R.id.type_text);
        shouhuo_text = (TextView)findViewById(R.id.shouhuo_text);
        fahuo_text = (TextView)findViewById(R.id.fahuo_text);
        car_list_null = (TextView) findViewById(R.id.car_list_null);
        list_pre = (FrameLayout) findViewById(R.id.list_pre);
        mLoadingView = (LinearLayout) findViewById(R.id.loadinglayout);
        // The loading view stays visible until loadingResult runs for a reply.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadErrorView = (LinearLayout) findViewById(R.id.loading_error);
        mEmpty = (LinearLayout) findViewById(R.id.empytlayout);

        fahuo_rel = (RelativeLayout)findViewById(R.id.fahuo_rel);
        fahuo_rel.setOnClickListener(this);
        shouhuo_rel = (RelativeLayout)findViewById(R.id.shouhuo_rel);
        shouhuo_rel.setOnClickListener(this);
        type_rel = (RelativeLayout)findViewById(R.id.type_rel);
        type_rel.setOnClickListener(this);

        product_gridview.setXListViewListener(this);
        // Load-more stays off until a first page succeeds; loadingResult case 1 turns it on.
        product_gridview.setPullLoadEnable(false);
        product_gridview.setCacheColorHint(0);
        product_gridview.setOnItemClickListener(this);
        // Set before the first request so pull gestures are accepted from the start.
        CANLOADDATA = true;
        requestCarData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fahuo_rel:
                showFahuoDialog();
                break;
            case R.id.shouhuo_rel:
                showShouhuoDialog();
                break;
            case R.id.type_rel:
                showPtypeDialog();
                break;
            case R.id.action_left:
                finish();
                break;
            default:break;
        }
    }

    /**
     * 配件类型选择
     */
    private void showPtypeDialog(){
        // The label is reset when the dialog opens and is replaced in changeSelectListner case 2.
        type_text.setText("请选择");
        KamoPtypeDlg dlg = new KamoPtypeDlg(this,R.style.dlg_kamo, this);
        dlg.show();
    }

    /**
     * 发货选择
     */
    private void showFahuoDialog(){
        // Mode 0 here and 1 in showShouhuoDialog; changeSelectListner treats fromType 0 as origin
        // and 1 as destination.
        KamoDlg dlg = new KamoDlg(this,R.style.dlg_kamo, 0, this);
        dlg.show();
    }

    /**
     * 收获选择
     */
    private void showShouhuoDialog(){
        KamoDlg dlg = new KamoDlg(this,R.style.dlg_kamo, 1, this);
        dlg.show();
    }


    @Override
    public void onRefresh() {
        //下拉刷新
        if (CANLOADDATA) {
            // Resetting to 1 makes requestCarData start a new refresh batch and replace the list.
            PAGE_INDEX = 1;
            requestCarData();
        }else {
            product_gridview.stopRefresh();
            product_gridview.stopLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
        //加载更多
        if (CANLOADDATA){
            // Incremented before the request is sent; the error handler rolls it back when that
            // page fails.
            PAGE_INDEX += 1;
            requestCarData();
        }else {
            product_gridview.stopRefresh();
            product_gridview.stopLoadMore();
        }
    }
    
    private void requestCarData(){
    	// With no user data no request is sent, so the loading view stays up and CANLOADDATA is
    	// not set again.
    	ModelUser user = Data.getUserData();
        if(user != null){
            HashMap<String, String> params = new HashMap<String, String>();
            if (!CommonUtil.isEmpty(fromCity)) {
                params.put("fromCity", fromCity);
            }
            if (!CommonUtil.isEmpty(fromProvince)) {
                params.put("fromProvince", fromProvince);
            }
            if (!CommonUtil.isEmpty(fromCountry)){
                params.put("fromCountry",fromCountry);
            }
            if (!CommonUtil.isEmpty(targetProvince)) {
                params.put("targetProvince", targetProvince);
            }
            if (!CommonUtil.isEmpty(targetCity)) {
                params.put("targetCity", targetCity);
            }
            if (!CommonUtil.isEmpty(goodsType)) {
                params.put("goodsType", goodsType);
            }
            params.put("page", "" + PAGE_INDEX);
            // For example, if page 2 is in flight under sequence 3 and the user pulls down,
            // sequence becomes 4 and the late page-2 reply is dropped; load-more keeps the
            // sequence, so pages 2 and 3 of one batch are both accepted.
            if (PAGE_INDEX == 1) {
                mRefreshSeq++;
            }
            // The sequence and page are captured now because the fields can change before the
            // reply arrives.
            final int seq = mRefreshSeq;
            final int page = PAGE_INDEX;

            String phone = user.getMobile();
            params.put("phone",phone);
            String PATH = "http://api.freight-service.example/service/kamogoods";
            JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        	CommonUtil.log(1, TAG, response.toString());
                            // A stale reply returns before hideDialog and before any list change.
                            if (seq != mRefreshSeq) {
                                return;
                            }
                            try {
                            	int errcode = response.optInt("code");
                            	if(errcode == 0){
                                    JSONObject object = response.optJSONObject("object");
                                    // If "object" is missing, the exception is caught below, so
                                    // loadingResult is not called for that reply.
                                    Double ratio =  object.optDouble("ratio");
                                    PAGE_COUNT = object.optInt("pages");
                                    Object object2 =  object.opt("allGoods");
                                    ArrayList<KamoInfo> datas = KamoInfo.parseBannerDatas(object2,ratio);
                                    // Page 1 replaces the list: it is cleared here and refilled
                                    // below with the new items.
                                    if (page < 2) {
                                        orderInfos.clear();

                                        mLoadState = 1;
                                        if (datas.size() == 0) {
                                            car_list_null.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // 判断加载是否结束
                                        if (page >= PAGE_COUNT) {
                                            mLoadState = 3;
                                        } else {
                                            //有数据表示当前页面加载有效
                                            mLoadState = 2;
                                        }
                                    }
                                    // An empty later page leaves the list as it is;
                                    // canShowEmptyView then hides the "no data" label again if
                                    // items remain.
                                    if (datas.size() > 0) {
                                        orderInfos.addAll(datas);
                                        adapter.notifyDataSetChanged();
                                        car_list_null.setVisibility(View.GONE);
                                    }else{
                                        car_list_null.setVisibility(View.VISIBLE);
                                    }
                                    loadingResult(mLoadState);
                                }else{
                                    // A non-zero code only shows the server's "msg"; loadingResult
                                    // is not called, so the list's spinners are not stopped here.
                                    CommonUtil.showToast(mContext, response.optString("msg"));
                                }
							} catch (Exception e) {
								e.printStackTrace();
							}
                        	hideDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (seq == mRefreshSeq) {
                                // The rollback applies only while this page is still current: a
                                // failed page 3 moves PAGE_INDEX back to 2, so the next pull asks
                                // for page 3 again.
                                if (page > 1 && page == PAGE_INDEX) {
                                    PAGE_INDEX -= 1;
                                }
                                loadingResult(-1);
                            }
                            hideDialog();
                        }
                    },params);
            AppController.getInstance().addToRequestQueue(req,
                    TAG + "getPhoneVcodeRequest");
        }
    }

    /**
     * 列表加载状态
     */
    protected void loadingResult(int state) {
        // Applies the pull and footer state for a result code, then lets canShowEmptyView choose
        // between the list and the empty label from the adapter count.
        switch (state) {
            case -1:
                // 加载失败
                mLoadingView.setVisibility(View.GONE);
                product_gridview.setPullLoadEnable(false);
                product_gridview.stopRefresh();
                product_gridview.stopLoadMore();
                // 刚进入页面就加载失败的时候切换页面
                if (adapter.getCount() < 1) {
                    mLoadErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case 1: // 刷新
                product_gridview.stopRefresh();
                product_gridview.stopLoadMore();
                mLoadErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                product_gridview.setPullLoadEnable(true);
                break;
            case 2: // 获取更多
                product_gridview.setPullLoadEnable(true);
                product_gridview.stopLoadMore();
                break;
            case 3: // 没有更多
                product_gridview.stopLoadMore();
                product_gridview.setPullLoadEnable(false);
                break;
            case 4:
                product_gridview.stopLoadMore();
                product_gridview.stopRefresh();
                product_gridview.setPullLoadEnable(false);
                mLoadErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        if (-1 == state) {
            mLoadErrorView.setVisibility(View.GONE);
        }
        // The final visibility depends only on whether the adapter holds any item.
        canShowEmptyView();
        CANLOADDATA = true;
    }

    /**
     * With items the list is shown and every placeholder hidden; with none the list frame is
     * hidden and the "no data" label shown.
     */
    private void canShowEmptyView() {
        if (adapter.getCount() > 0) {
            mLoadErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            product_gridview.setVisibility(View.VISIBLE);
            list_pre.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            car_list_null.setVisibility(View.GONE);
        } else {
            list_pre.setVisibility(View.GONE);
            car_list_null.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                            long id) {
        // position is reduced by one before lookup, so position 1 maps to the first KamoInfo.
        KamoInfo orderInfo = adapter.getItem(position - 1);
        if (orderInfo != null) {
            Intent intent = new Intent(mContext, KamoProductDetailAcitivity.class);
            intent.putExtra("data", orderInfo);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void changeSelectListner(int fromType, String pName, String cName, String dName) {
        switch (fromType){
            case 0: // 发货
                fromProvince = pName;
                fromCity = cName;
                fromCountry = dName;
                // The most specific non-empty level is shown: province A with city B and an empty
                // district shows B, and all empty shows "全国".
                String selectStr = "全国";
                if (!CommonUtil.isEmpty(fromCountry)){
                    selectStr = fromCountry;
                }else if (!CommonUtil.isEmpty(fromCity)){
                    selectStr = fromCity;
                }else if (!CommonUtil.isEmpty(fromProvince)){
                    selectStr = fromProvince;
                }
                fahuo_text.setText(selectStr);
                break;
            case 1: // 收货
                // Destination has no district level, so dName is ignored here.
                targetProvince = pName;
                targetCity = cName;
                String selectTargetStr = "全国";
                if (!CommonUtil.isEmpty(targetCity)){
                    selectTargetStr = targetCity;
                }else if (!CommonUtil.isEmpty(targetProvince)){
                    selectTargetStr = targetProvince;
                }
                shouhuo_text.setText(selectTargetStr);
                break;
            case 2: // 类型
                // For goods type only pName is used; cName and dName are ignored.
                goodsType = pName;
                type_text.setText(pName);
                break;
            default:
                break;
        }
        // Every callback, whatever its fromType, reloads from page 1 with the current filters.
        onRefresh();
    }

}
