/*
 * Downloads a data archive over HTTP on a background thread with a progress dialog, unzips it into
 * a target folder and writes a version number beside it. Each downFile call builds fresh dialogs
 * and starts a thread that streams the response to a file. The thread reports back through a
 * Handler built in the constructor: message 3 shows the unzip dialog, 1 reports success and 2
 * failure to the UpDateITF callback. HttpConnection stores the response length in the shared
 * URL_length field, which the thread reads right after that call to size the progress bar.
 */
package com.dralaro.cai_lib.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralaro.cai_lib.infos.DataURLInfo;
import com.dralaro.cai_lib.tolls.CAI_UnZip;
import com.dralaro.cai_lib.tolls.CourtProgressDialog;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.tolls.XZip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 带有进度框的数据下载解压
 */
public class CCM_DataDownLoad {
	/**
	 * Content length of the last response, or -1 when none was received or the server gave none;
	 * reset at the start of each HttpConnection call.
	 */
	private long URL_length = -1;
	private CourtProgressDialog cpd;
	/**
	 * Unzip dialog, assigned in downFile before the thread starts so that it exists when message 3
	 * reaches the handler.
	 */
	private LoadingProgressDialog dialog;
	private Handler handler;
	private Context cont;
	public CCM_DataDownLoad(Context cont,final UpDateITF itf){
		this.cont = cont;
		// 1: 完成, 2: 失败, 3: 显示解压提示框
		handler = new Handler(){
			// A Handler built without a Looper binds to the thread that constructs this object, so
			// isDone and dialog.show run there and not on the download thread.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					itf.isDone(true);
					break;
				case 2:
					itf.isDone(false);
					break;
				case 3:
					dialog.show();
					break;
				default:
					break;
				}
				
			}
		};
	}
	
	private File CreateDir(String folder)
	{
		File dir = new File(folder);
		dir.mkdirs();
		return dir;
	}
	public interface UpDateITF{
		public void isDone(boolean isok);
	}
	/**
	 * Downloads url to sdDownLoadPath/fileName, extracts it into filePath and stores ver; site is
	 * not read here. Returns at once, and the outcome arrives through the callback.
	 */
	public void downFile(final String url, final int ver, final String site, final String sdDownLoadPath, final String fileName, final String filePath)
	{
		cpd = new CourtProgressDialog(cont);
		cpd.show();
		dialog = new LoadingProgressDialog();
		dialog.setTitle("数据解压中");
		dialog.setMessage("请稍等...");
		dialog.create(cont, 0);
		new Thread(){
			public void run() {
				CreateDir(sdDownLoadPath);
				InputStream is  = null;
				try{
					try {
						is = HttpConnection(url);
					} catch (Exception e) {
						// The thread goes on after this: is stays null, nothing is written,
						// message 3 is still sent, and length stays -1, so extraction is skipped.
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
					FileOutputStream fileOutputStream = null;
					// Read right after HttpConnection, because that call is what sets URL_length
					// for this attempt.
					long length = URL_length;
					if(is!=null){
						// 长度未知时按1700KB估算进度
						if(length<0)
							length = (1700*1024);
						File file = new File( sdDownLoadPath, fileName );
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Progress is counted in KB: a 2,048,000-byte response gives max 2000, and
						// the unknown-length estimate gives 1700.
						int max = Integer.valueOf(""+length/1024);
						cpd.setMax(max);
						while( (ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// After five full 1024-byte reads, count is 5120 and now is 5.
							int now = count/1024;
							cpd.setValues(now);
						}
					}
					if(fileOutputStream!=null){
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					cpd.cancel();
					// Sent once the stream is finished or was never opened, so the unzip dialog
					// shows before extraction starts.
					handler.sendEmptyMessage(3);
					// Positive whenever a stream was opened, from the real length or the 1700 KB
					// estimate. A failed connection leaves -1 and a reported length of 0 stays 0,
					// so neither case extracts or sends message 1.
					if(length>0){
						String zipPath = new File(sdDownLoadPath, fileName).getPath();
						try {
							// XZip is tried first; on any exception, CAI_UnZip extracts the same
							// archive into filePath.
							XZip.UnZipFolder( zipPath, filePath);
						} catch (Exception e1) {
							e1.printStackTrace();
							CAI_UnZip.Unzip(zipPath, filePath);
						}
						File verfile = new File(filePath+"/ver");
						try {
							// ObjectOutputStream writes its stream header before the int, so the
							// ver file has to be read back with ObjectInputStream.readInt.
							ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(verfile));
							oout.writeInt(ver);
							oout.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Success is signalled even if writing ver failed, because those
						// exceptions are caught just above.
						handler.sendEmptyMessage(1);
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
				// 读到一半失败时上面的cancel未执行，下载框不能手动关闭
				cpd.cancel();
				if(dialog!=null){
					dialog.cancel();
				}
			}
		}.start();
		
	}
	
	/**
	 * Same flow as the other downFile, but the data path is tried against three hosts in turn and
	 * the version comes from dataURLInfo.
	 */
	public void downFile(final DataURLInfo dataURLInfo, final String site, final String sdDownLoadPath, final String fileName, final String filePath)
	{
		cpd = new CourtProgressDialog(cont);
		cpd.show();
		dialog = new LoadingProgressDialog();
		dialog.setTitle("数据解压中");
		dialog.setMessage("请稍等...");
		dialog.create(cont, 0);
		new Thread(){
			public void run() {
				CreateDir(sdDownLoadPath);
				InputStream is  = null;
				try{
					// 依次尝试三个主机
					try {
						Mlog.d("host 1");
						is = HttpConnection(dataURLInfo.getHost1() + dataURLInfo.getData_path());
					} catch (Exception e) {
						// Any exception from host 1, a non-200 status included, moves on to host 2
						// and then host 3; only a third failure sends message 2.
						try {
							Mlog.d("host 2");
							is = HttpConnection(dataURLInfo.getHost2() + dataURLInfo.getData_path());
						} catch (Exception e2) {
							try {
								Mlog.d("host 3");
								is = HttpConnection(dataURLInfo.getHost3() + dataURLInfo.getData_path());
							} catch (Exception e3) {
								handler.sendEmptyMessage(2);
								e3.printStackTrace();
							}
						}
					}
					FileOutputStream fileOutputStream = null;
					long length = URL_length;
					if(is!=null){
						// 长度未知时按1700KB估算进度
						if(length<0)
							length = (1700*1024);
						File file = new File( sdDownLoadPath, fileName );
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int max = Integer.valueOf(""+length/1024);
						cpd.setMax(max);
						while( (ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							int now = count/1024;
							cpd.setValues(now);
						}
					}
					if(fileOutputStream!=null){
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					cpd.cancel();
					handler.sendEmptyMessage(3);
					if(length>0){
						String zipPath = new File(sdDownLoadPath, fileName).getPath();
						try {
							XZip.UnZipFolder( zipPath, filePath);
						} catch (Exception e1) {
							e1.printStackTrace();
							CAI_UnZip.Unzip(zipPath, filePath);
						}
						File verfile = new File(filePath+"/ver");
						try {
							ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(verfile));
							// The version string is parsed as a decimal int before it is written.
							oout.writeInt(Integer.parseInt(dataURLInfo.getVersion()));
							oout.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1);
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
				// 读到一半失败时上面的cancel未执行，下载框不能手动关闭
				cpd.cancel();
				if(dialog!=null){
					dialog.cancel();
				}
			}
		}.start();
		
	}
	
	/**
	 * Sends a GET to Url and returns the body stream, with a 3000 ms connect timeout and a 30000
	 * ms read timeout.
	 */
	private InputStream HttpConnection( String Url ) throws Exception
	 {
		// Reset first so that a failed attempt leaves -1 rather than a previous host's length.
		URL_length = -1;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,3000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpGet http = new HttpGet(Url);
		HttpResponse httpResponse = client.execute(http);
		// 错误状态（如404）的响应体不是数据包
		if (httpResponse.getStatusLine().getStatusCode() != 200)
			throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode() + " " + Url);
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream instream = httpEntity.getContent();
		// getContentLength gives -1 when the length is unknown, which the caller replaces with the
		// 1700 KB estimate.
		URL_length = httpEntity.getContentLength();
		return instream;
	 }
}
