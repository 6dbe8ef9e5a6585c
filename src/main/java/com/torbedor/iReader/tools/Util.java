/*
 * App-wide static helpers: dip/sp/inch to pixel conversion, system bar sizes, view and activity
 * tweaks, number, size and time formatting, tap filtering, analytics event maps, server clock
 * offset, URL and parameter strings, file wrappers and reflection. The static state is the last
 * accepted click time, guarded by synchronized methods, and the server time offset. Many methods
 * hand off to FILE, StorageUtil, BitmapUtil and MD5, and several need APP's application context.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ContextWrapperCompat;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;

import android.support.v4.util.ArrayMap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static final Date mDate = new Date();
	public static final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * The default window for inQuickClick: a tap within 500 ms of the last accepted tap is treated
	 * as a repeat.
	 */
	private static final long QUICK_CLICK_INTERVAL = 500;
	private static long mLastClickTime = 0;
	/**
	 * Milliseconds to add to the device clock to get server time. It stays 0 until setServerTime
	 * is called.
	 */
	private static long mServerTimeOffset = 0;

	/* ---------------- 尺寸 ---------------- */

	public static int dipToPixel(Context context, float dip) {
		// Adding 0.5 before truncating rounds non-negative values to the nearest pixel. For
		// example, 11dp at density 1.5 is 16.5, then 17.0, so 17px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPixel(Context context, int dip) {
		return dipToPixel(context, (float) dip);
	}

	public static int dipToPixel(Resources res, int dip) {
		return (int) (dip * res.getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPixel2(Context context, int dip) {
		return dipToPixel(context, (float) dip);
	}

	public static int dipToPixel2(int dip) {
		return dipToPixel(APP.getAppContext(), (float) dip);
	}

	public static float dipToPixel3(Context context, float dip) {
		// Returns the unrounded value for sub-pixel use.
		return dip * context.getResources().getDisplayMetrics().density;
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font size setting, so text sizes follow the system
		// font scale.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int inToPixel(Context context, float inch) {
		// applyDimension returns a float, and the cast truncates it.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inch, context.getResources().getDisplayMetrics());
	}

	public static int getStatusBarHeight() {
		Context context = APP.getAppContext();
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looks up the system dimension by name. An id of 0 means it was not found, and then 25dp
		// is used.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : dipToPixel(context, 25);
	}

	/**
	 * 底部导航栏高度，没有时为0
	 */
	public static int getBottomStatusHeight(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics shown = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
		// Real metrics include the navigation bar and plain metrics exclude it, so the difference
		// is the bar height, e.g. 2340 - 2214 = 126. The result is clamped at 0.
		return Math.max(0, real.heightPixels - shown.heightPixels);
	}

	/* ---------------- 界面 ---------------- */

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	public static void convertActivityFromTranslucent(Activity activity) {
		try {
			// The private Activity method is reached through reflection. Any failure, including a
			// missing method, is ignored.
			Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
			method.setAccessible(true);
			method.invoke(activity);
		} catch (Throwable e) {
		}
	}

	/**
	 * 4.2系统开启辅助功能时WebView会崩溃，关掉本应用内的辅助功能状态
	 */
	public static void disableAccessibility(Context context) {
		// Acts on API 17 only.
		if (Build.VERSION.SDK_INT != 17) return;
		try {
			AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (am != null && am.isEnabled()) {
				Method setState = am.getClass().getDeclaredMethod("setState", int.class);
				setState.setAccessible(true);
				// Calls the hidden setState(0) on this process's AccessibilityManager through
				// reflection. Any error is ignored.
				setState.invoke(am, 0);
			}
		} catch (Throwable e) {
		}
	}

	public static void applyAlertDialogCenterMargin(ViewGroup content) {
		// Sets 20dp left and right padding and keeps the top and bottom padding.
		int margin = dipToPixel(content.getContext(), 20);
		content.setPadding(margin, content.getPaddingTop(), margin, content.getPaddingBottom());
	}

	public static void setContentDesc(View view, String desc) {
		if (view != null) view.setContentDescription(desc);
	}

	public static void setCursorColor(EditText editText, int color) {
		// setTextCursorDrawable exists from API 29. Before that the default cursor stays.
		if (Build.VERSION.SDK_INT < 29) return;
		GradientDrawable cursor = new GradientDrawable();
		cursor.setColor(color);
		// The cursor is 2dp wide and as tall as the text size in pixels.
		cursor.setSize(dipToPixel(editText.getContext(), 2), (int) editText.getTextSize());
		editText.setTextCursorDrawable(cursor);
	}

	public static void limitInputLength(EditText editText, int maxLength) {
		// Replaces any input filters the EditText already had.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * 夜间模式下颜色压暗
	 */
	public static int getNightColor(int color) {
		if (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight) return color;
		// In night mode each RGB channel is scaled to 60% and alpha is kept. Integer division
		// floors, so 200 gives 120 and 255 gives 153.
		return Color.argb(Color.alpha(color), Color.red(color) * 6 / 10, Color.green(color) * 6 / 10, Color.blue(color) * 6 / 10);
	}

	/**
	 * 网页截图的本地路径
	 */
	public static String getCapturedHtmlImagePath(String url) {
		// The MD5 of the URL gives a stable name, so the same page always maps to the same file.
		return PATH.getCacheDir() + "capture_" + MD5.getMD5(url) + ".jpg";
	}

	/**
	 * 图片在相册目录中的路径
	 */
	public static String getGalleryImagePath(String path) {
		return PATH.getImageSaveDir() + FILE.getName(path);
	}

	/**
	 * 图片复制到相册目录并通知媒体库
	 */
	public static void copyImageToGallery(Context context, String path) {
		String to = getGalleryImagePath(path);
		// The media scanner is told only when at least one byte was copied. A failure (-1) or an
		// empty copy (0) skips it.
		if (FILE.copy(path, to) > 0) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(to))));
		}
	}

	/**
	 * 网页整页内容画成的图
	 */
	public static Bitmap getWebViewBitmap(Context context, WebView webView) {
		// getContentHeight is in CSS pixels, so it is scaled by density. The bitmap is at least as
		// tall as the visible view.
		int height = (int) (webView.getContentHeight() * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), Math.max(height, webView.getHeight()), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 图存到path，返回path，失败返回null
	 */
	public static String saveImageToTmp(Context context, String path, Bitmap bitmap) {
		// The format follows the path's extension, as in BitmapUtil.saveBitmap, at quality 100.
		return BitmapUtil.saveBitmap(bitmap, path) ? path : null;
	}

	/**
	 * 夜间遮罩色：60%的黑
	 */
	public static int getNightShadowColor() {
		// 255 * 0.6 rounds to an alpha of 153.
		return Color.argb(Math.round(255 * 0.6f), 0, 0, 0);
	}

	/** Keeps the eye protection switch and brings the screen filter up or down at once. */
	public static void changeProtectEyesMIUILocal(boolean enable) {
		ConfigMgr.getInstance().getReadConfig().mProtectEyes = enable;
		ConfigMgr.getInstance().save();
		// With no current activity, the switch is only stored.
		if (APP.getCurrActivity() != null) {
			ScreenFilterService.setActivityVisible(APP.getCurrActivity(), true);
		}
	}

	/** Gives a title bar button the pressed feedback of the activity's theme. */
	public static void setActionBarBackground(View view, Activity activity) {
		TypedValue value = new TypedValue();
		// If the theme does not resolve the attribute, or view or activity is null, the background
		// is left as it is.
		if (view != null && activity != null
				&& activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
			view.setBackgroundResource(value.resourceId);
		}
	}

	/** A size in bytes as megabytes, e.g. "1.50M". */
	public static String fastFileSizeToM(long size) {
		// 1048576 is 1024 * 1024, so 1572864 gives "1.50M". Locale.US keeps '.' as the decimal
		// sign.
		return String.format(Locale.US, "%.2fM", size / 1048576f);
	}

	/** A size in bytes in the largest fitting unit, e.g. "512B", "1.5K", "2.3M". */
	public static String getFileSizeFormatStr(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"K", "M", "G"};
		double value = size / 1024d;
		int unit = 0;
		// Divides by 1024 until the value fits or the unit reaches G. For example, 2,411,724 bytes
		// is 2355.2K, which becomes "2.3M". Five TiB shows as "5120.0G".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	/** text cut to max characters, with "..." when it was longer; null gives "". */
	public static String getMaxLengthStr(String text, int max) {
		if (text == null) {
			return "";
		}
		// For example, max 5 and "abcdefgh" give "abcde...".
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/** An 11-digit phone number with its middle four digits masked, e.g. "138****5678"; other text as it is. */
	public static String getEncryPhone(String phone) {
		// Only exactly 11 digits are masked, so "+8613812345678" comes back unchanged.
		if (phone == null || !phone.matches("\\d{11}")) {
			return phone == null ? "" : phone;
		}
		// Keeps the first 3 and the last 4 digits.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	public static String getFormatDuration(long seconds) {
		// For example, 3725 gives "1:02:05" and 125 gives "02:05".
		return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int disabled) {
		// A ColorStateList uses the first state set that matches, so pressed wins over disabled.
		// The empty set is the fallback for the normal color.
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}},
				new int[]{pressed, disabled, normal});
	}

	public static void setCover(final ImageView view, String url) {
		if (view == null || StringUtil.isEmpty(url)) return;
		// The image is cached under the cache directory with the URL's MD5 as its name. On an
		// error, or a missing or recycled bitmap, the view keeps its current image.
		VolleyLoader.getInstance().get(url, PATH.getCacheDir() + MD5.getMD5(url), new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (!BitmapUtil.isInvalid(response.mBitmap)) view.setImageBitmap(response.mBitmap);
			}

			@Override
			public void onErrorResponse(ErrorVolley error) {
			}
		});
	}

	public static int getNotificationIconId() {
		return APP.getAppContext().getApplicationInfo().icon;
	}

	public static boolean isBrandAndLowerAndroid50(String brand) {
		// The brand is compared ignoring case. A null brand throws.
		return brand.equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT < 21;
	}

	public static boolean isVivoPhone() {
		return "vivo".equalsIgnoreCase(Build.BRAND);
	}

	public static boolean isAppOnForeground() {
		return APP.sIsFontground;
	}

	/* ---------------- 按键 ---------------- */

	public static int getJNIKeyEventCode(KeyEvent event) {
		return event.getKeyCode();
	}

	public static int getJNIKeyEventAction(KeyEvent event) {
		return event.getAction();
	}

	public static int getJNIMotionEventAction(MotionEvent event) {
		// The masked action drops the pointer-index bits, so any pointer going down reads as
		// ACTION_POINTER_DOWN.
		return event.getActionMasked();
	}

	/* ---------------- 点击 ---------------- */

	public static boolean inQuickClick() {
		return inQuickClick(QUICK_CLICK_INTERVAL);
	}

	/**
	 * 距上次点击不足interval毫秒时返回true，否则记下本次点击
	 */
	public static synchronized boolean inQuickClick(long interval) {
		long now = System.currentTimeMillis();
		// Only accepted taps update the time. With a 500 ms window, taps at 0, 300 and 600 ms are
		// accepted, blocked and accepted. abs also treats a clock moved back by less than the
		// window as a repeat.
		if (Math.abs(now - mLastClickTime) < interval) return true;
		mLastClickTime = now;
		return false;
	}

	public static boolean doubleClickFilter(long interval) {
		return inQuickClick(interval);
	}

	public static synchronized void resetLastClickTime() {
		// After a reset, the next tap is accepted.
		mLastClickTime = 0;
	}

	/* ---------------- 事件 ---------------- */

	public static void clickEvent(EventMapData data) {
		BEvent.clickEvent(toMap(data), true, null);
	}

	public static void showEvent(EventMapData data) {
		BEvent.showEvent(toMap(data), true, null);
	}

	private static ArrayMap<String, String> toMap(EventMapData data) {
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		put(map, "page_type", data.page_type);
		put(map, "page_name", data.page_name);
		put(map, "page_key", data.page_key);
		put(map, "cli_res_type", data.cli_res_type);
		put(map, "cli_res_name", data.cli_res_name);
		put(map, "cli_res_id", data.cli_res_id);
		put(map, "block_type", data.block_type);
		put(map, "block_name", data.block_name);
		put(map, "block_id", data.block_id);
		put(map, "block_pos", data.block_pos);
		put(map, "biz_type", data.biz_type);
		// The ext map is written as one JSON string under the "ext" key.
		if (data.ext != null) put(map, "ext", new JSONObject(data.ext).toString());
		return map;
	}

	private static void put(Map<String, String> map, String key, String value) {
		// Null values are left out, so the map holds only the fields that were set.
		if (value != null) map.put(key, value);
	}

	/* ---------------- 时间 ---------------- */

	public static void setServerTime(long serverSeconds) {
		// Offset = server milliseconds - device milliseconds. For example, server 1000 s with the
		// device at 999,000 ms gives +1000 ms.
		mServerTimeOffset = serverSeconds * 1000 - System.currentTimeMillis();
	}

	/**
	 * 按服务器时间校正后的当前毫秒数
	 */
	public static long getServerTime() {
		return System.currentTimeMillis() + mServerTimeOffset;
	}

	public static String getDateStr(Date date) {
		// A new formatter is made on each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	public static String getyyyy_MM_dd(long time) {
		return getDateStr(new Date(time));
	}

	public static String getHH_mm(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static boolean compareToday(long time, long now) {
		// Compares the two formatted dates, so it means the same calendar day in the default time
		// zone.
		return getyyyy_MM_dd(time).equals(getyyyy_MM_dd(now));
	}

	/**
	 * 当天日期，如20200102
	 */
	public static int getCurrDate() {
		Calendar c = Calendar.getInstance();
		// MONTH is zero-based, hence +1. For example, 2 January 2020 gives 2020*10000 + 1*100 + 2
		// = 20200102.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isToday(int date) {
		return date == getCurrDate();
	}

	/**
	 * 今天的阅读时长，秒
	 */
	public static int getTodayReadingTime() {
		return com.torbedor.iReader.task.ReadTaskManager.getInstance().getTodayReadingTime();
	}

	/* ---------------- 字符串与参数 ---------------- */

	/**
	 * 一万以上显示为"1.2万"
	 */
	public static String getFormatNum(int num) {
		if (num < 10000) return String.valueOf(num);
		// Numbers below 10000, negatives included, are shown as they are. 12345 gives "1.2万".
		return String.format(Locale.US, "%.1f万", num / 10000f);
	}

	public static String urlEncode(String str) {
		try {
			// null gives "". URLEncoder uses form encoding, so a space becomes "+".
			return str == null ? "" : URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static String pinUrlParam(String url, String params) {
		// Picks "&" if the URL already has '?', otherwise "?". For example, "a?x=1" with "y=2"
		// gives "a?x=1&y=2". params is appended as given.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
	}

	/**
	 * 按键名排序，拼成"k1=v1&k2=v2"，值不编码
	 */
	public static String getSortedParamStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts keys by code point, so "B" comes before "a". A null key throws, and a
		// null value is written as empty.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}

	public static String getUrledParamStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Follows the map's own iteration order. Keys and values are both URL-encoded, and null
		// becomes "".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
		}
		return sb.toString();
	}

	public static Map<String, String> toMap(JSONObject json) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			// getString returns non-string values such as numbers and booleans as text.
			map.put(key, json.getString(key));
		}
		return map;
	}

	public static String getUninstallCmd(boolean hasDefaultBrowser, String param) {
		String url = URL.URL_UNINSTALL_INFO_UPLOAD + urlEncode(param);
		// With a default browser the result is an am start shell command that opens the URL;
		// otherwise it is the bare URL. param is URL-encoded before it is appended.
		return hasDefaultBrowser ? "am start -a android.intent.action.VIEW -d " + url : url;
	}

	public static String getBookChapDownloadURL(int bookId, int chapId) {
		// The parameters are joined with "&", so the base URL constant must already hold a query.
		return URL.BOOK_CHAP_DOWNLOAD_URL + "&bid=" + bookId + "&cid=" + chapId;
	}

	public static String getBookChapTmpDownloadURL(int bookId, int chapId) {
		return URL.BOOK_CHAP_DOWNLOAD_URL_TMP + "&bid=" + bookId + "&cid=" + chapId;
	}

	/**
	 * 图片扩展名，不含点，认不出时为jpg
	 */
	public static String getImageSuffix(String url) {
		String path = url;
		// The query is stripped before the extension is read, so "a/b.PNG?x=1" gives "png" and
		// "c.svg" gives "jpg".
		int q = path.indexOf('?');
		if (q >= 0) path = path.substring(0, q);
		String ext = FILE.getExt(path);
		return ext.matches("jpg|jpeg|png|gif|webp|bmp") ? ext : "jpg";
	}

	public static String getLegalFileName(String name) {
		// Replaces each of \ / : * ? " < > | with an underscore.
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static <T> ArrayList<T> getDifferent(ArrayList<T> old, ArrayList<T> added) {
		ArrayList<T> result = new ArrayList<T>();
		for (T t : added) {
			// contains uses equals. Duplicates within added are kept, in their order.
			if (!old.contains(t)) result.add(t);
		}
		return result;
	}

	/* ---------------- 文件 ---------------- */

	public static boolean getSDCardState() {
		return StorageUtil.isSdcardAvailable();
	}

	/**
	 * 存储不可用时提示，返回true
	 */
	public static boolean toastSdcard() {
		// Returns true after showing the toast when storage cannot be written, so callers can stop
		// early.
		if (StorageUtil.isSdcardAvailable()) return false;
		APP.showToast(R.string.no_sdcard);
		return true;
	}

	public static String readJson(String path) {
		return FILE.read(path);
	}

	public static String readString(String path) {
		return FILE.read(path);
	}

	public static String readString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The whole stream is read before it is decoded as UTF-8. The input is always closed.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean writeString(String path, String content) {
		try {
			// Null content throws here, and the catch gives false.
			return FILE.writeFile(content.getBytes("UTF-8"), path);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 在书籍目录试写一个文件，返回结果说明
	 */
	public static String testWriteFile() {
		// Writes and then deletes a hidden probe file in the book directory. The report looks like
		// "testWrite=true,delete=true,free=123456", with free space in bytes.
		File file = new File(PATH.getBookDir() + ".write_test");
		boolean ok = FILE.writeFile(new byte[] { 1 }, file.getAbsolutePath());
		boolean deleted = file.delete();
		return "testWrite=" + ok + ",delete=" + deleted + ",free=" + new File(PATH.getBookDir()).getUsableSpace();
	}

	public static void close(Closeable c) {
		FILE.close(c);
	}

	/* ---------------- 反射 ---------------- */

	public static Field getFieldInClass(Class<?> cls, String name) {
		// Walks up the superclass chain so that inherited private fields are found. The most
		// derived match wins, and null comes back when there is none.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (Throwable e) {
			}
		}
		return null;
	}

	public static Object getField(Object obj, String name) {
		try {
			Field f = getFieldInClass(obj.getClass(), name);
			// A null obj or an access error gives null.
			return f == null ? null : f.get(obj);
		} catch (Throwable e) {
			return null;
		}
	}

	public static void setField(Object obj, String name, Object value) {
		try {
			Field f = getFieldInClass(obj.getClass(), name);
			// Does nothing when the field is missing. Any error while setting it is ignored.
			if (f != null) f.set(obj, value);
		} catch (Throwable e) {
		}
	}

	/**
	 * 类层次中同名的字段都设置
	 */
	public static void setFieldAllClass(Object obj, String name, Object value) {
		ContextWrapperCompat.replaceFieldValue(obj, name, value);
	}

	public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
		// The parameter types must match exactly. The search checks the most derived class first.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (Throwable e) {
			}
		}
		return null;
	}
}
