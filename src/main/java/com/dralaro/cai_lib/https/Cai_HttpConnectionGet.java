/*
 * Runs one HTTP GET on its own thread and hands the result back through an Android Handler. A
 * subclass supplies the URL, query string and dialog text, turns the body into a Message in
 * getHttpJson, and receives that Message in getHttpResult. start shows a LoadingProgressDialog
 * when asked, run fetches and sends the Message, and the handler cancels the dialog before calling
 * getHttpResult. runInMain does the same fetch on the calling thread, with no dialog and no
 * handler.
 */
package com.dralaro.cai_lib.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class Cai_HttpConnectionGet extends Thread {
    private LoadingProgressDialog lpd;
    private Context context;

    public Cai_HttpConnectionGet(Context context) {
        this.context = context;
        // A Handler built with no arguments binds to the Looper of the thread that builds it, so
        // build this object on the UI thread if getHttpResult and lpd.cancel must run there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (lpd != null) {
                    lpd.cancel();
                }
                getHttpResult(msg);

            }
        };
    }

    public synchronized void start() {
        // The dialog is shown before super.start, so it already exists when the result arrives and
        // the handler can cancel it.
        if (setDialogShow() && context != null) {
            lpd = new LoadingProgressDialog();
            lpd.create(context, 0);
            lpd.setTitle(setDialogTitle());
            lpd.setMessage(setDialogMessage());
            lpd.show();
        }
        super.start();
    }

    /**
     * 此为不显示进度条和不在多线程中的构造函数
     *
     * @param IsA
     */
    public Cai_HttpConnectionGet(boolean IsA) {

    }

    public abstract String setDialogTitle();

    public abstract String setDialogMessage();

    public abstract boolean setDialogShow();

    public abstract String setHttpParams();

    public abstract String setHttpURL();

    public abstract Message getHttpJson(Message msg, String strJson);

    public abstract void getHttpResult(Message msg);

    private Handler handler;

    public void run() {
        super.run();
        // start is synchronized on this too, so the body of run waits until start has returned.
        synchronized (this) {
            String httpResult = httpConnection(setHttpParams());
            Message message = getHttpJson(null, httpResult);
            if (message == null) {
                message = new Message();
                // -1000 with "Message is null" marks a subclass that returned no Message, so
                // getHttpResult is still called and the dialog still closes.
                message.arg1 = -1000;
                message.obj = "Message is null";
            }
            handler.sendMessage(message);

        }
    }

    /**
     * 不在多线程中调用
     */
    public void runInMain() {
        String httpResult = httpConnection(setHttpParams());
        // The Message returned by getHttpJson is dropped here, so the subclass must act on the
        // result inside getHttpJson.
        getHttpJson(null, httpResult);
    }

    private String httpConnection(String params) {
        String strJson = "";
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both timeouts are fixed at 60 seconds and do not use Configuration.
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            // params is appended as it stands, so setHttpParams must supply its own "?" and any
            // URL encoding.
            HttpGet httpGet = new HttpGet(setHttpURL() + params);
            Mlog.d("Cai_url = " + setHttpURL() + params);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                // EntityUtils decodes as ISO-8859-1 when the response names no charset. Only then
                // do the next lines turn those characters back into the raw bytes and decode them
                // again as UTF-8; a body in its declared charset is already decoded.
                strJson = EntityUtils.toString(response.getEntity());
                //对http请求回来的json数据进行一次转码，以最大程度保证数据可以正确显示
                if (EntityUtils.getContentCharSet(response.getEntity()) == null)
                    strJson = new String(strJson.getBytes("ISO8859-1"), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strJson;
    }
}
