/*
 * Groups eleven callback interfaces used to report asynchronous results and clicks. Most carry a
 * success flag, and some add data such as a folder path, a bitmap, a JSON string or coordinates.
 */
package com.dralaro.cai_lib.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public class MyInterfaces {
	public interface SimpleInterface {
		void isDone(boolean isSuccess);
	}

	/**
	 * Unlike GetDataUrlHttpThread.DataURLInterface, this one receives the raw JSON string rather
	 * than a parsed DataURLInfo.
	 */
	public interface DataURLInterface {
		void getURL(String strJson);
	}

	public interface appUpdateInterface {
		void getURL(int status, String strJson);
	}

	public interface ListInterface {
		void isDone(boolean isSuccess, boolean isHasData);
	}

	public interface NewsListInterface {
		void isDone(boolean isSuccess, boolean isHasData);
	}

	public interface ImageDownloadInterface {
		void isDone(boolean isSuccess, String folderUrl, Bitmap bitmap);
	}

	public interface SearchLatLngInterface {
		void isDone(boolean isSuccess, double latitude, double longitude);
	}

	public interface OnClickTitle {
		void OnClickTitle(int id);
	}

	public interface picUpdateInterface {
		void isDone(boolean isSuccess, String path);
	}

	public interface OnItemClick {
		void onClickId(int id, int gvId);
	}


	public interface OnClickMarker {
		void ocDetail(int id);

		void ocQuanjing();

		void ocPic();

		void ocPlayer(View view);
	}

}
