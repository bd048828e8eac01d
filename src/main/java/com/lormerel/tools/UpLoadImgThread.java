package com.lormerel.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one image: a multipart/form-data POST of the params as text parts and the file under
 * the given field name. On an HTTP 2xx reply the handler gets what = 1 with the Bundle keys
 * "data" (reply body) and "index" (the caller's index); on any other reply or an error, what = 2
 * (with "index").
 */
public class UpLoadImgThread extends Thread {

	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAILED = 2;

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS).build();

	private Handler handler;
	private Map<String, String> params;
	private File file;
	private String url;
	private int index;
	private String fileFieldName;

	public UpLoadImgThread(Handler handler, Map<String, String> params, File file, String url,
			int index, String fileFieldName) {
		this.handler = handler;
		this.params = params;
		this.file = file;
		this.url = url;
		this.index = index;
		this.fileFieldName = fileFieldName;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(UPLOAD_FAILED);
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
			builder.addFormDataPart(fileFieldName, file.getName(),
					RequestBody.create(MediaType.parse("image/jpeg"), file));
			Request request = new Request.Builder().url(url)
					.header("User-Agent", CommonUtil.getUserAgent()).post(builder.build()).build();
			Response response = client.newCall(request).execute();
			try {
				String body = response.body().string();
				CommonUtil.log(1, "UpLoadImgThread", response.code() + " " + body);
				if (response.isSuccessful()) {
					msg.what = UPLOAD_SUCCESS;
					bundle.putString("data", body);
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
