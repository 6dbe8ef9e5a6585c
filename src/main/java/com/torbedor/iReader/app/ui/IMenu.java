/*
 * Builds the item lists for the app's pop-up menus: bookshelf sort, the reading page's bottom bar,
 * its More menu and the local book long-press menu. Each item carries a label, an icon resource
 * and the id that the click handler switches on. Lists are built fresh on each call, so flags,
 * counts and the stored idea switch are read at that moment. file2ShelfHTML separately turns a
 * count into a message with the number colored.
 */
package com.torbedor.iReader.app.ui;

import android.text.Html;
import android.text.Spanned;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * 各处菜单的菜单项，菜单项id与各处点击处理的id对应
 */
public class IMenu {

	/**
	 * 状态栏高度与底部导航栏高度，由界面测得后写入
	 */
	public static int MENU_HEAD_HEI = 0;
	public static int MENU_FOOT_HEI = 0;

	/**
	 * Labels are read through APP.getString when the list is built, so they follow the resources
	 * current at that time.
	 */
	private static MenuItem item(int nameId, int imageId, int id) {
		return new MenuItem(APP.getString(nameId), imageId, id);
	}

	/**
	 * 书架排序，顺序为时间、书名、文件夹、本地，与排序弹窗的按钮位置对应
	 */
	public static ArrayList<MenuItem> initBookShelSortfMenu() {
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		// List order is display order, but ids are not positional: time comes first yet has id 4,
		// name has id 1.
		list.add(item(R.string.bookshelf_sort_by_time, 0, 4));
		list.add(item(R.string.bookshelf_sort_by_name, 0, 1));
		list.add(item(R.string.bookshelf_sort_by_folder, 0, 2));
		list.add(item(R.string.bookshelf_sort_by_local, 0, 3));
		return list;
	}

	/**
	 * 阅读页底部菜单
	 */
	public static ArrayList<MenuItem> initReadMenu() {
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		list.add(item(R.string.base_menu_catalog, 0, 5));
		list.add(item(R.string.base_menu_light, 0, 3));
		list.add(item(R.string.base_menu_font, 0, 1));
		list.add(item(R.string.base_menu_tts, 0, 9));
		list.add(item(R.string.base_menu_screen, R.drawable.menu_screen_icon_h, 7));
		list.add(item(R.string.base_menu_night, 0, 14));
		list.add(item(R.string.base_menu_setting, 0, 6));
		return list;
	}

	/**
	 * 阅读页"更多"菜单；circleCount大于0时书圈项显示数字
	 */
	public static ArrayList<MenuItem> initReadMoreMenu(boolean showFeedback, boolean isFeedBacking, boolean isShowCircle,
			boolean showIdea, boolean showReward, boolean showNotify, boolean showAddBookList, int circleCount) {
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		list.add(item(R.string.base_menu_share, 0, 19));
		list.add(item(R.string.base_menu_search, 0, 20));
		list.add(item(R.string.base_menu_add_mark, R.drawable.bookmark2, 21));
		if (showAddBookList) list.add(item(R.string.base_menu_add_booklist, 0, 23));
		if (showNotify) list.add(item(R.string.base_menu_update_notify, 0, 24));
		if (showReward) list.add(item(R.string.base_menu_reward, 0, 25));
		if (showIdea) {
			// The idea switch defaults to on; when on, the item offers hide (id 26), when off,
			// show (id 27), so the id alone tells the handler which way to flip.
			boolean ideaOn = SPHelper.getInstance().getBoolean(CONSTANT.KEY_IDEA_SWITCH, true);
			list.add(ideaOn ? item(R.string.base_menu_hide_idea, 0, 26) : item(R.string.base_menu_show_idea, 0, 27));
		}
		if (showFeedback) {
			list.add(item(isFeedBacking ? R.string.base_menu_reporting : R.string.base_menu_report, 0, 30));
		}
		if (isShowCircle) {
			MenuItem circle = item(R.string.base_menu_circle, 0, 32);
			// Appends the count to the label, e.g. a count of 3 gives the label followed by " 3";
			// zero or a negative count leaves the label bare.
			if (circleCount > 0) circle.mName += " " + circleCount;
			list.add(circle);
		}
		return list;
	}

	/**
	 * 本地书长按菜单：1导入书架（已导入时隐藏），2移动，4重命名，3删除
	 */
	public static ArrayList<MenuItem> initLocalBookMenu(boolean isImport) {
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		if (!isImport) list.add(item(R.string.base_menu_import, 0, 1));
		list.add(item(R.string.base_menu_move, 0, 2));
		list.add(item(R.string.rename, 0, 4));
		list.add(item(R.string.public_remove, 0, 3));
		return list;
	}

	/**
	 * 把数字突出显示的提示文字，format中用%d表示数字
	 */
	public static Spanned file2ShelfHTML(String format, int count) {
		String num = String.valueOf(count);
		// Formats the count into the text, then wraps each occurrence of its digits in a red font
		// tag, e.g. "Imported %d books" with 5 gives "Imported <font color=...>5</font> books".
		// Because replace matches text, the same digits elsewhere in the formatted string are
		// colored too.
		return Html.fromHtml(String.format(format, count).replace(num, "<font color=\"#e8554d\">" + num + "</font>"));
	}
}
