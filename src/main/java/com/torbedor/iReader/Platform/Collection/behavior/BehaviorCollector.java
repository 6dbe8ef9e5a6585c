/*
 * Packs a click's page, resource and block descriptors into an EventMapData and passes it to
 * Util.clickEvent for reporting. reportClick leaves the id, position and business-type fields
 * null. collectEvent forwards its arguments unchanged to reportClick, so both entry points produce
 * the same event.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.Util;

import java.util.Map;

public class BehaviorCollector {

	public static void reportClick(String pageType, String pageName, String pageKey, String resType, String resName,
			String blockType, String blockName, Map<String, String> ext) {
		EventMapData data = new EventMapData();
		data.page_type = pageType;
		data.page_name = pageName;
		data.page_key = pageKey;
		data.cli_res_type = resType;
		data.cli_res_name = resName;
		data.block_type = blockType;
		data.block_name = blockName;
		data.ext = ext;
		Util.clickEvent(data);
	}

	public static void collectEvent(String pageType, String pageName, String pageKey, String resType, String resName,
			String blockType, String blockName, Map<String, String> ext) {
		reportClick(pageType, pageName, pageKey, resType, resName, blockType, blockName, ext);
	}
}
