/*
 * Sends form-encoded or multipart POST requests to one fixed encrypted API endpoint and hands the
 * results back to callers on the Android main thread. Each public request method starts from a
 * fresh AppApiEncrypt instance. It adds the helper's key and IV as plain form fields and encrypts
 * every parameter name and value, then enqueues the call on a shared OkHttp client. OkHttp's
 * background callbacks either decrypt the body or build a synthetic error JSON carrying a numeric
 * Code and a Memo. A private dispatcher then posts the outcome through a main-looper Handler. JSON
 * results are routed by their Code: 0 means success and 1010 triggers a re-login instead of a
 * callback.
 */
package com.altemex.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.altemex.R;
import com.altemex.Tools.Encrypt.AppApiEncrypt;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.cache.AppContext;
import com.altemex.base.Application;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton, so every request shares one OkHttpClient (one connection pool and one
 * timeout setup) and one main-thread Handler.
 */
public class OkManager {
    private static final String TAG = OkManager.class.getSimpleName();
    private OkHttpClient client;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread even though
     * OkHttp's Callback methods run on a background thread.
     */
    private Handler handler;
    private static OkManager manager;
    private static final MediaType JSON
            = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown;charset=utf-8");
    /**
     * Private so that instances come only from getInstance; the connect, read and write timeouts
     * are each 10 seconds, which is why a slow server surfaces as a SocketTimeoutException in
     * onFailure.
     */
    private OkManager() {
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        LogUtils.e("OkManagerTimeout:" + client.connectTimeoutMillis());
    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OkManager getInstance() {
        if (null == manager) {
            manager = new OkManager();
        }
        LogUtils.e("getInstance:单例模式获取对象");
        return manager;
    }
    /**
     * Raw-bytes result delivered on the main thread; onError receives either a fixed connection
     * message or the message of an exception thrown by onResponse.
     */
    public interface getByteCallBack {
        void onResponse(byte[] respData);
        void onError(String error);
    }

    /**
     * Decoded-image result delivered on the main thread; a failed request and an undecodable body
     * both end in onError.
     */
    public interface getImgCallBack {
        void onResponse(Bitmap img);
        void onError(String error);
    }

    /**
     * String result for baseRequest; onError gets the server's Code and Memo, or a synthetic
     * network or HTTP code, and finish follows either outcome.
     */
    public interface getStringCallBack {
        void onResponse(String respData);
        void onError(int Code, String Memo);

        /**
         * Called by onJsonStringMethod after the success, error and Code 1010 branches, and after
         * a parse failure.
         */
        void finish();
    }

    /**
     * JSON result for the Token* methods; onError receives the whole reply object, or an empty
     * object when the reply could not be parsed.
     */
    public interface getJsonObjCallBack {
        void onResponse(JSONObject respData);
        void onError(JSONObject respData);
    }

    /**
     * Moves the byte result onto the main thread; a null array stands for any network failure or
     * non-2xx status, because the callers pass null in those cases.
     */
    private void onByteMethod(final byte[] data, final getByteCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && data == null) {//请求失败或状态异常
                    callBack.onError("连接异常");
                } else if (callBack != null) {
                    try {
                        callBack.onResponse(data);
                    } catch (Exception e) {
                        // Any exception thrown inside the caller's onResponse is turned into
                        // onError here, so one request can report success and then error.
                        callBack.onError(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same pattern as onByteMethod, but null also covers a body that BitmapFactory could not
     * decode, so a non-image 200 reply still reaches onError.
     */
    private void onImgMethod(final Bitmap bitmap, final getImgCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both checks test the callback first, so a null callback means the result is
                // silently dropped.
                if (callBack != null && bitmap == null) {//请求失败、状态异常或不是图片
                    callBack.onError("连接异常");
                } else if (callBack != null) {
                    try {
                        if (bitmap != null) {
                            callBack.onResponse(bitmap);
                            LogUtils.e("onImgMethod Succ:" + bitmap.getByteCount());
                        }
                    } catch (Exception e) {
                        callBack.onError(e.getMessage());
                        LogUtils.e("onImgMethod Error:--" + e.getMessage());
                    }
                }

            }
        });
    }


    /**
     * Central JSON dispatcher for the Token* methods. It parses the reply on the main thread and
     * decides from its Code field which callback, if any, runs.
     */
    private void onJsonObjectMethod(final String url, final String jsonValue, final getJsonObjCallBack callBack) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    try {
                        LogUtils.d(url + "返回值" + jsonValue);
                        // A null reply becomes an empty string, which fails to parse, and a reply
                        // without an integer Code also throws. Both land in the JSONException
                        // branch.
                        int Code = new JSONObject(jsonValue != null ? jsonValue : "").getInt("Code");//解密失败的回复按空处理
                        // Worked example: a reply of {"Code":0,...} goes to onResponse, while
                        // {"Code":5,"Memo":"..."} goes to onError with that same object re-parsed.
                        if ((Code == 0)) {
                            callBack.onResponse(new JSONObject(jsonValue));
                        } else if (Code == 1010) {
                            AppContext.ReLogin();
                            LogUtils.e("登录失效，需要重新登录onSuccessJsonObjectMethod");
                        } else {
                            callBack.onError(new JSONObject(jsonValue));
                        }
                    } catch (JSONException e) {
                        LogUtils.e("onJsonObjectMethod: " + e.getMessage());
                        callBack.onError(new JSONObject());
                    }

                }
            }
        });
    }
    /**
     * String counterpart of onJsonObjectMethod, used by baseRequest. It passes the raw reply text
     * on success and only Code and Memo on error.
     */
    private void onJsonStringMethod(final String url, final String jsonValue, final getStringCallBack callBack) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    try {
                        // Null (for example an undecryptable body) is parsed as an empty string so
                        // that it fails here and is reported as a parse error.
                        JSONObject json = new JSONObject(jsonValue != null ? jsonValue : "");//解密失败的回复按空处理
                        int Code = json.getInt("Code");
                        String Memo = json.optString("Memo");
                        LogUtils.d(url + "\n" + jsonValue + "\n" + Code);
                        // Worked example: {"Code":10003,"Memo":"..."} built by onFailure for a
                        // timeout skips both branches above and reaches onError(10003, Memo).
                        if (Code == 0) {
                            callBack.onResponse(jsonValue);
                        } else if (Code == 1010) {
                            AppContext.ReLogin();
                            LogUtils.e("登录失效，需要重新登录onSuccessJsonStringMethod");
                        } else {
                            callBack.onError(Code, Memo);
                        }
                        // Placed after the whole if chain so that finish runs once for success,
                        // server error and Code 1010 alike, letting callers end loading states in
                        // one place.
                        callBack.finish();
                    } catch (JSONException e) {
                        LogUtils.e("onJsonStringMethod: " + e.getMessage());
                        // A reply that is not JSON or lacks Code is reported with Code -1, a value
                        // no other branch produces, followed by finish.
                        callBack.onError(-1, "数据解析异常");
                        callBack.finish();
                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    /**
     * Encrypted form POST that always carries the stored API token and reports through
     * getJsonObjCallBack. The url argument is appended directly to the fixed base path, so it must
     * start with its own separator.
     */
    public void TokenRequest(String url, Map<String, String> params, final getJsonObjCallBack callBack) {
        final String reqUrl = "http://api.service.example:85/v1/encrypt" + url;
        FormBody.Builder builder = new FormBody.Builder();
        // An empty map is replaced as well as a null one. A non-empty map is the caller's own
        // object and receives the token entry below, so passing an unmodifiable map would make put
        // throw.
        if (params == null || params.isEmpty()) {
            params = new HashMap<>();
        }

        // The token is read from SPUtils on every call, so a token saved after login is picked up
        // without rebuilding anything.
        params.put("token", SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.key_api_token)));//添加Token参数到请求参数
        AppApiEncrypt appApiEncrypt = new AppApiEncrypt();
        // Key and IV go out unencrypted under resource-defined field names, presumably so the
        // server can decrypt the remaining fields.
        builder.add(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
        builder.add(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv
        // Entries with a null key or value are skipped instead of failing the whole request, since
        // FormBody.Builder needs non-null names and values.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!(entry.getKey() == null || entry.getValue() == null)) {
                builder.add(appApiEncrypt.Encrypt(entry.getKey()), appApiEncrypt.Encrypt(entry.getValue()));//请求参数，拼接到Form表单
                // Plain values are logged, except the token, which is masked.
                LogUtils.d(reqUrl + "请求参数 " + entry.getKey() + ":" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
            }
        }
        builder.add(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
        builder.add(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv
        //构建RequestBody
        FormBody body = builder.build();
        //创建请求
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();
        //通过OkHttpClient创建Call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//失败回调方法
                // Starts from the generic code 10002 and narrows it by exception type. The checks
                // run in order, so a ConnectException matches the first check and the last one and
                // ends at 10002, an UnknownHostException gives 10001, and a SocketTimeoutException
                // gives 10003.
                try {
                    JSONObject json = new JSONObject();
                    LogUtils.e("onFailure: " + e.getCause());
                    json.put("Code", 10002);//其它网络异常
                    json.put("Memo", "网络连接异常");
                    if (e instanceof UnknownHostException || e instanceof ConnectException) {
                        json.put("Code", 10001);
                        json.put("Memo", "未连接网络");
                    }
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        json.put("Code", 10003);
                        json.put("Memo", "访问超时");
                    }
                    if (e instanceof ConnectException) {
                        //判断连接异常
                        json.put("Code", 10002);
                        json.put("Memo", "网络连接异常");
                    }
                    // The synthetic JSON goes through the same dispatcher as server replies, so
                    // callers see network failures in onError with these Code values.
                    onJsonObjectMethod(reqUrl,json.toString(),callBack);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // bytes() reads and closes the body, which is why only the non-successful path
                // below needs an explicit close.
                if (response.isSuccessful()&&response.body()!=null) {//回调的方法执行在子线程。
                    byte[] bs = response.body().bytes();
                    // The appApiEncrypt instance that encrypted this request also decrypts its
                    // reply. The lambda-like capture works because the local variable is
                    // effectively final.
                    onJsonObjectMethod(reqUrl,appApiEncrypt.DeEncrypt(bs),callBack);
                }
                try {
                    // For any non-2xx status the HTTP status itself becomes Code. For example, a
                    // 502 produces {"Code":502,...} and reaches onError, while a 1010 could only
                    // come from the decrypted body.
                    if (!response.isSuccessful()) {
                        response.close();//未读的回复体也要关闭，释放连接
                        JSONObject json = new JSONObject();
                        json.put("Code", response.code());
                        json.put("Memo", "连接异常");
                        onJsonObjectMethod(reqUrl, json.toString(), callBack);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Multipart version of TokenRequest that uploads files alongside encrypted form fields. Every
     * exception thrown while building or enqueuing is caught at the bottom and only logged, so in
     * that case the callback is never called.
     */
    public void TokenRequestAndFile(String url, Map<String, String> params, String[] filePath, final getJsonObjCallBack callBack) {
        final String reqUrl = "http://api.service.example:85/v1/encrypt" + url;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Empty path strings are skipped, so callers can pass fixed-size arrays with unused
            // slots. A null array or a null element throws and ends in the outer catch.
            for (int i = 0; i < filePath.length; i++) {
                if (!filePath[i].equals("")) {
                    File file = new File(filePath[i]);
                    // Each file part is named file and uses the full path as its filename, and it
                    // is sent as application/zip whatever the file really contains.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\"" + filePath[i] + "\"" ),
                            RequestBody.create(MediaType.parse("application/zip"), file)).build();
                }
            }
            // Same null-or-empty replacement as TokenRequest, so a non-empty caller map again
            // receives the token entry.
            if (params == null || params.isEmpty()) {
                params = new HashMap<>();
			}
            AppApiEncrypt appApiEncrypt = new AppApiEncrypt();
            builder.addFormDataPart(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
            builder.addFormDataPart(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv

            // Unlike TokenRequest, this read supplies an empty-string default, so a missing token
            // is sent as an encrypted empty value rather than depending on the SPUtils
            // single-argument default.
            params.put("token", SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.key_api_token), ""));//添加Token参数到请求参数
            Log.d(TAG, reqUrl + "TokenRequestAndFile");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!(entry.getKey() == null || entry.getValue() == null)) {
                    // Text fields use the same encrypted name and value scheme as the form
                    // requests. They follow the key, IV and file parts in the multipart body.
                    builder.addFormDataPart(appApiEncrypt.Encrypt(entry.getKey()), appApiEncrypt.Encrypt(entry.getValue()));
                    LogUtils.d("请求参数 " + entry.getKey() + ":" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()) + "\n" +
                            "加密后 " + appApiEncrypt.Encrypt(entry.getKey()) + ":" + ("token".equals(entry.getKey()) ? "***" : appApiEncrypt.Encrypt(entry.getValue())));
                }
            }

            MultipartBody body = builder.build();
            Request request = new Request.Builder()
                    .url(reqUrl)
                    .post(body)
                    .build();
            // The callbacks mirror TokenRequest: network failures are mapped to 10001, 10002 or
            // 10003, and HTTP failures use the status code as Code.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {//失败回调方法
                    try {
                        JSONObject json = new JSONObject();
                        json.put("Code", 10002);//其它网络异常
                        json.put("Memo", "网络连接异常");
                        if (e instanceof UnknownHostException || e instanceof ConnectException) {
                            json.put("Code", 10001);
                            json.put("Memo", "未连接网络");
                        }
                        if (e instanceof SocketTimeoutException) {
                            //判断超时异常
                            json.put("Code", 10003);
                            json.put("Memo", "访问超时");
                        }
                        if (e instanceof ConnectException) {
                            //判断连接异常
                            json.put("Code", 10002);
                            json.put("Memo", "网络连接异常");
                        }
                        LogUtils.e("onFailure: " + json.toString());
                        // Failure JSON is routed through onJsonObjectMethod, so the 1010 re-login
                        // and Code-based routing apply to uploads too.
                        onJsonObjectMethod(reqUrl,json.toString(),callBack);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtils.e("onResponsees: " + response.isSuccessful());
                    if (response != null) {//回调的方法执行在子线程。
                        // A successful reply is decrypted with the same helper instance before it
                        // is parsed.
                        if (response.isSuccessful()) {
                            byte[] bs = response.body().bytes();
                            onJsonObjectMethod(reqUrl,appApiEncrypt.DeEncrypt(bs),callBack);
                        }
                    }
                    try {
                        // Closing before building the error keeps the connection returned to the
                        // shared pool, since this body is never read.
                        if (!response.isSuccessful()) {
                            response.close();//未读的回复体也要关闭，释放连接
                            JSONObject json = new JSONObject();
                            json.put("Code", response.code());
                            json.put("Memo", "连接异常");
                            onJsonObjectMethod(reqUrl, json.toString(), callBack);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e1) {
            // Catches exceptions from file parts, resource lookups and encryption that occur
            // before the request is enqueued.
            LogUtils.e("TokenRequestAndFileException: " + e1.getMessage());
        }
    }
    /**
     * Encrypted token request whose reply is handed back as raw bytes. The bytes are not decrypted
     * and not parsed, so the server's Code field and the 1010 re-login do not apply here.
     */
    public void TokenRequestGetByte(String url, Map<String, String> params, final getByteCallBack callBack) {
        String reqUrl = "http://api.service.example:85/v1/encrypt" + url;
        FormBody.Builder builder = new FormBody.Builder();
        if (params == null || params.isEmpty()) {
            params = new HashMap<>();
        }
        AppApiEncrypt appApiEncrypt = new AppApiEncrypt();
        builder.add(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
        builder.add(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv

        // The token is always added, so the map is never empty here and the following
        // null-and-empty guard always passes.
        params.put("token", SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.key_api_token)));//添加Token参数到请求参数
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!(entry.getKey() == null || entry.getValue() == null)) {
                    builder.add(appApiEncrypt.Encrypt(entry.getKey()), appApiEncrypt.Encrypt(entry.getValue()));//请求参数，拼接到Form表单
                    LogUtils.d(reqUrl + "请求参数 " + entry.getKey() + ":" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
                    LogUtils.d(reqUrl + "加密后 " + appApiEncrypt.Encrypt(entry.getKey()) + ":" + ("token".equals(entry.getKey()) ? "***" : appApiEncrypt.Encrypt(entry.getValue())));
                }
            }
        }
        //构建RequestBody
        FormBody body = builder.build();
        //创建请求
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();
        //通过OkHttpClient创建Call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//失败回调方法
                LogUtils.e("onFailure: " + e.getMessage());
                // Every network failure collapses to a null array, so the caller sees one fixed
                // error message with no code.
                onByteMethod(null, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.e("onResponse:TokenRequestGetByte" + response.code());
                if (response!=null&&response.isSuccessful()) {//回调的方法执行在子线程。
                    // The full body is loaded into memory, so very large downloads cost their
                    // whole size in heap.
                    byte[] bs = response.body().bytes();
                    onByteMethod(bs,callBack);
                }
                try {
                    // Any non-2xx status also becomes a null array. The status code is not passed
                    // on to the callback.
                    if (!response.isSuccessful()) {
                        response.close();//未读的回复体也要关闭，释放连接
                        JSONObject json = new JSONObject();
                        json.put("Code", response.code());
                        json.put("Memo", "连接异常");
                        onByteMethod(null, callBack);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Encrypted token request whose reply bytes are decoded straight into a Bitmap. As with
     * TokenRequestGetByte, the reply is not decrypted and its JSON codes are not checked.
     */
    public void TokenRequestGetIMG(String url, Map<String, String> params, final getImgCallBack callBack) {
        String reqUrl = "http://api.service.example:85/v1/encrypt" + url;
        FormBody.Builder builder = new FormBody.Builder();
        if (params == null || params.isEmpty()) {
            params = new HashMap<>();
        }
        AppApiEncrypt appApiEncrypt = new AppApiEncrypt();
        builder.add(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
        builder.add(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv

        params.put("token", SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.key_api_token)));//添加Token参数到请求参数
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!(entry.getKey() == null || entry.getValue() == null)) {
                    builder.add(appApiEncrypt.Encrypt(entry.getKey()), appApiEncrypt.Encrypt(entry.getValue()));//请求参数，拼接到Form表单
                    LogUtils.d(reqUrl + "请求参数 " + entry.getKey() + ":" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
                    LogUtils.d(reqUrl + "加密后 " + appApiEncrypt.Encrypt(entry.getKey()) + ":" + ("token".equals(entry.getKey()) ? "***" : appApiEncrypt.Encrypt(entry.getValue())));
                }
            }
        }
        //构建RequestBody
        FormBody body = builder.build();
        //创建请求
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();
        //通过OkHttpClient创建Call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//失败回调方法
                try {
                    JSONObject json = new JSONObject();
                    // The Code and Memo worked out here are only logged. The callback just
                    // receives null and therefore the generic connection error.
                    if (e instanceof UnknownHostException || e instanceof ConnectException) {
                        json.put("Code", 10001);
                        json.put("Memo", "未连接网络");
                    }
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        json.put("Code", 10003);
                        json.put("Memo", "访问超时");
                    }
                    if (e instanceof ConnectException) {
                        //判断连接异常
                        json.put("Code", 10002);
                        json.put("Memo", "网络连接异常");
                    }
                    LogUtils.e("onFailure: " + json.toString());
                    onImgMethod(null, callBack);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response!=null&&response.isSuccessful()) {//回调的方法执行在子线程。
                    byte[] bs = response.body().bytes();
                    // decodeByteArray returns null for data it cannot decode, such as an error
                    // page or a JSON reply with status 200, and that null reaches onError through
                    // onImgMethod.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                    onImgMethod(bitmap,callBack);
                }
                try {
                    // A non-2xx status is reported the same way as an undecodable image: through a
                    // null bitmap.
                    if (!response.isSuccessful()) {
                        response.close();//未读的回复体也要关闭，释放连接
                        JSONObject json = new JSONObject();
                        json.put("Code", response.code());
                        json.put("Memo", "连接异常");
                        onImgMethod(null, callBack);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Encrypted form POST without the API token, reporting through getStringCallBack. Only the
     * parameters the caller passes are sent, besides the key and IV.
     */
    public void baseRequest(String url, Map<String, String> params, final getStringCallBack callBack) {
        final String reqUrl = "http://api.service.example:85/v1/encrypt" + url;
        FormBody.Builder builder = new FormBody.Builder();
        if (params == null || params.isEmpty()) {
            params = new HashMap<>();
        }

        AppApiEncrypt appApiEncrypt = new AppApiEncrypt();
        builder.add(Application.getContext().getString(R.string.form_app_key),appApiEncrypt.getApiKey());//Appkey
        builder.add(Application.getContext().getString(R.string.form_app_iv),appApiEncrypt.getApiIv());//AppIv
        // The map is only read here, never modified, so unlike the Token* methods the caller's map
        // is left unchanged.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!(entry.getKey() == null || entry.getValue() == null)) {
                builder.add(appApiEncrypt.Encrypt(entry.getKey()), appApiEncrypt.Encrypt(entry.getValue()));//请求参数，拼接到Form表单
                LogUtils.d(reqUrl + "请求参数 " + entry.getKey() + ":" + entry.getValue());
            }
        }
        //构建RequestBody
        FormBody body = builder.build();
        //创建请求
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();
        //通过OkHttpClient创建Call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//失败回调方法
                try {
                    JSONObject json = new JSONObject();
                    json.put("Code", 10002);//其它网络异常
                    json.put("Memo", "网络连接异常");
                    if (e instanceof UnknownHostException || e instanceof ConnectException) {
                        json.put("Code", 10001);
                        json.put("Memo", "未连接网络");
                    }
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        json.put("Code", 10003);
                        json.put("Memo", "访问超时");
                    }
                    if (e instanceof ConnectException) {
                        //判断连接异常
                        json.put("Code", 10002);
                        json.put("Memo", "网络连接异常");
                    }
                    LogUtils.e("onFailure: " + json.toString());
                    // Network failures use the same Code mapping as TokenRequest but reach the
                    // string dispatcher, so the caller gets onError(code, memo) and then finish.
                    onJsonStringMethod(reqUrl, json.toString(), callBack);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response!=null&&response.isSuccessful()){
					byte[] bs = response.body().bytes();
                    // The decrypted text is parsed on the main thread. If decryption yields null,
                    // the dispatcher reports a parse error with Code -1.
                    onJsonStringMethod(reqUrl,appApiEncrypt.DeEncrypt(bs),callBack);
                }
                try {
                    // A non-2xx status becomes onError with the HTTP status as Code. For example,
                    // a 404 gives onError(404, ...) followed by finish.
                    if (!response.isSuccessful()) {
                        response.close();//未读的回复体也要关闭，释放连接
                        JSONObject json = new JSONObject();
                        json.put("Code", response.code());
                        json.put("Memo", "连接异常");
                        onJsonStringMethod(reqUrl, json.toString(), callBack);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

}
