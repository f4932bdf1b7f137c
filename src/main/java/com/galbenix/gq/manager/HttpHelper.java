/*
 * Sends GET, form POST, JSON POST, DELETE and PUT requests to the app's server on a pooled
 * background thread, and hands each response body or exception to caller-supplied callbacks on the
 * main thread. Each send method first stores its callbacks in instance fields and then queues a
 * task on ThreadManager. That task lazily builds the one static HttpClient shared by all helpers,
 * runs the request, and posts a Message whose what code selects the callback in handler. The
 * static preferences reference is assigned only in getHttpHelper, so that factory must have run
 * before any request reads the token. sendSync instead blocks the calling thread and returns the
 * response stream.
 */
package com.galbenix.gq.manager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.SyncHttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求
 *
 */
@SuppressLint("HandlerLeak")
public class HttpHelper {
    protected static final String tag = "HttpHelper";
    /**
     * Message.what codes passed from worker tasks to handler. Each request kind has its own
     * success and failure pair, but the POST_JSON codes are routed to the same onSuccess and
     * onFailure fields as POST.
     */
    public static final int POST_SUCCESS = 0;
    public static final int POST_FAILURE = 1;
    protected static final int POST_JSON_SUCCESS = 8;
    protected static final int POST_JSON_FAILURE = 9;
    protected static final int GET_SUCCESS = 2;
    protected static final int GET_FAILURE = 3;
    protected static final int DELETE_SUCCESS = 4;
    protected static final int DELETE_FAILURE = 5;
    protected static final int PUT_SUCCESS = 6;
    protected static final int PUT_FAILURE = 7;

    /**
     * Callback slots filled by the send methods and read by handler. A second request of the same
     * kind on one instance overwrites them, so both answers reach the later pair.
     */
    private OnSuccess onSuccess;
    private OnFailure onFailure;
    private OnGetSuccess onGetSuccess;
    private OnGetFailure onGetFailure;
    private OnDeleteSuccess onDeleteSuccess;
    private OnDeleteFailure onDeleteFailure;
    /**
     * PUT reuses the OnSuccess and OnFailure interfaces but keeps its own fields, so a PUT and a
     * POST on one instance do not displace each other's callbacks.
     */
    private OnSuccess onPutSuccess;
    private OnFailure onPutFailure;

    /**
     * Created lazily by whichever request runs first, then shared by every helper instance; the
     * thread-safe connection manager lets several pool threads execute on it at once.
     */
    private static HttpClient httpclient;
    /**
     * Read on worker threads for the saved token; stays null until getHttpHelper has been called
     * at least once.
     */
    private static SharedPreferences sp;

    /**
     * The host comes from the gq.host system property when it is set, otherwise from the built-in
     * default.
     */
    private static final String mLocalhost =System.getProperty("gq.host", "203.0.113.10");//服务器
    public static final int PORT =2337;//端口号
    /**
     * Every full endpoint below is this prefix plus a path, so changing the host or PORT here
     * moves them all.
     */
    private static final String mURL ="http://"+mLocalhost+":"+PORT+"/";//服务器地址
    public static final String LOGIN = mURL + "auth/clientAuth";//登录
    public static final String REGIST = mURL + "user/createClient";//注册
    public static final String FORGET_PWD = mURL + "user/resetPassword";//忘记密码
    public static final String CALLBACKCODE = mURL + "VerifyCode/send";//回调code
    public static final String CALLBACKMOBILE = mURL + "auth/validateMobile";//回调手机号
    public static final String MODIFYPWD = mURL + "user/changePassword";//修改密码
    public static final String CALLBACKWECHAT = mURL + "user/createClientByWeixin";//微信绑定时就注册该用户
    public static final String WEIXINAUTH = mURL + "auth/weixinAuth";//微信认证
    public static final String BINDWECHATURL = mURL + "user/bindWeixin";//微信绑定用户
    public static final String  UNBINDWECHATURL= mURL + "user/unbindWeixin";//取消微信绑定
    /**
     * Same address as GET_USER; both resolve to user/me.
     */
    public static final String  GETWECHATSTATE= mURL + "user/me";//查询微信绑定状态
    public static final String GET_USER = mURL + "user/me";//查询用户信息
    public static final String SIGNIN = mURL + "StoreSignIn/create";//店铺签到
    public static final String CHECK_SIGNIN = mURL + "StoreSignIn/isSignIn";//查询是否已签到
    public static final String CITYLIST = mURL + "city.json";//城市列表
    public static final String CHECK_IMAGE_EXIST_URL = mURL + "brand/findByDate";//检查图片服务器地址
    /**
     * A relative path with no server prefix, unlike most constants here; this class never joins it
     * to BASE_URL, so that is left to the caller.
     */
    public static final String STORE_SEARCH = "store/searchByAPP";//店铺搜索
    public static final String NEARLY_STORE_SEARCH = "store/searchAroundStore";//附近店铺搜索
    public static final String STORE_FEED_BACK = mURL + "storeFeedBack";//店铺反馈
    public static final String FEED_BACK = mURL + "feedBack";//意见反馈
    /**
     * Also relative, like STORE_SEARCH and NEARLY_STORE_SEARCH.
     */
    public static final String STORE_COMMENT = "viewStoreComment";//查看评论
    public static final String STORE_DISCOUNT = "ViewPromoDetail";//查看优惠
    public static final String UPLOAD_IMAGE = mURL + "StoreComment";//上传图片
    public static final String BASE_URL=mURL;

    /**
     * For storeId 42 this yields the server prefix followed by store/42/share.
     */
    public static String getShareURL(int storeId) {
        return mURL + "store/" + storeId + "/share";
    }

    /** One helper per request, so that each answer reaches its own callbacks. */
    public static HttpHelper getHttpHelper() {
        // This is the only place the static preferences are set. Every later send reads the token
        // through them, so a helper made with new before any call here would have no preferences
        // to read.
        sp = PreferenceManager.getDefaultSharedPreferences(ToastUtil.getContext());
        return new HttpHelper();
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    public void sendVerCode(String phone) {
        LogUtils.verbose("正在发送", "phone:" + phone);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("mobile", phone));
        // Uses a fresh helper rather than this one, so the callbacks occupy the new instance's
        // fields; the outcome is only shown as a toast.
        getHttpHelper().sendPost(CALLBACKCODE, list, new OnSuccess() {

            @Override
            public void parseJson(String json) {
                LogUtils.verbose(tag, "json=" + json);
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    // getBoolean throws when success is missing or not a boolean, which lands in
                    // the outer catch and shows the failure toast.
                    boolean success = object.getBoolean("success");
                    if (success) {
                        ToastUtil.showToast("发送成功");
                    } else {
                        // A false result without a message string is only logged, so no toast
                        // appears at all.
                        try {
                            ToastUtil.showToast(object.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    ToastUtil.showToast("发送失败");
                    e.printStackTrace();

                }
            }

        }, new OnFailure() {

            @Override
            public void error(Exception e) {
            }
        });

    }

    /**
     * 根据url获取返回的数据
     *
     * @param url
     */
    public void sendGet(final String url, OnGetSuccess onGetSuccess, OnGetFailure onGetFailure) {
        // Callbacks are stored before the task is queued, so they are already in place when
        // handler receives the result.
        this.onGetSuccess = onGetSuccess;
        this.onGetFailure = onGetFailure;
        ThreadManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                // The first request of any kind builds the shared client. Plain http on port 80
                // and https on port 443 are registered so either URL scheme can be executed.
                if (httpclient == null) {
                    // 创建 HttpParams 以用来设置 HTTP 参数
                    HttpParams params = new BasicHttpParams();

                    // 创建一个 HttpClient 实例
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                    SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslSf, 443));

                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, params);
                }
                HttpGet httpRequest = new HttpGet();
                // The token is read at send time from the key token; an empty or absent value
                // sends the request without an Authorization header.
                String token = sp.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    LogUtils.verbose(tag, "token: present");
                    httpRequest.addHeader("Authorization", "Bearer " + token);
                }
                String result = "";
                try {
                    // A malformed url makes the URI constructor throw here, which is reported
                    // through GET_FAILURE just like a network error.
                    httpRequest.setURI(new URI(url));
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse
                            .getEntity().getContent(), HTTP.UTF_8));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    String NL = System.getProperty("line.separator");

                    // Each line gets the platform line separator appended. A body of {} therefore
                    // arrives as {} plus a trailing separator, and a body with no newline still
                    // gains one.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + NL);
                    }

                    result = sb.toString();
                    reader.close();
                    // Any response with a readable body is delivered as GET_SUCCESS whatever its
                    // status code. Posting through handler moves delivery onto the main thread.
                    Message msg = new Message();
                    msg.what = GET_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = GET_FAILURE;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever pool thread
     * finished the request. The what code alone chooses which stored callback field is called.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POST_SUCCESS) {
                String result = (String) msg.obj;
                onSuccess.parseJson(result);
            } else if (msg.what == POST_FAILURE) {
                Exception e = (Exception) msg.obj;
                onFailure.error(e);
            } else if (msg.what == GET_SUCCESS) {
                String result = (String) msg.obj;
                onGetSuccess.parseJson(result);
            } else if (msg.what == GET_FAILURE) {
                Exception e = (Exception) msg.obj;
                onGetFailure.error(e);
            } else if (msg.what == DELETE_SUCCESS) {
                String result = (String) msg.obj;
                onDeleteSuccess.parseJson(result);
            } else if (msg.what == DELETE_FAILURE) {
                Exception e = (Exception) msg.obj;
                onDeleteFailure.error(e);
            } else if (msg.what == PUT_SUCCESS) {
                String result = (String) msg.obj;
                onPutSuccess.parseJson(result);
            } else if (msg.what == PUT_FAILURE) {
                Exception e = (Exception) msg.obj;
                onPutFailure.error(e);
            }else if(msg.what ==POST_JSON_SUCCESS){
                String result = (String) msg.obj;
                onSuccess.parseJson(result);
            }else if(msg.what ==POST_JSON_FAILURE){
                Exception e = (Exception) msg.obj;
                onFailure.error(e);
            }

        }
    };

    /**
     * POST 表单请求
     *
     * @param url
     * @param params
     * @param onSuccess
     * @param onFailure
     */
    public void sendPost(final String url, final List<? extends NameValuePair> params, OnSuccess onSuccess, OnFailure onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        ThreadManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                if (httpclient == null) {
                    // 创建 HttpParams 以用来设置 HTTP 参数
                    HttpParams httpParams = new BasicHttpParams();

                    // 创建一个 HttpClient 实例
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                    SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslSf, 443));

                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, httpParams);
                }
                HttpPost httpPost = new HttpPost(url);

                // Same token rule as sendGet: the header is added only when a non-empty token is
                // stored.
                String token = sp.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    LogUtils.verbose(tag, "token: present");
                    httpPost.addHeader("Authorization", "Bearer " + token);
                }
                try {
                    // Parameters are URL-encoded as UTF-8 form fields; an encoding error is caught
                    // below and reported as POST_FAILURE.
                    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httpPost);
                    // EntityUtils returns the body unchanged, unlike the line-by-line reading in
                    // sendGet and sendDelete, which adds separators.
                    String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    Message msg = new Message();
                    msg.what = POST_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Failures are passed on without being printed here, unlike sendGet and
                    // sendDelete.
                    Message msg = new Message();
                    msg.what = POST_FAILURE;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * post json
     * @param url
     * @param json
     * @param onSuccess
     * @param onFailure
     */
    public void postJSON(final String url,final String json,OnSuccess onSuccess,OnFailure onFailure){
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        ThreadManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                if (httpclient == null) {
                    // 创建 HttpParams 以用来设置 HTTP 参数
                    HttpParams httpParams = new BasicHttpParams();

                    // 创建一个 HttpClient 实例
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                    SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslSf, 443));

                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, httpParams);
                }
                HttpPost httpPost = new HttpPost(url);
                String token = sp.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    LogUtils.verbose(tag, "token: present");
                    httpPost.addHeader("Authorization", "Bearer " + token);
                }
                try {
                    // The JSON string is sent as given, encoded in UTF-8; it is not parsed or
                    // checked here.
                    StringEntity entity =new StringEntity(json, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    Message msg = new Message();
                    // These codes are distinct from sendPost's, though handler routes both pairs
                    // to onSuccess and onFailure.
                    msg.what = POST_JSON_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = POST_JSON_FAILURE;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * DELETE 请求
     * @param url
     * @param onDeleteSuccess
     * @param onDeleteFailure
     */
    public void sendDelete(final String url, OnDeleteSuccess onDeleteSuccess, OnDeleteFailure onDeleteFailure) {
        this.onDeleteSuccess = onDeleteSuccess;
        this.onDeleteFailure = onDeleteFailure;
        ThreadManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                if (httpclient == null) {
                    // 创建 HttpParams 以用来设置 HTTP 参数
                    HttpParams params = new BasicHttpParams();

                    // 创建一个 HttpClient 实例
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                    SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslSf, 443));

                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, params);
                }
                // DELETE and PUT add no Authorization header, unlike GET and the two POST methods.
                HttpDelete request = new HttpDelete();
                String result = "";
                try {
                    request.setURI(new URI(url));
                    HttpResponse response = httpclient.execute(request);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
                            .getContent(), HTTP.UTF_8));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    String NL = System.getProperty("line.separator");
                    // Same line-by-line read as sendGet, so the result ends with a line separator.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + NL);
                    }

                    result = sb.toString();
                    reader.close();
                    Message msg = new Message();
                    msg.what = DELETE_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = DELETE_FAILURE;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * put 方法
     * @param url
     * @param params
     */
    public void sendPut(final String url, final List<? extends NameValuePair> params, OnSuccess onSuccess, OnFailure onFailure) {
        // Stored in the PUT-specific fields, so handler answers PUT_SUCCESS and PUT_FAILURE
        // through these and not through the POST pair.
        this.onPutSuccess = onSuccess;
        this.onPutFailure = onFailure;
        ThreadManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                if (httpclient == null) {
                    // 创建 HttpParams 以用来设置 HTTP 参数
                    HttpParams httpParams = new BasicHttpParams();

                    // 创建一个 HttpClient 实例
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                    SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslSf, 443));

                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, httpParams);
                }
                HttpPut httpPut = new HttpPut(url);
                try {
                    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpPut.setEntity(entity);
                    HttpResponse response = httpclient.execute(httpPut);
                    String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    // Logs the full response body before delivery.
                    LogUtils.verbose(tag, result);
                    Message msg = new Message();
                    msg.what = PUT_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = PUT_FAILURE;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 同步请求
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method,String url)  {
        // Runs on the calling thread and blocks until the response arrives, so Android forbids
        // calling it from the main thread.
        if (url == null) throw new IllegalArgumentException("url may not be null");
        HttpRequest request = new HttpRequest(method, url);
        return sendSyncRequest(request, null);
    }

    /**
     * Builds the shared client if no asynchronous request has done so yet, then hands it to an
     * xUtils SyncHttpHandler. The cast holds because httpclient is only ever assigned a
     * DefaultHttpClient. No token header is added on this path.
     */
    private ResponseStream sendSyncRequest(HttpRequest request, RequestParams requestParams)  {
        if (httpclient == null) {
            // 创建 HttpParams 以用来设置 HTTP 参数
            HttpParams params = new BasicHttpParams();

            // 创建一个 HttpClient 实例
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            httpclient = new DefaultHttpClient(ccm, params);
        }
        SyncHttpHandler handler = new SyncHttpHandler((AbstractHttpClient)httpclient, new BasicHttpContext(), "UTF-8");
        // The expiry of 60000 ms is one minute.
        handler.setExpiry(60000L);
        handler.setHttpRedirectHandler(null);
        // sendSync always passes null here.
        request.setRequestParams(requestParams);
        return handler.sendRequest(request);
    }

    /**
     * Receives, on the main thread, the raw body of a form POST, a JSON POST or a PUT; despite the
     * method name, nothing has been parsed yet.
     */
    public interface OnSuccess {
        void parseJson(String json);
    }

    /**
     * Receives, on the main thread, the exception thrown while building, sending or reading the
     * request.
     */
    public interface OnFailure {
        void error(Exception e);
    }

    public interface OnGetSuccess {
        void parseJson(String json);
    }

    public interface OnGetFailure {
        void error(Exception e);
    }

    public interface OnDeleteSuccess {
        void parseJson(String json);
    }

    public interface OnDeleteFailure {
        void error(Exception e);
    }
}
