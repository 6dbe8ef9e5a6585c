/*
 * Logs bookshelf clicks and events along two paths. The eight-argument log forwards a generic
 * click to BehaviorCollector.reportClick. The six-argument log and logEvent both build the same
 * shelf map with shelfMap and pass it to BEvent, log as a click and logEvent as an event named
 * after the resource type.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 书架页的点击事件
 */
public class BehaviorLogger {

	public static void log(String pageType, String pageName, String pageKey, String resType, String resName,
			String blockType, String blockName, Map<String, String> ext) {
		BehaviorCollector.reportClick(pageType, pageName, pageKey, resType, resName, blockType, blockName, ext);
	}

	/**
	 * mode为书架当前模式，如"edit"
	 */
	public static void log(String resType, String resId, String resName, String blockType, String blockName, String mode) {
		BEvent.clickEvent(shelfMap(resType, resId, resName, blockType, blockName, mode), true, null);
	}

	/**
	 * The resource type doubles as the event id, so each resource type is recorded as its own
	 * event.
	 */
	public static void logEvent(String resType, String resId, String resName, String blockType, String blockName, String mode) {
		BEvent.event(resType, shelfMap(resType, resId, resName, blockType, blockName, mode));
	}

	private static ArrayMap<String, String> shelfMap(String resType, String resId, String resName, String blockType,
			String blockName, String mode) {
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("page_type", "bookshelf");
		map.put("page_key", mode);
		map.put("cli_res_type", resType);
		map.put("cli_res_id", resId);
		map.put("cli_res_name", resName);
		map.put("block_type", blockType);
		map.put("block_name", blockName);
		return map;
	}
}
