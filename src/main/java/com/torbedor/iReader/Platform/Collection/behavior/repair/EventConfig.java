/*
 * Per-event upload settings: an optional listener told of success or failure, a log adapter name
 * and opaque parameter data, each with a getter.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * 单个事件的上报设置
 */
public class EventConfig {

	public interface UploadListener {
		void onSuccess();

		/**
		 * @return true表示失败已处理，事件不再存储
		 */
		boolean onError();
	}

	public UploadListener uploadListener;
	public String logAdapter;
	public Object paramData;

	public UploadListener getUploadListener() {
		return uploadListener;
	}

	public String getLogAdapter() {
		return logAdapter;
	}

	public Object getParamData() {
		return paramData;
	}
}
