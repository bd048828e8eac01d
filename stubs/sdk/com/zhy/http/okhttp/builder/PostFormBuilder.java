// Stand-in for okhttputils' PostFormBuilder: collects url, form fields and files; a multipart body when files are added, a form body otherwise.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final List<String[]> mFileNames = new ArrayList<String[]>();
    private final List<File> mFiles = new ArrayList<File>();

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        mFileNames.add(new String[]{name, filename});
        mFiles.add(file);
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (int i = 0; i < mFiles.size(); i++) {
                String filename = mFileNames.get(i)[1];
                String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
                if (type == null) {
                    type = "application/octet-stream";
                }
                multipart.addFormDataPart(mFileNames.get(i)[0], filename,
                        RequestBody.create(MediaType.parse(type), mFiles.get(i)));
            }
            body = multipart.build();
        }
        // This stub sends the body as it is, with no upload progress, while the library wraps the
        // body so the callback's inProgress reports the bytes written.
        return new RequestCall(new Request.Builder().url(mUrl).post(body).build());
    }
}
