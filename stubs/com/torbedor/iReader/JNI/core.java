// Stand-in for the native typesetting engine: lays out and draws TXT books in plain Java.
package com.torbedor.iReader.JNI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Positions are "chapter,offset" with the offset counted in characters from the chapter start.
 */
public class core {

	private static final Pattern CHAPTER = Pattern.compile(
			"(?m)^[ \\t\\u3000]*(第[0-9零一二三四五六七八九十百千万两]+[章节回卷集部篇]|Chapter\\s+\\d+)[^\\n]{0,30}$");

	private static final HanyuPinyinOutputFormat PINYIN = new HanyuPinyinOutputFormat();

	static {
		PINYIN.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private static long sTimeStamp;
	protected static float sPower = 1f;
	protected static String sTime = "";

	protected String mText = "";
	protected String mBookName = "";
	protected final ArrayList<Integer> mChapStart = new ArrayList<Integer>();
	protected final ArrayList<String> mChapName = new ArrayList<String>();
	protected final ArrayList<Integer> mPageStart = new ArrayList<Integer>();
	protected int mPage;
	protected boolean mOpened;
	protected boolean mDivided;
	/** 1 shows the text in traditional characters. */
	protected int mLanguageMode;

	protected int mWidth, mHeight;
	protected int mPadLeft = 30, mPadTop = 20, mPadRight = 30, mPadBottom = 20, mInfobarH = 40;
	protected float mLineSpace = 0.2f, mSectSpace = 0.5f;
	protected int mBgColor = Color.WHITE;
	protected String mBgImgPath;
	protected boolean mUseBgImg;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public core() {
		mPaint.setTextSize(40);
		mInfoPaint.setTextSize(24);
	}

	public static String createPosition(int chapIndex, int offset, boolean temp) {
		return chapIndex + "," + offset;
	}

	public static int getPositionChapIndex(String position) {
		return parse(position)[0];
	}

	public static int comparePosition(String pos1, String pos2) {
		int[] a = parse(pos1), b = parse(pos2);
		return a[0] != b[0] ? (a[0] < b[0] ? -1 : 1) : (a[1] == b[1] ? 0 : (a[1] < b[1] ? -1 : 1));
	}

	protected static int[] parse(String position) {
		try {
			String[] p = position.split(",");
			return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
		} catch (Exception e) {
			return new int[]{0, 0};
		}
	}

	/** Mode 1 turns simplified Chinese into traditional, any other mode traditional into simplified. */
	public static String convertStrFanJian(String str, int mode) {
		if (str == null || str.length() == 0) return str;
		return mode == 1 ? ZhConverterUtil.toTraditional(str) : ZhConverterUtil.toSimple(str);
	}

	/**
	 * The pinyin of the Chinese characters (served package com.belerweb:pinyin4j), one syllable a
	 * word in lower case without tones; other characters stay, in lower case, e.g. "月光.TXT" gives
	 * "yue guang .txt".
	 */
	public static String getPinYinStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; str != null && i < str.length(); i++) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), PINYIN);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py == null || py.length == 0) {
				sb.append(Character.toLowerCase(str.charAt(i)));
			} else {
				sb.append(sb.length() == 0 || sb.charAt(sb.length() - 1) == ' ' ? "" : " ").append(py[0]).append(' ');
			}
		}
		return sb.toString().trim();
	}

	public static int getSerialEpubPubResVersion(String path) {
		return 0;
	}

	public static int setMemTime(String timeStamp) {
		try {
			sTimeStamp = Long.parseLong(timeStamp.trim());
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int setPhoneCurtTime(long time) {
		sTimeStamp = time;
		return 0;
	}

	public static long getTimeStamp() {
		return sTimeStamp;
	}

	public static void setInformationPowerStatic(float power) {
		sPower = power;
	}

	public static void setInformationTimeStatic(String time) {
		sTime = time;
	}

	public static void setMinMoveDistance(int distance) {
	}

	public static void setSerialEpubDataPath(String path) {
	}

	public static void setDictPath(String path) {
	}

	/** Reads a TXT file (UTF-8, UTF-16 with BOM, else GBK), splits chapters and lays out pages. */
	public boolean openBook(String path, String position) {
		mOpened = false;
		if (path == null || !path.toLowerCase().endsWith(".txt")) return false;
		try {
			File f = new File(path);
			byte[] data = new byte[(int) f.length()];
			InputStream in = new FileInputStream(f);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) break;
					n += r;
				}
			} finally {
				in.close();
			}
			mText = decode(data).replace("\r\n", "\n").replace('\r', '\n');
			mBookName = f.getName().replaceFirst("\\.[^.]*$", "");
		} catch (Exception e) {
			return false;
		}
		mChapStart.clear();
		mChapName.clear();
		Matcher m = CHAPTER.matcher(mText);
		while (m.find()) {
			if (mChapStart.isEmpty() && mText.substring(0, m.start()).trim().length() > 0) {
				mChapStart.add(0);
				mChapName.add(mBookName);
			}
			mChapStart.add(m.start());
			mChapName.add(m.group().trim());
		}
		if (mChapStart.isEmpty()) {
			mChapStart.add(0);
			mChapName.add(mBookName);
		}
		mOpened = true;
		mPageStart.clear();
		divide(toOffset(position));
		return true;
	}

	private static String decode(byte[] d) throws Exception {
		if (d.length >= 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xFE) return new String(d, 2, d.length - 2, "UTF-16LE");
		if (d.length >= 2 && (d[0] & 0xFF) == 0xFE && (d[1] & 0xFF) == 0xFF) return new String(d, 2, d.length - 2, "UTF-16BE");
		int skip = d.length >= 3 && (d[0] & 0xFF) == 0xEF && (d[1] & 0xFF) == 0xBB && (d[2] & 0xFF) == 0xBF ? 3 : 0;
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(d, skip, d.length - skip)).toString();
		} catch (Exception e) {
			return new String(d, "GBK");
		}
	}

	/** Splits every chapter into pages for the current size and font, keeping the page at offset. */
	protected void divide(int keepOffset) {
		if (!mOpened || mWidth <= 0 || mHeight <= 0) return;
		mPageStart.clear();
		for (int c = 0; c < mChapStart.size(); c++) {
			int s = mChapStart.get(c), e = chapEnd(c);
			do {
				mPageStart.add(s);
				s = layout(s, e, null);
			} while (s < e);
		}
		mDivided = true;
		mPage = pageOf(keepOffset);
	}

	/** Lays out lines from start up to end or the page bottom, drawing them when canvas is set. */
	protected int layout(int start, int end, Canvas canvas) {
		float size = mPaint.getTextSize(), lineH = size * (1 + mLineSpace);
		float y = mPadTop + mInfobarH, bottom = mHeight - mPadBottom - mInfobarH;
		float width = Math.max(size, mWidth - mPadLeft - mPadRight);
		int pos = start;
		while (pos < end) {
			if (mText.charAt(pos) == '\n') {
				pos++;
				if (pos > start + 1) y += size * mSectSpace;
				continue;
			}
			int lineEnd = mText.indexOf('\n', pos);
			if (lineEnd < 0 || lineEnd > end) lineEnd = end;
			if (y + lineH > bottom && pos > start) break;
			int n = Math.max(1, mPaint.breakText(mText, pos, lineEnd, true, width, null));
			if (canvas != null) {
				drawLine(canvas, pos, pos + n, y, lineH);
				canvas.drawText(shown(pos, pos + n), mPadLeft, y + size, mPaint);
			}
			pos += n;
			y += lineH;
		}
		return pos;
	}

	/** Called before each line's text is drawn, top and height being the line's. */
	protected void drawLine(Canvas canvas, int start, int end, float top, float height) {
	}

	/** The text between two offsets as the language mode shows it. */
	protected String shown(int start, int end) {
		String text = mText.substring(start, end);
		return mLanguageMode == 1 ? convertStrFanJian(text, 1) : text;
	}

	protected int chapEnd(int chap) {
		return chap + 1 < mChapStart.size() ? mChapStart.get(chap + 1) : mText.length();
	}

	protected int chapOf(int offset) {
		int c = 0;
		while (c + 1 < mChapStart.size() && mChapStart.get(c + 1) <= offset) c++;
		return c;
	}

	protected int pageOf(int offset) {
		int p = 0;
		while (p + 1 < mPageStart.size() && mPageStart.get(p + 1) <= offset) p++;
		return p;
	}

	protected int toOffset(String position) {
		if (position == null || mChapStart.isEmpty()) return 0;
		int[] p = parse(position);
		int c = Math.max(0, Math.min(p[0], mChapStart.size() - 1));
		return Math.min(mChapStart.get(c) + Math.max(0, p[1]), chapEnd(c));
	}

	protected String toPosition(int offset) {
		int c = chapOf(offset);
		return createPosition(c, offset - mChapStart.get(c), false);
	}

	protected int pageStart() {
		return mPageStart.isEmpty() ? 0 : mPageStart.get(mPage);
	}

	protected int pageEnd() {
		return mPage + 1 < mPageStart.size() ? mPageStart.get(mPage + 1) : mText.length();
	}

	/** Draws the current page with its chapter name above and its page number and time below. */
	protected Bitmap drawPage() {
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(mBgColor);
		Bitmap bg = mUseBgImg && mBgImgPath != null ? BitmapFactory.decodeFile(mBgImgPath) : null;
		if (bg != null) canvas.drawBitmap(bg, null, new Rect(0, 0, mWidth, mHeight), null);
		if (mOpened && !mPageStart.isEmpty()) {
			mInfoPaint.setColor(mPaint.getColor());
			canvas.drawText(getChapterNameCur(), mPadLeft, mPadTop + mInfoPaint.getTextSize(), mInfoPaint);
			layout(pageStart(), chapEnd(chapOf(pageStart())), canvas);
			float y = mHeight - mPadBottom - mInfobarH / 2f + mInfoPaint.getTextSize() / 2;
			canvas.drawText(sTime + "  " + (int) (sPower * 100) + "%", mPadLeft, y, mInfoPaint);
			String page = (mPage + 1) + "/" + mPageStart.size();
			canvas.drawText(page, mWidth - mPadRight - mInfoPaint.measureText(page), y, mInfoPaint);
		}
		return bmp;
	}

	public int getBookPageCount() {
		return mPageStart.size();
	}

	public int getPageIndexCur() {
		return mPage;
	}

	public float getPositionPercent() {
		return mText.length() == 0 ? 0f : (float) pageStart() / mText.length();
	}

	public boolean isDividePageFinished() {
		return mDivided;
	}

	public boolean isTempChapterCur() {
		return false;
	}

	public String getChapterNameCur() {
		return mChapName.isEmpty() ? "" : mChapName.get(chapOf(pageStart()));
	}

	public String getChapterNameByPageIndex(int page) {
		if (mPageStart.isEmpty()) return "";
		return mChapName.get(chapOf(mPageStart.get(Math.max(0, Math.min(page, mPageStart.size() - 1)))));
	}

	public String getChapterNameByPosition(String position) {
		return mChapName.isEmpty() ? "" : mChapName.get(chapOf(toOffset(position)));
	}

	public String getChapterNameByPercent(float percent) {
		return mChapName.isEmpty() ? "" : mChapName.get(chapOf((int) (percent * mText.length())));
	}

	public String getChapterText(int chap) {
		return chap < 0 || chap >= mChapStart.size() ? "" : mText.substring(mChapStart.get(chap), chapEnd(chap));
	}

	public boolean isPositionInCurPage(String position) {
		int off = toOffset(position);
		return mOpened && off >= pageStart() && off < pageEnd();
	}

	/** A TXT book holds no images or other resources. */
	public InputStream createResStream(String name) throws IOException {
		return null;
	}

	public void onRefreshPage(boolean relayout) {
	}
}
