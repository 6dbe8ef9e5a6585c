package com.torbedor.iReader.fileDownload;

import android.content.Context;

import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file downloads (plugins, apks, book resources), by target path.
 */
public class FileDownloadManager {

	private static final FileDownloadManager sInstance = new FileDownloadManager();
	private final ConcurrentHashMap<String, FileDownload> mTasks = new ConcurrentHashMap<String, FileDownload>();

	public static FileDownloadManager getInstance() {
		return sInstance;
	}

	public FileDownload getTask(String filePathName) {
		return filePathName == null ? null : mTasks.get(filePathName);
	}

	public void addTask(FileDownload task) {
		mTasks.put(task.mProperty.getFilePath(), task);
	}

	/** The downloads of one type (FileDownloadInfor.mType). */
	public ArrayList<FileDownloadInfor> getFilePropertys(int type) {
		ArrayList<FileDownloadInfor> list = new ArrayList<FileDownloadInfor>();
		for (FileDownload task : mTasks.values()) {
			if (task.mProperty.mType == type) {
				list.add(task.mProperty);
			}
		}
		return list;
	}

	public FileDownloadInfor getProperty(String filePathName) {
		FileDownload task = getTask(filePathName);
		return task == null ? null : task.mProperty;
	}

	/** A tap on a download: a running one pauses, any other (re)starts. */
	public void changeStatus(String filePathName) {
		FileDownload task = getTask(filePathName);
		if (task == null) {
			return;
		}
		if (task.getDownloadInfo().downloadStatus == 1) {
			task.pause();
		} else {
			task.start();
		}
	}

	/** Drops the downloads of the book's recommended resources. */
	public void removeRecommedDb(String bookPath, int type, int bookId) {
		String dir = PATH.getBookRecomendPath(bookPath);
		Iterator<Map.Entry<String, FileDownload>> it = mTasks.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, FileDownload> entry = it.next();
			if (entry.getKey().startsWith(dir)) {
				entry.getValue().finish();
				it.remove();
			}
		}
	}

	/** The app is quitting: running downloads stop. */
	public void onQuit(Context context) {
		for (FileDownload task : mTasks.values()) {
			task.pause();
		}
	}
}
