/*
 * Runs the real-name verification screen: the user enters a name and picks two photos, taken with
 * the camera or chosen from the gallery, one for each image slot. A tap on a slot records which
 * slot is being filled in imagetype, and onActivityResult then routes the picked image through
 * showResizeImage into imageHashMap. Submitting runs a chain: uploadFile(0) on a background
 * thread, then mHandler's success message triggers uploadFile(1), and that success triggers
 * commitToUpload, a Volley post of the name. When that post succeeds, a result screen opens, and
 * its result code 2 closes this screen with the same code. Users whose state is already 2 get a
 * read-only name and the server images.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ImageManager;
import com.lormerel.tools.UpLoadImgThread;
import com.lormerel.view.CustomImageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证界面
 * 
 */
public class VervifyActivity extends BasicActivity implements OnClickListener {

    /**
     * Camera request code. onActivityResult compares the request code with this value and with
     * Crop.REQUEST_PICK to decide where the image URI comes from.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    RelativeLayout titleView;
    TextView main_title_name;
    ImageButton view_back;
    Button btn_hint, btn_vervify_commit;
    private final static String TAG = "VervifyActivity";
    /**
     * Copied from the user's is_verify in initView. A value of 0 wires up the image slots and the
     * submit button, and 2 shows the read-only verified state. Any other value leaves the layout's
     * default views with no slot or submit listeners attached.
     */
    private int verifyState = 0; // 认证状态
    EditText edit_true_name;
    ImageView img_select_jsz, img_select_xsz;
    LinearLayout takePhoneLi;
    View un_ver_line;
    private TextView takePhone;
    private TextView selectPhoneSD;
    private TextView cancel;

    /**
     * Set when the camera is launched. onActivityResult rebuilds the same URI from it, so it must
     * stay unchanged until the camera result arrives.
     */
    String photoName = "";
    /**
     * Set by selectImageByType before the picker panel opens. A value of 1 routes the next image
     * to img_select_jsz under KEYSFZ, and 2 routes it to img_select_xsz under KEYXSZ.
     */
    private int imagetype = 1; // 从图片获取之后判断哪一个类型
    /**
     * Holds local file paths under KEYSFZ and KEYXSZ. Picking again for a slot overwrites its
     * path, and commitVervify requires both keys before uploading.
     */
    HashMap<String, String> imageHashMap = new HashMap<String, String>(); // 图片地址保存集合

    private final String KEYSFZ = "sfz";
    private final String KEYXSZ = "xsz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfity);
        initView();
    }

    private void initView() {
        titleView = (RelativeLayout) this.findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView
                .findViewById(R.id.main_title_name);
        main_title_name.setText(this.getString(R.string.e_title_vervify));
        view_back.setOnClickListener(this);
        un_ver_line = this.findViewById(R.id.un_ver_line);
        takePhoneLi = (LinearLayout) findViewById(R.id.take_phone_li);
        btn_vervify_commit = (Button) findViewById(R.id.btn_vervify_commit);
        img_select_jsz = (ImageView) findViewById(R.id.img_select_jsz);
        img_select_xsz = (ImageView) findViewById(R.id.img_select_xsz);
        // Gives both slots a starting size from the screen width; the layout listener below
        // adjusts it once the views are measured.
        initImageViewHW(img_select_jsz, img_select_xsz);
        takePhone = (TextView) findViewById(R.id.take_phone);
        selectPhoneSD = (TextView) findViewById(R.id.select_from_sd);
        cancel = (TextView) findViewById(R.id.cancel);

        TextView click_to_show = (TextView) this
                .findViewById(R.id.click_to_show);
        click_to_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        click_to_show.getPaint().setAntiAlias(true);// 抗锯齿
        click_to_show.setOnClickListener(this);
        TextView vervify_hint = (TextView) findViewById(R.id.vervify_hint);
        LinearLayout vervify_hint_pre = (LinearLayout) findViewById(R.id.vervify_hint_pre);
        btn_hint = (Button) findViewById(R.id.btn_hint);
        edit_true_name = (EditText) findViewById(R.id.edit_true_name);

        View vervify_hint_splite = findViewById(R.id.vervify_hint_splite);

        // With no user data, neither the slots nor the submit button get listeners, so only the
        // picker panel buttons and back stay active.
        ModelUser user = Data.getUserData();
        if (user != null) {

            verifyState = user.getIs_verify(); // 用户认证状态
            String uName = user.getName();
            edit_true_name.setText(uName);
            switch (verifyState) {
            case 0:// 未认证

                img_select_jsz.setOnClickListener(this);
                img_select_xsz.setOnClickListener(this);
                btn_vervify_commit.setOnClickListener(this);

                try {
                    // The user data is fetched again here; any exception is only logged, and the
                    // hint keeps its layout default. A score of 0 or less hides the hint.
                    int v_score = Data.getUserData().getVerify_score();
                    if (v_score > 0) {
                        String str = "完成实名认证即送" + v_score + "积分！";
                        btn_hint.setText(str);
                        btn_hint.setVisibility(View.VISIBLE);
                    } else {
                        btn_hint.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:// 已认证
                edit_true_name.setEnabled(false);
                btn_hint.setVisibility(View.VISIBLE);
                un_ver_line.setVisibility(View.INVISIBLE);
                vervify_hint.setVisibility(View.GONE);
                vervify_hint_pre.setVisibility(View.GONE);
                String str = "已完成实名认证！";
                btn_hint.setText(str);
                btn_vervify_commit.setVisibility(View.GONE);
                vervify_hint_splite.setVisibility(View.GONE);

                String driving = user.getDriving();
                String identity = user.getIdentity();

                // Verified users see the images already stored on the server instead of empty
                // slots.
                loadVervifyData(driving, identity);
                break;
            }
        }

        takePhone.setOnClickListener(this);
        selectPhoneSD.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Once img_select_xsz is laid out, its measured width and height are copied into its
        // layout params, and the same params object is applied to img_select_jsz so both slots
        // match.
        ViewTreeObserver vto = img_select_xsz.getViewTreeObserver();
        // 身份证图片尺寸跟随行驶证图片尺寸
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int rel_parentW = img_select_xsz.getWidth();// 图片宽度
                int rel_parentH = img_select_xsz.getHeight();// 图片高度

                ViewGroup.LayoutParams params = img_select_xsz
                        .getLayoutParams();
                // Set only while the size differs, so the layout settles.
                if (rel_parentW == 0 || (params.width == rel_parentW && params.height == rel_parentH)) return;
                params.width = rel_parentW;
                params.height = rel_parentH;
                img_select_xsz.setLayoutParams(params);

                img_select_jsz.setLayoutParams(params);
            }
        });
    }

    /**
     * Each slot is half the screen width minus 80 px wide, at a 5:8 height ratio, in integer math.
     * For example, a 1080 px screen gives 540 - 80 = 460 wide and 460 * 5 / 8 = 287 high. Both
     * views share one params object, and any exception only logs and keeps the layout sizes.
     */
    private void initImageViewHW(ImageView img_l, ImageView img_r) {
        try {
            int iw = AppController.getScreenWidth() / 2 - 80;
            int ph = iw * 5 / 8;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    iw, ph);
            img_l.setLayoutParams(layoutParams);
            img_r.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips all work when both URLs are empty. The display options and the loader are built on
     * first use only, and the loader is then initialised with the default configuration.
     */
    private void loadVervifyData(String driving, String identity) {
        if (CommonUtil.isEmpty(driving) && CommonUtil.isEmpty(identity)) {
            return;
        }
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.pic_ad_nothing)
                    .showImageForEmptyUri(R.drawable.pic_ad_nothing)
                    .showImageOnFail(R.drawable.pic_ad_nothing)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(0)).build();
        }
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }

        imageLoader.displayImage(driving, img_select_xsz, options);
        imageLoader.displayImage(identity, img_select_jsz, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.click_to_show:// 查阅样例
            showExamp();
            break;
        case R.id.img_select_jsz:
            // Slot 1 is img_select_jsz and slot 2 is img_select_xsz; the choice is remembered
            // until the picked image arrives.
            selectImageByType(1);

            break;
        case R.id.img_select_xsz:
            selectImageByType(2);

            break;
        case R.id.take_phone:// 调用相机拍照
            takePhoneLi.setVisibility(View.GONE);
            // The picker panel is hidden first in every branch. EXTRA_OUTPUT makes the camera
            // write the photo to the URI built from photoName, which is why the result is read
            // back from that URI and not from the returned intent.
            if (ImageManager.isSdcardExisting()) {
                // 调用相机
                photoName = ImageManager.getPhotoFileName();
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        ImageManager.getImageUri(photoName));
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            } else {
                CommonUtil.showToast(mContext, getString(R.string.insert_sdcard));
            }
            break;
        case R.id.select_from_sd:// 从sd卡选择
            takePhoneLi.setVisibility(View.GONE);
            // Opens the gallery through the crop library; the result returns with
            // Crop.REQUEST_PICK.
            Crop.pickImage(this);
            break;
        case R.id.cancel:// 取消
            takePhoneLi.setVisibility(View.GONE);
            break;
        case R.id.btn_vervify_commit:// 提交
            commitVervify();
            break;
        case R.id.action_left:
            back();
            break;
        }
    }

    /**
     * Builds the sample-image dialog, which closes on an outside touch or from its cancel button.
     */
    private void showExamp() {
        final CustomImageDialog imageDialog = new CustomImageDialog(mContext);
        imageDialog.setCancelDialogOnTouchOutside(true);
        imageDialog.setCancelButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();

            }
        });
    }

    /**
     * 选中为哪个类型填充图片
     * 
     * @param type
     */
    private void selectImageByType(int type) {
        imagetype = type;
        // The keyboard is hidden so the picker panel shown next is not covered by it.
        hideKeyboard();
        takePhoneLi.setVisibility(View.VISIBLE);
    }

    private void back() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 comes back from the result screen opened in commitToUpload; it is passed
        // on to this screen's caller before finishing.
        if (resultCode == 2) { // 认证成功后关闭当前页面
            setResult(2);
            back();
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            // A gallery pick carries its URI in the intent. A camera shot is read from the URI
            // rebuilt from photoName, because the camera wrote to the EXTRA_OUTPUT location.
            if (requestCode == Crop.REQUEST_PICK) {// 图库获得图片
                uri = data.getData();
            }
            if (requestCode == CAMERA_REQUEST_CODE) {// 拍照获得图片
                uri = ImageManager.getImageUri(photoName);
            }
            // A RESULT_OK for any other request code leaves uri null and shows the error toast.
            if (uri != null) {
                showResizeImage(uri);// 显示照片
            } else {
                CommonUtil.showToast(mContext, "程序异常");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示图片
     * 
     * @param uri
     */
    private void showResizeImage(Uri uri) {
        try {
            String path = CommonUtil.getImageAbsolutePath(this, uri);
            switch (imagetype) {
            case 1:

                ImageLoader.getInstance().displayImage("file://" + path,
                        img_select_jsz);
                imageHashMap.put(KEYSFZ, path);
                break;
            case 2:
                ImageLoader.getInstance().displayImage("file://" + path,
                        img_select_xsz);
                imageHashMap.put(KEYXSZ, path);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: empty name, no
     * photo at all, no KEYSFZ path, then no KEYXSZ path. For example, with only the second slot
     * filled, the size is 1, KEYSFZ is missing, and e_err_upload_fsz is shown.
     */
    private void commitVervify() {
        String trueName = edit_true_name.getText().toString();
        if (CommonUtil.isEmpty(trueName)) {
            CommonUtil.showToast(mContext, R.string.e_input_true_name);

        } else {
            if (imageHashMap.size() > 0) {
                if (!imageHashMap.containsKey(KEYSFZ)) {
                    CommonUtil.showToast(mContext, R.string.e_err_upload_fsz);
                } else {
                    if (!imageHashMap.containsKey(KEYXSZ)) {
                        CommonUtil.showToast(mContext, R.string.e_err_upload_xsz);
                    } else {
                        uploadFile(0); // 上传身份证
                    }
                }
            } else {
                CommonUtil.showToast(mContext, R.string.e_err_upload_renzheng);
            }
        }
    }

    /**
     * Receives results from UpLoadImgThread. It is created with the activity on the UI thread, so
     * these callbacks can touch views. What 1 means an upload succeeded, and what 2 shows the
     * upload-failure toast.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case 1:
                dealUploadPicSuccess(message);
                break;
            case 2:
                CommonUtil.showToast(mContext,
                        getString(R.string.upload_icon_exception));
                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * 上传认证照片
     * 
     * @param currentIdex
     *            0 身份证 / 1 行驶证
     */

    private void uploadFile(int currentIdex) {
        // Index 0 uploads the KEYSFZ path with type "identity", and index 1 uploads the KEYXSZ
        // path with type "driving". Both carry the current access token.
        String filePath = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());

        switch (currentIdex) {
        case 0: // 身份证
            filePath = imageHashMap.get(KEYSFZ);
            params.put("type", "identity");
            break;
        case 1: // 行驶证
            filePath = imageHashMap.get(KEYXSZ);
            params.put("type", "driving");
            break;
        }
        final File file = new File(filePath);
        if (file != null) {
            String PATH = "https://api.app.example/verify/upload";
            // The upload runs off the UI thread. currentIdex travels with it so that
            // dealUploadPicSuccess can read back which step finished from the "index" bundle
            // entry.
            UpLoadImgThread imgThread = new UpLoadImgThread(mHandler, params,
                    file, PATH, currentIdex, "image");
            imgThread.start();
        }
    }

    /**
     * Parses the server's JSON reply and shows the returned "url" in the matching slot. It then
     * advances the chain: index 0 starts the second upload, and index 1 submits the name. A parse
     * error is only logged, and the chain stops there.
     */
    private synchronized void dealUploadPicSuccess(Message msg) {
        try {
            String resContent = msg.getData().getString("data");
            JSONObject resJSONObject = new JSONObject(resContent);
            String imageUrl = resJSONObject.optString("url");
            int index = msg.getData().getInt("index");
            CommonUtil.log(1, "path1", index + ",");
            if (index == 0) { // 身份证
                imageLoader.displayImage(imageUrl, img_select_jsz, options);
                uploadFile(1);
            }

            if (index == 1) { // 行驶证
                imageLoader.displayImage(imageUrl, img_select_xsz, options);
                commitToUpload(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the access token and name. On errcode 0, a type above 1 opens EVervifyResultActivity
     * with data 2 for a result, while a lower type only shows errmsg. A nonzero errcode goes to
     * dealVolleyFailRequest.
     */
    private void commitToUpload(final int type) {
        final String trueName = edit_true_name.getText().toString();
        if (CommonUtil.isEmpty(trueName)) {
            CommonUtil.showToast(mContext, R.string.e_input_true_name);

        } else {
            String PATH = "https://api.app.example/verify/info";
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("access_token", AppController.getInstance()
                    .getAccess_token());
            params.put("name", trueName);

            JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
                    PATH, new Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                CommonUtil.log(1, "data", response.toString());
                                int errcode = response.optInt("errcode");
                                if (errcode == 0) {
                                    if (type > 1) {
                                        Intent intent = new Intent(
                                                mContext,
                                                EVervifyResultActivity.class);
                                        intent.putExtra("data", 2);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        String errmsg = response
                                                .optString("errmsg");
                                        CommonUtil.showToast(mContext, errmsg);
                                    }
                                } else {
                                    dealVolleyFailRequest(response);
                                }
                                // The loading dialog shown after queuing is hidden on every path:
                                // success, exception and Volley error.
                                hideDialog();
                            } catch (Exception e) {
                                hideDialog();
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            hideDialog();
                        }
                    }, params);
            AppController.getInstance().addToRequestQueue(req,
                    TAG + "requestRechargeData");
            showLoadingDialog();
        }
    }

}
