/*
 * Plain holder for the fields of click and exposure events; unset fields stay null, and ext
 * carries any extra key-value pairs.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.Map;

/**
 * 点击/曝光事件的字段
 */
public class EventMapData {
	public String page_type;
	public String page_name;
	public String page_key;
	public String cli_res_type;
	public String cli_res_name;
	public String cli_res_id;
	public String block_type;
	public String block_name;
	public String block_id;
	public String block_pos;
	public String biz_type;
	public Map<String, String> ext;
}
