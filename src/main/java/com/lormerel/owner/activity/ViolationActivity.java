/*
 * Collects a traffic ticket's number, penalised person, time, location, fine and photo, then pays
 * the fine plus a fixed service fee through WeChat Pay. A submit tap first uploads the photo; the
 * upload callback builds the ticket JSON and posts it, and that second callback turns the returned
 * signed order into a WeChat pay request. The submit check depends on two pieces of shared state:
 * the photo `file` set in onActivityResult, and the "no"/"ready" tag on the time view set by the
 * picker chain. The progress dialog is shown once before the upload and dismissed on each failure
 * path or when the second response arrives. An EventBus event of type 16 ends the screen after
 * payment.
 */
package com.lormerel.owner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.lormerel.R;
import com.lormerel.module.EztMessageEvent;
import com.lormerel.module.WechatPayResultDomain;
import com.lormerel.module.gasstation.widget.CustomProgressDialog;
import com.lormerel.net.DecodeResponseCallback;
import com.lormerel.net.HttpHelper;
import com.lormerel.net.ResponseCallback;
import com.lormerel.tools.BitmapUtile;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ViolationActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell album,
     * camera and crop results apart.
     */
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 3;
    Context context;
    /**
     * Filled from the current time each time the time row is tapped; hourOfDay and minute later
     * seed the time picker.
     */
    int mYear;
    int mMonth;
    int mDay;
    int hourOfDay;
    int minute;
    TextView mTimeTextView;
    ImageView mTicketImageView;
    Button mSubmitBtn;
    TextView mSumMoneyTextView;
    EditText mTicketMoney;
    EditText mTicketLocation;
    EditText mTicketPerson;
    EditText mTicketNum;
    /**
     * Holds the `data` string the upload response returns, which is sent as ticketImage.
     */
    String imageServerUrl;
    /**
     * The compressed JPEG written by saveImage; it stays null until a picture is chosen, and
     * submission is refused while it is null.
     */
    File file;
    /**
     * Camera output target, created before the camera app starts and read when its result comes
     * back.
     */
    private File tempFile;
    private CustomProgressDialog mProgress;
    //微信支付
    private IWXAPI wxApi; // IWXAPI 是第三方app和微信通信的openApi接口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation);
        initView();
        // Restores the camera target path so the CAMERA_REQUEST_CODE result can still find its
        // file after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            // Only the path is saved; the File is rebuilt from it in onCreate.
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
    }

    void initView() {
        context = this;
        findViewById(R.id.action_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_title_name)).setText("违章代缴");
        findViewById(R.id.r3_violation).setOnClickListener(this);
        mTimeTextView = (TextView) findViewById(R.id.et_ticketTime);
        // "no" marks the time as unset; only onTimeSet changes it to "ready", and the submit check
        // reads this tag rather than the text.
        mTimeTextView.setTag("no");
        mTicketImageView = (ImageView) findViewById(R.id.et_ticketImage);
        mTicketImageView.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.btn_violation_pay);
        mSubmitBtn.setOnClickListener(this);
        mTicketMoney = (EditText) findViewById(R.id.et_ticketFee);
        mTicketMoney.addTextChangedListener(textWatcher);
        mSumMoneyTextView = (TextView) findViewById(R.id.tv_violation_sum2);
        mTicketLocation = (EditText) findViewById(R.id.et_ticketLocation);
        mTicketPerson = (EditText) findViewById(R.id.et_punishedPerson);
        mTicketNum = (EditText) findViewById(R.id.et_card_number);
        // Created once here and reused for the whole upload-then-submit sequence.
        mProgress = new CustomProgressDialog(context, 2);
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Keeps the total label in step with the fine field so the user sees the amount that will be
     * charged.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                // 罚款金额加10元服务费
                int moneyViolation = Integer.parseInt(editable.toString()) + 10;
                mSumMoneyTextView.setText(moneyViolation + ".00");
            } else {
                mSumMoneyTextView.setText("0.00");
            }

        }
    };



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_left:
                finish();
                break;
            // Opens a date picker whose listener then opens a time picker, so a full time is
            // picked in two steps.
            case R.id.r3_violation:
                //弹出时间选择器
                Calendar ca = Calendar.getInstance();
                mYear = ca.get(Calendar.YEAR);
                mMonth = ca.get(Calendar.MONTH);
                mDay = ca.get(Calendar.DAY_OF_MONTH);
                hourOfDay = ca.get(Calendar.HOUR_OF_DAY);
                minute = ca.get(Calendar.MINUTE);

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickListener, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
            case R.id.et_ticketImage:
                chooseImageSrc();
                break;
            case R.id.btn_violation_pay:
                Log.i("devlog", "提交数据");
                // Every field, the photo and a picked time must be present before anything is
                // sent.
                if (file == null || TextUtils.isEmpty(mTicketNum.getText().toString()) ||
                        TextUtils.isEmpty(mTicketPerson.getText().toString()) ||
                        mTimeTextView.getTag().toString().equals("no") ||
                        TextUtils.isEmpty(mTicketLocation.getText().toString()) ||
                        TextUtils.isEmpty(mTicketMoney.getText().toString())) {
                    CommonUtil.showToast(context, "信息填写不完整");
                } else {
                    int money = Integer.parseInt(mTicketMoney.getText().toString());
                    // A fine of 0 is rejected even though the field is filled.
                    if (money == 0) {
                        CommonUtil.showToast(context, "罚款金额不能为0");
                    } else {
                        mProgress.show();
                        // Only the photo goes up here; the ticket data is sent later from
                        // imageCallback once the image URL is known.
                        HttpHelper.getInstance().upload(file, imageCallback);
                    }
                }
                break;
        }

    }

    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            // The picker's month is zero-based, hence +1; no zero padding, so a first-month fifth
            // day gives "...-1-5".
            String year = i + "-" + (i1 + 1) + "-" + i2;
            mTimeTextView.setText(year);
            TimePickerDialog dialog = new TimePickerDialog(ViolationActivity.this, timePickListener, hourOfDay, minute, true);
            dialog.show();
        }
    };

    TimePickerDialog.OnTimeSetListener timePickListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {
            // Pads minutes below 10, e.g. 7 becomes "07"; the hour is not padded.
            String minuteStr = String.valueOf(i1);
            if (i1 < 10) {
                minuteStr = "0" + i1;
            }
            // Appends time and fixed ":00" seconds to the date text already set by onDateSet, so
            // this must run after it. Cancelling the time dialog leaves date-only text and does
            // not change the tag.
            String hourString = mTimeTextView.getText() + " " + i + ":" + minuteStr + ":" + "00";

            mTimeTextView.setText(hourString);
            mTimeTextView.setTag("ready");
        }
    };

   /**
    * Stage one of submission: on a 200 status it builds and sends the ticket record; otherwise it
    * ends the flow and shows the server's msg.
    */
   ResponseCallback imageCallback = new ResponseCallback() {

       @Override
       public void onError(Call call, Exception e, int i) {
           super.onError(call, e, i);
           Log.i("devlog",i+"error返回数据："+e);
           CommonUtil.showToast(context,"服务器离家出走了！");
           mProgress.dismiss();
       }

       @Override
       public void onResponse(Object response, int i) {
           super.onResponse(response, i);
           Log.i("devlog","success返回数据："+response);
           try {
               JSONObject json = new JSONObject(response.toString());
               if (json.getInt("status")==200){
                   imageServerUrl = json.getString("data");
                   JSONObject object = new JSONObject();
                   object.put("ticketNum",mTicketNum.getText().toString());
                   object.put("punishedPerson",mTicketPerson.getText().toString());
                   object.put("ticketTime",mTimeTextView.getText());
                   object.put("ticketLocation",mTicketLocation.getText().toString());
                   object.put("ticketImage",imageServerUrl);
                   // The fine is sent multiplied by 100, e.g. 250 becomes 25000; transferFee 1000
                   // is the 10 added in the watcher scaled the same way.
                   int money = Integer.parseInt(mTicketMoney.getText().toString())*100;
                    object.put("ticketFee",money);
                    object.put("transferFee",1000);
                   object.put("userId", PreferenceUitl.getSharedPre(context,"user_id"));
                   object.put("subMobile",PreferenceUitl.getSharedPre(context,"mobile"));
                   // The progress dialog stays up; decodeResponseCallback dismisses it.
                   HttpHelper.getInstance().submitViolationData(object,decodeResponseCallback);
               }else {
                   mProgress.dismiss();
                   CommonUtil.showToast(context,json.getString("msg"));
               }
           } catch (Exception e) {
               e.printStackTrace();
               // Any parse or field error ends the flow here, so the dialog must be dismissed on
               // this path as well.
               mProgress.dismiss();
               CommonUtil.showToast(context,"提交失败，请稍后重试");
           }
       }
   };

    /**
     * Stage two: on a 200 status it checks WeChat support and opens payment; payment success is
     * reported later through EventBus, not here.
     */
    DecodeResponseCallback decodeResponseCallback = new DecodeResponseCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            super.onError(call, e, i);
            CommonUtil.showToast(context,"服务器离家出走了！");
            Log.i("devlog",i+"error返回数据："+e);
            mProgress.dismiss();
        }

        @Override
        public void onResponse(Object response, int i) {
            super.onResponse(response, i);
            // Dismissed first, so every outcome below leaves the dialog closed.
            mProgress.dismiss();
            Log.i("devlog","success返回数据："+response);
            try {
                org.json.JSONObject json = new org.json.JSONObject(response.toString());
                if (json.getInt("status")==200){
                    // Pay is attempted only when the installed WeChat reports an API level at or
                    // above this fixed value.
                    boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                    if(!isPaySupported){
                        CommonUtil.showToast(context,"请确认微信已正确安装");
                    }else {
                        // data.sign holds a JSON string that is parsed again into the prepay id,
                        // nonce, timestamp and signature.
                        String orederStr = json.getJSONObject("data").getString("sign");
                        WechatPayResultDomain payResultDomain = GsonUtil.gsonToBean(orederStr,WechatPayResultDomain.class);
                        openWechatPay(payResultDomain);
                    }
                } else {
                    CommonUtil.showToast(context,"提交失败，请稍后重试");
                }

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showToast(context,"提交失败，请稍后重试");
            }
        }
    };



    public void chooseImageSrc() {
        final String[] strings = {"拍摄", "从手机相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is the first entry in `strings` (camera); index 1 is the second (album).
                switch (i) {
                    case 0:
                        getPicFromCamera();
                        break;
                    case 1:
                        getPicFromAlbm();
                        break;

                }
            }
        }).show();
    }

    //    调用系统拍摄
    private void getPicFromCamera() {
        // Named by the current time in milliseconds, so each capture gets a new file in the
        // external storage root.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.lormerel.fileProvider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    //调用系统相册
    private void getPicFromAlbm() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, ALBUM_REQUEST_CODE);

    }

    //从Uri读取图片
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        // Returns null on any failure, and onActivityResult checks for that.
        Bitmap bm = null;
        try {
            bm = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    //保存图片
    public String saveImage(String name, Bitmap bmp) {
        // Writes straight into the external storage root; mkdir only runs if that root is missing.
        File appDir = new File(Environment.getExternalStorageDirectory().getPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is fixed, so each save overwrites the previous "ticket.jpg" and `file` always
        // points at the latest one.
        String fileName = name + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos;
        String path = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Set only after the write completes, so a failed write returns null.
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }



    // 相册，拍照回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ALBUM_REQUEST_CODE://相册返回的数据
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    Glide.with(this).load(uri).into(mTicketImageView);
                    Bitmap src = getBitmapFromUri(uri, context);
                    // Each step runs only if the one before it produced a result, so a failed read
                    // or save leaves `file` null and submission stays blocked.
                    Bitmap bm = src == null ? null : BitmapUtile.compressScale(src);
                    String path = bm == null ? null : saveImage("ticket", bm);
                    file = path == null ? null : new File(path);
                }
                break;
            case CAMERA_REQUEST_CODE://拍照返回数据
                if (resultCode == RESULT_OK) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果在Android7.0以上,使用FileProvider获取Uri
                        uri = FileProvider.getUriForFile(context, "com.lormerel.fileProvider", tempFile);
                    } else {
                        uri = Uri.fromFile(tempFile);
                    }

                    // Reads the capture from tempFile, which onCreate restores if the activity was
                    // recreated while the camera app was open.
                    Bitmap bm = BitmapUtile.getimage(tempFile.getAbsolutePath());
                    String path = saveImage("ticket", bm);
                    file = new File(path);
                    // Shows the compressed copy rather than the raw capture.
                    Glide.with(this).load(file).into(mTicketImageView);
                }
                break;
            case CROP_REQUEST_CODE://截图返回数据
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bm = bundle.getParcelable("data");
                    mTicketImageView.setImageBitmap(bm);
                    // Saved under a different fixed name from the album and camera paths, but it
                    // still replaces `file`.
                    String path2 = saveImage("userHeader", bm);
                    file = new File(path2);
                }
                break;
        }
    }

    /**
     * The app id, partner id and package value are fixed; the prepay id, nonce, timestamp and
     * signature come from the server response.
     */
    private void openWechatPay(WechatPayResultDomain payResultDomain){
        PayReq req = new PayReq();
        req.appId        = "YOUR_WECHAT_APP_ID";
        req.partnerId    = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId     = payResultDomain.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr     = payResultDomain.getNoncestr();
        req.timeStamp    = payResultDomain.getTimestamp();
        req.sign         = payResultDomain.getSign();

        // The result comes back asynchronously and is expected as an EventBus event handled by
        // onMessageEvent.
        wxApi.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EztMessageEvent event) {
        // Type 16 confirms the order and closes this screen with no transition animation; type 17
        // does nothing.
        if (event.getType()== 16){
            CommonUtil.showToast(context,"订单已提交，请耐心等待处理！");
            finish();
            overridePendingTransition(0,0);
        }else if (event.getType()==17){
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the check prevents registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters early only when the activity is finishing; otherwise it stays registered
        // while stopped so a pay result that arrives during that time is still received.
        if (isFinishing()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because onStop may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
