/*
 * Makes sure a site's offline data package and audio files are present and current, and downloads
 * them when needed. Construction creates the folders, records whether the existing files pass the
 * check, and asks DldataDownloadAPI for the server's package record. dataUpdate then opens the
 * database via dataOk, offers a download or update, or shows a no-data dialog. download sizes the
 * job with HEAD requests, then starts one FileDownloadTolls per audio file plus one for the
 * package zip, which ZipToll unpacks, and counts completions in num. Outcomes reach
 * OnBack.hasDate: true once the database is ready, false on refusal, no data or failure.
 */
package com.dralaro.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dralaro.apis.DldataDownloadAPI;
import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.cai_lib.tolls.CourtProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.Cai_AssetsDatabaseManager;
import com.dralaro.values.AppInfo;
import com.dralaro.values.AudioBean;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 用于数据包的下载... 校验...
 *
 *
 */
public class JQTool {

    private Context mContext;
    private AppInfo appInfo;
    private OnBack onBack;

    /**
     * True when CAI_CheckData accepted the image and map folders plus data.db; chooses between a
     * full download and an incremental update.
     */
    private boolean checkDataTag;

    private CourtProgressDialog cpd;
    private AlertDialog.Builder dialog;
    private Handler handler;

    /**
     * Files finished in this session, where the zip counts only after unpacking; dataDownloadOk
     * compares it with the expected total.
     */
    private int num = 0;

    public JQTool(Context context, AppInfo appInfo, OnBack onBack) {
        super();
        this.mContext = context;
        this.appInfo = appInfo;
        this.onBack = onBack;

        Values.JD_PATH = appInfo.getAppKey();

        // The whole check-and-download flow starts from the constructor, and its result arrives
        // later through onBack.
        checkJQData(appInfo.getAppKey());
    }

    public void dataOk() {
        // Clears the app's databases, points the asset database manager at the site folder, and
        // requests data.db there, closing every database before reporting true.
        new Cai_DataCleanManager().cleanDatabases(mContext);
        Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager
                .getManager(mContext);

        mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData") + appInfo.getAppKey() + "/");
        mg.getDatabase("data.db");

        Cai_AssetsDatabaseManager.closeAllDatabase();
        onBack.hasDate(true);
    }

    interface UpdateInterface{
        void Isnotupdate();
    }

    public interface OnBack {
        void hasDate(boolean isHas);
    }

    //检查文件
    private void checkJQData(final String site) {
        String path = getPath(site);
        CreateDir(path);

        String bgaPath = path + "backgroundAudioes";
        CreateDir(bgaPath);

        String bfaPath = path + "briefAudioes";
        CreateDir(bfaPath);

        List<String> data = new ArrayList<String>();
        data.add(path + "image");
        data.add(path + "map");

        String dataSQL = path + "data.db";

        // Only the image and map folders and data.db are checked; the two audio folders are just
        // created.
        checkDataTag = new CAI_CheckData().checkData(data, dataSQL);

        dataUpdate(site);

    }

    private void dataUpdate(final String site) {
        new DldataDownloadAPI(site, new DldataDownloadAPI.DldataIF() {
            @Override
            public void getInfo(final DldataBean dldata) {
                // Damaged files lead to a full-download offer. Intact files with something new
                // lead to an update offer, where declining still opens the current data. Otherwise
                // the current data opens. With no server record, intact files are used and the
                // no-data dialog appears otherwise.
                if (dldata != null) {
                    final DataDownloadUrl dataDownloadUrl = hasNew(dldata, site);

                    if (!checkDataTag) {//文件损坏.重新下载
                        downLoad(site, dataDownloadUrl, dldata);
                    } else if (dataDownloadUrl.isHasData()) {
                        Update(site, dataDownloadUrl, dldata, new UpdateInterface() {
                            @Override
                            public void Isnotupdate(){
                                dataOk();
                            }
                        });
                    } else {//不更新
                        dataOk();
                    }
                } else {//得不到数据.
                    if (checkDataTag) {
                        dataOk();
                    } else {
                        NoData();
                    }
                }
            }
        }).execute();
    }

    /**
     * Builds the fetch list by comparing the server record with the one saved in the site's dldata
     * file after the last complete download. The three zip URLs are the same data path on three
     * hosts, and download later keeps only one. hasData marks that anything needs fetching.
     */
    private DataDownloadUrl hasNew(DldataBean dldata, String site) {

        DataDownloadUrl downloadUrl = new DataDownloadUrl();
        List<String> zipUrls = new ArrayList<String>();
        List<AudioBean> bgUrls = new ArrayList<AudioBean>();
        List<AudioBean> bfUrls = new ArrayList<AudioBean>();

        downloadUrl.setZipUrl(zipUrls);
        downloadUrl.setBgA(bgUrls);
        downloadUrl.setBfA(bfUrls);

        try {
            String p = getPath(site) + "dldata";
            DldataBean dldataBean = (DldataBean) Cai_Serializable_File.readFile2(p);

            // A missing saved record or damaged files both lead to fetching everything.
            if (dldataBean != null && checkDataTag) {//判断有没有新的包 (数据损坏时全部重新下载)
                // compareTo above zero means the server version is newer; otherwise no zip URL is
                // added, though new audio can still set hasData.
                if (dldata.getVersion().compareTo(dldataBean.getVersion()) > 0) {
                    zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
                    zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
                    zipUrls.add(dldata.getHost3() + dldata.getDataUrl());
                    downloadUrl.setHasData(true);
                }

                //判断有没有语音资源包
                boolean has;
                //背景音频
                List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
                List<AudioBean> oldBgAudios = dldataBean.getBackgroundAudioes();

                // Audio is new when no saved entry has the same id; server ids 1, 2, 3 against
                // saved 1, 3 queue only id 2.
                for (AudioBean a : bgAudios) {
                    has = false;
                    for (AudioBean b : oldBgAudios) {
                        if (a.getId() == b.getId()) {
                            has = true;
                        }
                    }
                    if (!has) {
                        bgUrls.add(a);
                        downloadUrl.setHasData(true);
                    }
                }

                //简介音频
                List<AudioBean> bfAudios = dldata.getBriefAudioes();
                List<AudioBean> oldBfAudios = dldataBean.getBriefAudioes();

                for (AudioBean a : bfAudios) {
                    has = false;
                    for (AudioBean b : oldBfAudios) {
                        if (a.getId() == b.getId()) {
                            has = true;
                        }
                    }
                    if (!has) {
                        bfUrls.add(a);
                        downloadUrl.setHasData(true);
                    }
                }
            } else {//下载数据及所有资源包.
                zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
                zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
                zipUrls.add(dldata.getHost3() + dldata.getDataUrl());

                List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
                if (bgAudios != null) {
                    for (AudioBean a : bgAudios) {
                        bgUrls.add(a);
                    }
                }
                List<AudioBean> bfAudios = dldata.getBriefAudioes();
                if (bfAudios != null) {
                    for (AudioBean a : bfAudios) {
                        bfUrls.add(a);
                    }
                }

                downloadUrl.setHasData(true);
            }

        } catch (Exception ex) {
            // On an exception, the lists are returned as filled up to that point.
            ex.printStackTrace();
        }

        return downloadUrl;
    }

    private String getPath(String site) {
        // Ends in a slash so file and folder names can be appended directly.
        return Values.SDCARD_FILE(".JqData") + site + "/";
    }

    private void NoData() {
        dialog = new AlertDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("没有数据包，请链接网络,重新进入程序下载")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBack.hasDate(false);
                    }
                });

        // Not cancelable, so only the button reports hasDate(false).
        dialog.setCancelable(false);
        dialog.create().show();
    }

    //是否下载资源包.
    private void downLoad(final String site, final DataDownloadUrl dataDownloadUrl, final DldataBean dldata) {
        // This first-download dialog offers no fallback: the str_cancel button and dismissal both
        // report false, and only str_download starts download.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.download_data_title)
                .setMessage(R.string.download_data_mes)
                .setCancelable(true)
                .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBack.hasDate(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBack.hasDate(false);
                    }
                })
                .setNegativeButton(R.string.str_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(site, dataDownloadUrl, dldata);
                    }
                })
                .create().show();
    }

    private void Update(final String site, final DataDownloadUrl dataDownloadUrl, final DldataBean dldata,final UpdateInterface updateInterface) {
        // Unlike downLoad, declining here keeps the existing data, so both the str_next_time
        // button and dismissal go to Isnotupdate.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.update_data_title)
                .setMessage(R.string.update_data_mes)
                .setCancelable(true)
                .setPositiveButton(R.string.str_next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInterface.Isnotupdate();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateInterface.Isnotupdate();
                    }
                })
                .setNegativeButton(R.string.str_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(site, dataDownloadUrl, dldata);
                    }
                })
                .create().show();
    }

    /**
     * Bytes received across all downloads; the handler shows the total in KiB.
     */
    int count;
    /**
     * Set by the first failure so later failures neither cancel the dialog again nor call onBack
     * again.
     */
    private boolean downloadFailed;


    //下载数据包及音频资源
    private void download(final String site, final DataDownloadUrl dataDownloadUrl, final DldataBean dldata) {
        // 数据包只从一个镜像下载
        final int totNum = Math.min(dataDownloadUrl.getZipUrl().size(), 1) + dataDownloadUrl.getBfA().size()
                + dataDownloadUrl.getBgA().size();
        // totNum counts the zip once whatever the number of mirrors: 3 mirrors, 2 brief and 1
        // background audio give 1 + 2 + 1 = 4 expected completions.
        final String sitePath = getPath(site);

        cpd = new CourtProgressDialog(mContext);
        cpd.show();

        // Chunk sizes arrive from download threads as message codes; this Handler belongs to the
        // thread that called download, a dialog click on the UI thread, and sums them there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                count += msg.what;
                cpd.setValues(count / 1024);
            }
        };

        // First pass off the UI thread: sums Content-Length from HEAD requests to size the
        // progress bar, and picks the zip mirror.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long length = 0;
                for (AudioBean a : dataDownloadUrl.getBgA()) {
                    length += LengthHttpConnection(a.getUrl());
                }
                for (AudioBean a : dataDownloadUrl.getBfA()) {
                    length += LengthHttpConnection(a.getUrl());
                }
                // Takes the first mirror reporting a non-zero length and shrinks the list to it;
                // host1 returning 0 and host2 returning 5000 leaves only host2.
                for (String url : dataDownloadUrl.getZipUrl()) {
                    long urlLength = LengthHttpConnection(url);
                    if (urlLength == 0) {
                        continue;
                    } else {
                        length += urlLength;
                        dataDownloadUrl.getZipUrl().clear();
                        dataDownloadUrl.getZipUrl().add(url);

                        break;
                    }
                }
                // If no mirror reported a length, the first URL is kept and the size total leaves
                // the zip out.
                while (dataDownloadUrl.getZipUrl().size() > 1) {//没有镜像报出长度时用第一个
                    dataDownloadUrl.getZipUrl().remove(1);
                }
                return length;
            }

            @Override
            protected void onPostExecute(Long length) {
                super.onPostExecute(length);
                // The maximum is in KiB to match the handler: 3145728 bytes gives 3072.
                cpd.setMax(Integer.valueOf(length / 1024 + ""));
                Mlog.d(" length ====== " + length);
                // One task is started per file; each success goes to dataDownloadOk and each
                // failure to dataDownloadFail.
                for (AudioBean a : dataDownloadUrl.getBgA()) {
                    // Background audio is saved as its id plus .mp3 in backgroundAudioes, and
                    // brief audio the same way in briefAudioes.
                    new FileDownloadTolls(a.getUrl(), sitePath + "backgroundAudioes", a.getId() + ".mp3", new FileDownloadTolls.FileDownloadIF() {
                        @Override
                        public void progress(int progress) {
                            handler.sendEmptyMessage(progress);
                        }

                        @Override
                        public void isOk(boolean isOk, String path, String fileName) {
                            if (isOk) {
                                dataDownloadOk(totNum, dldata, sitePath + "dldata");
                            } else {
                                dataDownloadFail();
                            }
                        }
                    }).execute();
                }

                for (AudioBean a : dataDownloadUrl.getBfA()) {
                    new FileDownloadTolls(a.getUrl(), sitePath + "briefAudioes", a.getId() + ".mp3", new FileDownloadTolls.FileDownloadIF() {
                        @Override
                        public void progress(int progress) {
                            handler.sendEmptyMessage(progress);
                        }

                        @Override
                        public void isOk(boolean isOk, String path, String fileName) {
                            if (isOk) {
                                dataDownloadOk(totNum, dldata, sitePath + "dldata");
                            } else {
                                dataDownloadFail();
                            }
                        }
                    }).execute();
                }

                for (String url : dataDownloadUrl.getZipUrl()) {
                    // The zip counts as done only after ZipToll reports a successful unpack in the
                    // site folder.
                    new FileDownloadTolls(url, sitePath, site + ".zip", new FileDownloadTolls.FileDownloadIF() {
                        @Override
                        public void progress(int progress) {
                            handler.sendEmptyMessage(progress);
                        }

                        @Override
                        public void isOk(boolean isOk, String path, String fileName) {
                            if (isOk) {
                                new ZipToll(path, fileName, new ZipToll.ZipTollIF() {
                                    @Override
                                    public void isOk(boolean isOk) {
                                        if (isOk) {
                                            dataDownloadOk(totNum, dldata, sitePath + "dldata");
                                        } else {
                                            dataDownloadFail();
                                        }
                                    }
                                }).execute();
                            } else {
                                dataDownloadFail();
                            }
                        }
                    }).execute();
                }
            }
        }.execute();

    }

    private void dataDownloadOk(int totNum, DldataBean dldata, String filePath) {
        num++;
        Mlog.d("num ----------->" + num);
        // The dldata record is written only once every expected file has succeeded, so an
        // interrupted download is compared against the older record next time.
        if (num == totNum) {
            Cai_Serializable_File.saveFile(filePath, dldata);
            //更新menu数据
            new Thread() {
                @Override
                public void run() {
                    Cai_Serializable_File.saveFile(Values.SDCARD_FILE(".JqData/menu") + appInfo.getTitle(), appInfo);
                }
            }.start();
            cpd.cancel();
            dataOk();
        }
    }

    //任一文件下载或解压失败: 关掉进度框, 只回调一次
    private void dataDownloadFail() {
        if (!downloadFailed) {
            downloadFailed = true;
            cpd.cancel();
            onBack.hasDate(false);
        }
    }

    /**
     * 创建目录
     */
    private File CreateDir(String folder) {
        File dir = new File(folder);
        // The mkdirs result is ignored; existing folders are left as they are.
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns the Content-Length from a HEAD request with the same timeouts as FileDownloadTolls.
     * It returns 0 when the status is not 200, the header is absent, or the request or parsing
     * throws, and download treats 0 as an unusable mirror.
     */
    private long LengthHttpConnection(String Url) {
        long length = 0;
        HttpResponse response;
        HttpParams httpParams = new BasicHttpParams(); // 新建HTTP参数
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000); // 设置连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 30000); // 设置请求超时
        HttpClient client = new DefaultHttpClient(httpParams); // 新建HTTP客户端
        HttpHead http = new HttpHead(Url); // 新建HEAD请求
        try {
            response = client.execute(http);
            if (response.getStatusLine().getStatusCode() == 200) {
                Header[] hs = response.getHeaders("Content-Length");
                String contentLength = "0";
                if (hs.length != 0) {
                    contentLength = hs[0].getValue();
                }
                Mlog.d("length = " + contentLength + "      >>>>" + Url);
                length = Long.parseLong(contentLength);
            } else {
                Mlog.d("000000");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try, so the client is shut down on success and on error alike.
        client.getConnectionManager().shutdown();
        return length;

    }
}
