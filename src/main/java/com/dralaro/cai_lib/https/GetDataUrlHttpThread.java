/*
 * Fetches a download index from a server on a background thread and hands its first record to a
 * callback. The base class builds the GET URL from setHttpURL plus setHttpParams, runs the
 * request, passes the response body to getHttpJson on the worker thread, and delivers the returned
 * Message to getHttpResult through its Handler. getHttpJson fills the dataURLInfo field, and
 * getHttpResult passes that same object to DataURLInterface when arg1 is 1. A loading dialog with
 * a resource-string message is shown while the request runs.
 */
package com.dralaro.cai_lib.https;

import android.content.Context;
import android.os.Message;

import com.dralaro.cai_lib.infos.DataURLInfo;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib_tolls.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataUrlHttpThread extends HurrayHttpConnectionGet {

    public interface DataURLInterface{
        void getURL(boolean isDone, DataURLInfo dataURLInfo);
    }

    private String site, Server_Url;

    public GetDataUrlHttpThread(Context context, String site, String Server_Url, DataURLInterface dataURLInterface){
        super(context);
        this.Server_Url = Server_Url;
        this.site = site;
        this.dataURLInterface = dataURLInterface;
    }

    /**
     * One instance, filled on the worker thread by getHttpJson and handed to the callback
     * afterwards; keys absent from the JSON leave the matching fields untouched.
     */
    private DataURLInfo dataURLInfo = new DataURLInfo();

    private DataURLInterface dataURLInterface;

    @Override
    public void getHttpResult(Message message) {
        // arg1 comes from getHttpJson: 1 after a successful parse, -1 after any exception; the
        // base class's -1000 code falls into default, so the callback is not invoked for it.
        switch (message.arg1) {
            case 1:
                dataURLInterface.getURL(true, dataURLInfo);
                break;
            case -1:
                dataURLInterface.getURL(false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public String setHttpParams() {
        StringBuffer params = new StringBuffer();
        params.append("&site=").append(site);
        return params.toString();
    }

    @Override
    public String setHttpURL() {
        // Server_Url is concatenated directly, so it must already end where query parameters can
        // begin; the full request becomes Server_Url +
        // "option=com_daolan&format=raw&task=downloadindex&site=" + site.
        return Server_Url+"option=com_daolan&format=raw&task=downloadindex";
    }

    @Override
    public Message getHttpJson(Message message, String json) {
        // Both callers in the base class pass null as message, so it is ignored and a fresh
        // Message carries the status.
        Message result = Message.obtain();
        Mlog.d("data_url" + json);
        try {
            // Expects a JSON array and reads only element 0; an empty body, which httpConnection
            // returns on failure, or an empty array throws here and sets arg1 to -1.
            JSONArray jsonArray = new JSONArray(json);

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.has("id")){
                dataURLInfo.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("version")){
                dataURLInfo.setVersion(jsonObject.getString("version"));
            }
            if (jsonObject.has("name")){
                dataURLInfo.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("locale")) {
                dataURLInfo.setLocale(jsonObject.getString("locale"));
            }
            if (jsonObject.has("host1")){
                dataURLInfo.setHost1(jsonObject.getString("host1"));
            }
            if (jsonObject.has("host2")){
                dataURLInfo.setHost2(jsonObject.getString("host2"));
            }
            if (jsonObject.has("host3")){
                dataURLInfo.setHost3(jsonObject.getString("host3"));
            }
            if (jsonObject.has("thumb_path")){
                dataURLInfo.setThumb_path(jsonObject.getString("thumb_path"));
            }
            if (jsonObject.has("data_path")){
                    dataURLInfo.setData_path(jsonObject.getString("data_path"));
            }
            result.arg1 = 1;
        } catch (Exception e) {
            result.arg1 = -1;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setDialogShow() {
        return true;
    }

    @Override
    public String setDialogTitle() {
        return null;
    }

    @Override
    public String setDialogMessage() {
        return getContext().getResources().getString(R.string.toast_check_update);
    }
}
