/*
 * String constants used as command names, bundle or map keys and position values by the ad-related
 * code. The groups are a command key with two command values, extra-parameter keys, position ids,
 * is-show parameter keys and init-source values.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.android.internal.util.Predicate;

public class ADConst {

	public static final String COMMAND = "transact_command";

	public static final String COMMAND_CLICK_AD = "click_ad";

	public static final String COMMAND_GET_HTML = "get_html";

	public static final String PARAM_HTML = "param_html";

	/**
	 * EXTRA_PARAM_KEY_IS_HOT_START and IS_SHOW_PARAM_IS_HOT_START both hold "is_hot_start", so in
	 * one map they address the same entry.
	 */
	public static final String EXTRA_PARAM_KEY_BOOK_NAME = "book_name";
	public static final String EXTRA_PARAM_KEY_BOOK_ID = "book_id";
	public static final String EXTRA_PARAM_KEY_IS_HOT_START = "is_hot_start";

	/**
	 * The position ids are upper-case strings, so matching them against lower-case input fails
	 * under a case-sensitive comparison.
	 */
	public static final String POSITION_ID_CHAPTEREND = "CHAPTEREND";
	public static final String POSITION_ID_READEND = "READEND";
	public static final String POSITION_ID_SCREEN = "SCREEN";
	public static final String POSITION_ID_PAGES = "PAGES";
	public static final String POSITION_ID_CLASS = "CLASS";
	public static final String POSITION_ID_BOOK_DETAIL_CIRCLE = "BOOK_DETAIL_CIRCLE";


	public static final String IS_SHOW_PARAM_INIT_SOURCE_FROM = "init";

	public static final String IS_SHOW_PARAM_INTERVAL_TIME = "interval_time";
	public static final String IS_SHOW_PARAM_PAGE_INDEX = "page_index";
	public static final String IS_SHOW_PARAM_CHAPTER_INDEX = "chapter_index";
	public static final String IS_SHOW_PARAM_IS_CHAPTER_LAST_PAGE = "is_chapter_last_page";
	public static final String IS_SHOW_PARAM_IS_HOT_START = "is_hot_start";
	public static final String IS_SHOW_PARAM_IS_NEXT_FLIP = "is_next_flip";
	public static final String IS_SHOW_PARAM_POSITION_ID = "position_id";

	/**
	 * These values are upper-case strings such as "BOOK_STORE", unlike the lower-case key strings
	 * above.
	 */
	public static final String POSITION_INIT_FROM_BOOK_BROWSER = "BOOK_BROWSER";
	public static final String POSITION_INIT_FROM_BOOK_STORE = "BOOK_STORE";
	public static final String POSITION_INIT_FROM_BOOK_DETAIL = "BOOK_DETAIL";

	/**
	 * The constructor sets no state; every member is static.
	 */
	public ADConst() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
