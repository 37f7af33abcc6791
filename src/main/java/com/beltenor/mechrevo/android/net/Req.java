/*
 * Sends POST requests to the backend asynchronously with OkHttp and hands each outcome to a
 * ReqEnd. reqApi, reqApiMAp and reqTick build the URL from the "api.base" system property (default
 * _Api) plus a relative path, then call doPost for a JSON body or doPostFormData for a multipart
 * form. Both build a fresh client, parse the body with Msg.fromJson and route every result,
 * success or failure, through callBack, which runs ReqEnd.onEnd on the page's UI thread when a
 * page is given.
 */
package com.beltenor.mechrevo.android.net;

import android.app.Activity;

import com.beltenor.common.L;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class Req
{
    /**
     * Base used when "api.base" is unset; the property is read on every call, so changing it
     * affects only requests started afterwards.
     */
    private final static String _Api = "https://api.example/active";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Seconds, applied separately to the connect, write and read phases.
     */
    public static final int TIMEOUT = 5;

    public static void reqApi(String ref, String act, ReqEnd end, String json, Activity page)
    {
        String api = System.getProperty("api.base", _Api) + ref;
        doPost(api, act, end, json, page);
    }
    public static void reqApiMAp(String ref, String act, ReqEnd end, Map<String,Object> map, Activity page)
    {
        String api = System.getProperty("api.base", _Api) + ref;
        doPostFormData(api, act, end, map, page);
    }


    /**
     * Same as reqApi but posts a zero-length JSON body.
     */
    public static void reqTick(String ref, String act, ReqEnd end, Activity page)
    {
        String api = System.getProperty("api.base", _Api) + ref;
        doPost(api, act, end, "", page);
    }

    /**
     * Returns at once; enqueue runs the call on an OkHttp worker thread and exactly one of the two
     * callbacks below reports the result.
     */
    public static void doPost(final String url, final String act, final ReqEnd reqEnd, String jsonData, Activity page)
    {

        Gen.er(url);
        RequestBody body = RequestBody.create(JSON, jsonData);
        Request request = new Request.Builder().
                addHeader("Content-Type","application/json").
                url(url).
                post(body).
                build();


        // The build() at the end of this chain discards its client; the timeouts stay on
        // okHttpClientBuilder, and the build() before newCall picks them up together with the
        // interceptor.
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = client.newBuilder();
        okHttpClientBuilder.connectTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                writeTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                readTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                build();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response status, timing and size, not headers
        // or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);

        okHttpClientBuilder.build().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                L.e("HttpUtils.onFailure", "link " + url + " error:" + e.toString());
                // Connection, timeout or I/O failures reach the caller as code -11.
                Req.callBack(act, reqEnd, new Msg(-11, "network error:" + e.getMessage()), page);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // A non-2xx reply carries the HTTP status itself as the Msg code, e.g. 404 becomes
                // Msg(404, "server error:Not Found"); the body is never read, so the response is
                // closed here.
                if (! response.isSuccessful()) {
                    L.e("HttpUtils.onFailure", "server " + url + " error:" + response.code()+ "," + response.message());
                    response.close();
                    Req.callBack( act, reqEnd, new Msg(response.code(), "server error:" + response.message()), page);
                    return;
                }

                Msg resp;

                // Any exception while reading or parsing the body becomes code -10, the same code
                // ErrorCode maps to a server-error toast.
                try {
                    resp = Msg.fromJson(response.body().string());
                    Req.callBack( act, reqEnd, resp, page);
                } catch (Exception e) {
                    String error = "server resp error:" + response.message();
                    Req.callBack(act, reqEnd, new Msg(-10, error, -10), page);
                    return;
                }
            }
        });
    }


    /**
     * Each map entry becomes one form part; the key "file" must map to a File, which is sent with
     * its file name, and every other value must be non-null because its toString() is the part's
     * text.
     */
    public static void doPostFormData(final String url, final String act, final ReqEnd reqEnd, Map<String, Object> params, Activity page){

        Gen.er(url);

        //1.构造表单数据
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(key.equals("file")){
                File file = (File)value;
                builder.addFormDataPart(key,file.getName(),RequestBody.create(MediaType.parse("multipart/form-data"),file));
            }else{
                builder.addFormDataPart(key, value.toString());
            }
            System.out.println("Key: " + key + ", Value: " + value);
        }

        //2.构造request对象
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "multipart/form-data; charset=UTF-8")
                .post(builder.build())
                .build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = client.newBuilder();
        okHttpClientBuilder.connectTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                writeTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                readTimeout(Req.TIMEOUT, TimeUnit.SECONDS).
                build();


        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);

        okHttpClientBuilder.build().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                L.e("HttpUtils.onFailure", "link " + url + " error:" + e.toString());
                Req.callBack(act, reqEnd, new Msg(-11, "network error:" + e.getMessage()), page);
            }


            @Override
            public void onResponse(Call call, Response response)
            {
                // Unlike doPost, an HTTP failure here always reports code -10 instead of the
                // status code.
                if (!response.isSuccessful()) {
                    L.e("HttpUtils.onFailure", "server " + url + " error:" + response.code()+ "," + response.message());
                    response.close();
                    Req.callBack(act, reqEnd, new Msg(-10, "server error:" + response.message()), page);
                    return;
                }

                Msg resp;

                try {
                    resp = Msg.fromJson(response.body().string());
                    Req.callBack(act, reqEnd, resp, page);
                } catch (Exception e) {
                    String error = "server resp error:" + response.message();
                    Req.callBack(act, reqEnd, new Msg(-10, error, -10), page);
                    return;
                }
            }
        });
    }


    /**
     * Without a page, onEnd runs directly on the calling OkHttp thread; with one, it is posted to
     * that activity's UI thread. Exceptions thrown directly are logged and swallowed, but those
     * from the posted Runnable happen later and are not caught here.
     */
    private static void callBack(String act, final ReqEnd reqEnd, final Msg msg, Activity page)
    {
        try {
            if (page == null) {
                reqEnd.onEnd(act, msg);
                return;
            }

            page.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    reqEnd.onEnd(act, msg);
                }
            });
        } catch (Exception e) {
            L.e("HttpUtils reqEnd", e.getLocalizedMessage());
        }
    }
}
