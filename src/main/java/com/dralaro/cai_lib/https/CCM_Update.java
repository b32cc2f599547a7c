/*
 * Asks the user whether to update and, on confirmation, downloads an APK to
 * sdDownLoadPath/APKName.apk on a background thread with a progress dialog, then opens it with the
 * package installer. Update shows the choice dialog, and its positive button creates the
 * CourtProgressDialog before calling downFile, which shows it right away. HttpConnection sets
 * URL_length, which the thread reads to size the progress bar.
 */
package com.dralaro.cai_lib.https;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dralaro.cai_lib.tolls.CourtProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 简单的下载更新
 */
public class CCM_Update {
	private CourtProgressDialog cpd;
	private long URL_length = -1;
	private Context cont;
	private String sdDownLoadPath;
	private String APKName;
	/**
	 * filePath is the download folder, and APKName is the file name without its .apk suffix.
	 */
	public CCM_Update(Context cont,String filePath, String APKName){
		this.cont = cont;
		this.sdDownLoadPath = filePath;
		this.APKName = APKName;
	}
	
	public void Update(final String URL)
	{
		new AlertDialog.Builder(cont).setTitle("系统更新")
	               .setMessage("发现新版本,是否更新？")
	               .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                	   cpd = new CourtProgressDialog(cont);
	                	   downFile(URL);
	                   }
	               })
	               .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                   }
	               })
	               .create().show();
	}
	
	private File CreateDir(String folder)
	{
		File dir = new File(folder);
		dir.mkdirs();
		return dir;
	}
	
	private void downFile(final String url)
	{
		cpd.show();
		new Thread(){
			public void run() {
				CreateDir(sdDownLoadPath);
				InputStream is  = null;
				try {
					try {
						is = HttpConnection(url);
					} catch (Exception e) {
						// HttpConnection catches its own failures and returns null, so this catch
						// is rarely reached; a null stream skips both writing and installing.
						e.printStackTrace();
					}
					FileOutputStream fileOutputStream = null;
					long length = URL_length;
					if(is!=null){
						// 长度未知时按1700KB估算进度
						if(length<0)
							length = (1700*1024);
						File file = new File( sdDownLoadPath, APKName + ".apk" );
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// max is in KB; when no length is reported it is 1700, from the
						// 1700*1024-byte estimate.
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
					// True once a stream was opened, unless the server reported a length of 0.
					if(length>0){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The MIME type application/vnd.android.package-archive makes ACTION_VIEW
						// open the package installer on the saved file.
						intent.setDataAndType(Uri.fromFile(new File(sdDownLoadPath, APKName +".apk")),"application/vnd.android.package-archive");
						cont.startActivity(intent);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Closes the progress dialog whether or not the download or install step ran.
				cpd.cancel();
			}
		}.start();
		
	}
	
	private InputStream HttpConnection( String Url ) throws Exception
	 {
		// Reset so that a failed request leaves no earlier length behind.
		URL_length = -1;
		HttpClient client = new DefaultHttpClient();
		InputStream instream = null;
		try {
			HttpGet http = new HttpGet(Url);
			HttpResponse httpResponse = client.execute(http);
			HttpEntity httpEntity = httpResponse.getEntity();
			instream = httpEntity.getContent();
			URL_length = httpEntity.getContentLength();
		} catch (Exception e) {
			// Failures are logged and become a null return instead of an exception.
			e.printStackTrace();
		}
		return instream;
	 }
}
