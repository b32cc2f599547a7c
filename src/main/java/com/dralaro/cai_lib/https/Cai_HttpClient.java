/*
 * Sends one HTTP request at a time through Apache's DefaultHttpClient and returns the response
 * body as text. Each request method builds a fresh client from this instance's connection and read
 * timeouts, which the setters can change. It then runs one GET, POST, PUT or DELETE and reads the
 * body only when the status is exactly 200. GET methods build their query with getParams or
 * Cai_HttpParams.getParams, and the JSON methods send a JSONObject as a UTF-8 body. Methods
 * returning String give "" when no body is read, and those returning ResultInfo, which also
 * carries every response header, give null; request methods print exceptions instead of throwing
 * them.
 */
package com.dralaro.cai_lib.https;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.net.Uri;

public class Cai_HttpClient implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "com.redone.bureau.internet.HttpClient";
    private static final boolean DEBUG = Configuration.getDebug();

    private static final int OK = 200;

    public static final int CAI_GET = 1;
    public static final int CAI_POST = 2;
    public static final int CAI_PUT = 3;
    public static final int CAI_PATCH = 4;
    public static final int CAI_DELETE = 5;

    /**
     * These start with the Configuration defaults when the object is built, and setRetryCount and
     * setRetryIntervalSecs replace them.
     */
    private int mRetryCount = Configuration.getRetryCount();
    private int mRetryIntervalMillis = Configuration.getRetryIntervalSecs();

    /**
     * Connection timeout handed to HttpConnectionParams on every request, which HttpClient reads
     * as milliseconds.
     */
    private int mConnectionTimeout = Configuration.getConnectionTimeout();

    /**
     * Applied as the socket read timeout (SO_TIMEOUT) of every request.
     */
    private int mReadTimeout = Configuration.getReadTimeout();

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        // The argument is passed through Configuration.getConnectionTimeout, and the stored value
        // is that method's result, not the raw argument.
        this.mConnectionTimeout = Configuration.getConnectionTimeout(connectionTimeout);
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = Configuration.getReadTimeout(readTimeout);
    }

    public void setRetryCount(int retryCount) {
        // Negative counts are rejected before Configuration sees the value, while zero is
        // accepted.
        if (retryCount < 0) {
            throw new IllegalArgumentException("RetryCount cannot be negative.");
        }
        this.mRetryCount = Configuration.getRetryCount(retryCount);
    }

    public void setRetryIntervalSecs(int retryIntervalSecs) {
        // Negative values are rejected here, and the accepted value is passed through
        // Configuration before it is stored.
        if (retryIntervalSecs < 0) {
            throw new IllegalArgumentException("RetryInterval cannot be negative.");
        }
        this.mRetryIntervalMillis = Configuration.getRetryIntervalSecs(retryIntervalSecs);
    }

    /**
     * 获取get请求json返回值,带参数请求--参数拼接在地址中
     *
     * @param url--请求地址
     * @param info--拼接参数
     * @return
     */
    public String getResult(String url, Cai_HttpParams info) {
        // The result stays "" when the status is not 200 or anything throws, so an empty string
        // covers both an empty body and a failed request.
        String strJson = "";
        try {
            // A new parameter set and client are built on every call, so a timeout changed through
            // the setters applies from the next request on.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpGet httpGet;
            if (info != null) {
                // The query from Cai_HttpParams, whose values it URL-encodes, is appended as is. A
                // null info sends the bare URL.
                httpGet = new HttpGet(url + info.getParams());
            } else {
                httpGet = new HttpGet(url);
            }
            HttpResponse response = httpClient.execute(httpGet);
            // Only status 200 counts as success, so any other code, including another 2xx, leaves
            // the result empty.
            if (response.getStatusLine().getStatusCode() == OK) {
                strJson = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            // Any exception in the try block, such as a timeout or a malformed URL, is printed and
            // swallowed, and the method still returns.
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * get请求
     *
     * @param url
     * @param info
     * @return
     */
    public String getResult_get(String url, HashMap<String, String> info) {
        String strJson = "";
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // Only spaces in the base URL are escaped here, so "a b" becomes "a%20b". The appended
            // parameters are encoded by getParams.
            url = url.replace(" ", "%20");
            HttpGet httpGet;
            if (info != null) {
                // A null map sends the base URL unchanged, and an empty map does the same because
                // getParams then returns "".
                httpGet = new HttpGet(url + getParams(info));
            } else {
                httpGet = new HttpGet(url);
            }
            // Every call sends the same fixed X-Request-ID value.
            httpGet.setHeader("X-Request-ID", "YOUR_REQUEST_ID");
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == OK) {
                strJson = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * HashMap iteration order is unspecified, so the pair order can change between runs. The first
     * pair gets "?" and each later pair is joined with "&". For example, {a=1, b=2} gives
     * "?a=1&b=2" or "?b=2&a=1". An empty map gives "", and a null value is written as "null". Values
     * are URL-encoded as UTF-8 (a space becomes %20), keys are not.
     */
    public String getParams(HashMap<String, String> info) {
        StringBuffer params = new StringBuffer();
        // Callers check info for null before calling, because keySet on a null map throws.
        Set<String> keys = info.keySet();
        Iterator<String> it = keys.iterator();
        if (it.hasNext()) {
            String key = it.next();
            params.append("?").append(key).append("=").append(Uri.encode(info.get(key)));
            while (it.hasNext()) {
                key = it.next();
                params.append("&").append(key).append("=").append(Uri.encode(info.get(key)));
            }
        }
        return params.toString();
    }

    /**
     * 获取post方式json返回值，参数放在body，此为标准方式
     *
     * @param url-----请求地址
     * @param info-----请求参数
     * @return
     */
    public String getResult_post(String url, List<NameValuePair> info) {
        String strJson = "";
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            // The pairs are form-encoded as UTF-8 into the body, so [name=a b] is sent as
            // name=a+b, and the entity sets the application/x-www-form-urlencoded content type.
            UrlEncodedFormEntity en = new UrlEncodedFormEntity(info, "UTF-8");
            httpPost.setEntity(en);

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == OK) {
                strJson = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * 获取post方式json返回值，参数以json对象形式防止，此方式是Cai请求方式
     *
     * @param url------请求地址
     * @param info-----请求参数
     * @return
     */
    public String getResult_post2(String url, JSONObject info) {
        String strJson = "";
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);

            // The JSON text of info becomes the UTF-8 body, and a null info throws inside the try,
            // so the method returns "".
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("X-Request-ID", "YOUR_REQUEST_ID");
            httpPost.setEntity(new StringEntity(info.toString(), "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == OK) {
                strJson = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * 获取post方式json返回值，参数放在body，将http返回Header带出
     *
     * @param url-----请求地址
     * @param info-----请求参数
     * @return
     */
    public ResultInfo getResult_post3(String url, List<KeyValue> keyValues, JSONObject info) {
        // This stays null unless the status is 200, so callers must check for null before reading
        // the headers or the JSON.
        ResultInfo resultInfo = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
            // Caller headers are added after Content-Type, and addHeader appends rather than
            // replaces, so a Content-Type entry in keyValues is sent alongside the JSON one. A
            // null keyValues throws inside the try, and the method returns null.
            for (int ik = 0; ik < keyValues.size(); ik++) {
                httpPost.addHeader(keyValues.get(ik).getKey(), keyValues.get(ik).getValue());
            }
            httpPost.setEntity(new StringEntity(info.toString(), "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == OK) {
                resultInfo = new ResultInfo();
                // getAllHeaders keeps every response header, repeated names included, so callers
                // can read values such as tokens along with the body.
                resultInfo.setHeaders(response.getAllHeaders());
                resultInfo.setStrJson(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * @param keyValues
     * @param info
     * @return
     */
    public ResultInfo getResult_get3(String url, List<KeyValue> keyValues,
                                     HashMap<String, String> info) {

        ResultInfo resultInfo = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // URL and query handling match getResult_get, but this method adds caller headers and
            // returns a ResultInfo.
            url = url.replace(" ", "%20");
            HttpGet httpGet;
            if (info != null) {
                httpGet = new HttpGet(url + getParams(info));
            } else {
                httpGet = new HttpGet(url);
            }
            // Headers are added after the query is appended, and keyValues must be non-null (an
            // empty list adds none).
            for (int ik = 0; ik < keyValues.size(); ik++) {
                httpGet.addHeader(keyValues.get(ik).getKey(), keyValues.get(ik).getValue());
            }
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == OK) {
                resultInfo = new ResultInfo();
                resultInfo.setHeaders(response.getAllHeaders());
                resultInfo.setStrJson(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * @param url
     * @param info
     * @return
     */
    public ResultInfo getResult_put(String url, List<KeyValue> keyValues, JSONObject info) {
        ResultInfo resultInfo = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // Works like getResult_post3 with PUT: the same Content-Type and caller headers, a
            // JSON body from info, and a ResultInfo on status 200.
            HttpPut httpPut = new HttpPut(url);
            httpPut.addHeader("Content-Type", "application/json");
            for (int ik = 0; ik < keyValues.size(); ik++) {
                httpPut.addHeader(keyValues.get(ik).getKey(), keyValues.get(ik).getValue());
            }
            httpPut.setEntity(new StringEntity(info.toString(), "UTF-8"));
            HttpResponse response = httpClient.execute(httpPut);
            if (response.getStatusLine().getStatusCode() == OK) {
                resultInfo = new ResultInfo();
                resultInfo.setHeaders(response.getAllHeaders());
                resultInfo.setStrJson(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * Sends a DELETE with the caller's headers and no body, though the Content-Type header is
     * still set to JSON.
     */
    public ResultInfo getResult_delete(String url, List<KeyValue> keyValues) {
        ResultInfo resultInfo = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpDelete httpDelete = new HttpDelete(url);
            httpDelete.addHeader("Content-Type", "application/json");
            for (int ik = 0; ik < keyValues.size(); ik++) {
                httpDelete.addHeader(keyValues.get(ik).getKey(), keyValues.get(ik).getValue());
            }
            HttpResponse response = httpClient.execute(httpDelete);
            // As in the other ResultInfo methods, a non-200 status returns null even when the
            // server sent a body.
            if (response.getStatusLine().getStatusCode() == OK) {
                resultInfo = new ResultInfo();
                resultInfo.setHeaders(response.getAllHeaders());
                resultInfo.setStrJson(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }
}
