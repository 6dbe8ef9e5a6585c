/*
 * Paints one bookshelf cover in layers. draw() runs these in order, so each later layer sits on
 * top: the cover image (or the default bitmap with a text label), the wrapped title, a translucent
 * dark overlay, a progress bar with a status icon, a serial badge and a reading banner. setCover,
 * setNews, setDownload, setReading, setColorFilter and the public item field set the state these
 * passes read. setCoverBounds must run before the first draw, because it sets the center point and
 * the lazily built title and progress paints cache widths from getBounds() on first use. Every
 * size reported to layouts comes from the default cover bitmap.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookShelfState;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

public class CoverDrawable extends BitmapDrawable {
	public static final int TEXT_COLOR = 0xff8a7a53;
	/**
	 * These pixel sizes are computed once, at class load, through
	 * IreaderApplication.getInstance(), so that instance must exist before this class is first
	 * used.
	 */
	public static final int PADDING_LEFT = Util.dipToPixel(IreaderApplication.getInstance(), 10);

	public static final int PROGRESS_LEFT = Util.dipToPixel2(IreaderApplication.getInstance(), 6);
	public static final int TEXT_MAX_WIDTH = Util.dipToPixel2(IreaderApplication.getInstance(), 85);

	public static final int TITLE_PADDING = Util.dipToPixel2(IreaderApplication.getInstance(), 10);
	public static final int TITLE_TOP = Util.dipToPixel2(IreaderApplication.getInstance(), 24);
	public static final int TITLE_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 13.0F);

	public static final int PROGRESS_STROKE = Util.dipToPixel2(IreaderApplication.getInstance(), 10);
	public static final int PROGRESS_HEIGHT = Util.dipToPixel2(IreaderApplication.getInstance(), 17);
	public static final int PROGRESS_GAP = Util.dipToPixel2(IreaderApplication.getInstance(), 1);

	public static final int ICON_RADIUS = Util.dipToPixel2(IreaderApplication.getInstance(), 5);

	public static final int READING_TEXT_SIZE = Util.dipToPixel2(IreaderApplication.getInstance(), 16);
	public static final int MARGIN = Util.dipToPixel2(IreaderApplication.getInstance(), 8);
	public static final int BANNER_HEIGHT = Util.dipToPixel2(IreaderApplication.getInstance(), 45);
	public static final int BANNER_TEXT_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 26);

	public static final int LABEL_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 11.0F);
	public static final int LINE_GAP = Util.dipToPixel(IreaderApplication.getInstance(), 3);

	private static final int SERIAL_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 5);
	/**
	 * 书籍名称
	 */
	public String title;

	/**
	 * 书籍封面
	 */
	private BitmapDrawable coverDrawable;

	/**
	 * Widest a title line may be: the bounds' right edge minus TITLE_PADDING on both sides, fixed
	 * the first time a title is drawn.
	 */
	private int maxTextWidth;
	private int titlePadding;
	private int titleTop;
	private int titleSize;

	/**
	 * When true, drawReadingBanner paints the banner over the lower part of the cover.
	 */
	private boolean isReading;

	private TextPaint titlePaint;

	private int iconRadius;
	private int strokeWidth;

	private Paint progressPaint;

	private Path arrowPath;
	/**
	 * 阴影
	 */
	private GradientDrawable topShade;
	private GradientDrawable bottomShade;

	/**
	 * Last filter given to setColorFilter; it is applied to the cover drawable on every drawCover.
	 */
	private ColorFilter colorFilter;

	private Bitmap defaultCover;

	private Paint bitmapPaint;
	private String label;
	/**
	 * Passed to BitmapUtil.getCoverLabel the first time a label is needed.
	 */
	private int labelPadding = 5;

	private TextPaint labelPaint;
	private TextPaint readingPaint;
	private Paint readingBgPaint;
	/**
	 * Supplies the progress fraction and the status icon choice; drawProgress draws nothing while
	 * this is null or its count is 0.
	 */
	public BookShelfState item;
	private Bitmap serialBitmap;
	private Bitmap shadowBitmap;

	/**
	 * Turns on the serial badge in drawSerial.
	 */
	private boolean isNews;
	/**
	 * Turns off the dark overlay in drawShade.
	 */
	private boolean isDownload;
	public int angle = 90;
	public int offset = 120;
	private Bitmap unusedBitmap;
	public int progressValue = 0;
	public int progressState = 0;
	/**
	 * Loaded from resources on the first drawProgress and reused afterwards; their bounds are
	 * reset on every draw.
	 */
	private GradientDrawable progressFront;
	private GradientDrawable progressBack;
	private Rect coverRect;
	private Context context;
	/**
	 * Rectangle of the serial badge, rebuilt on each drawSerial.
	 */
	private Rect bannerRect;

	/**
	 * With this constructor defaultCover stays null, so every size getter returns 0 and
	 * setCoverBounds puts the center at (0, 0).
	 */
	public CoverDrawable(Context context) {
		this.context = context;
		initPaints(context);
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

	/**
	 * The default cover is drawn whenever there is no valid cover bitmap, and it also fixes the
	 * reported size and the center point.
	 */
	public CoverDrawable(Context context, String title, Bitmap defaultCover) {
		this.context = context;
		this.title = title;
		this.defaultCover = defaultCover;
		initPaints(context);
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

	/**
	 * Drops the previous cover first, so a bitmap that BitmapUtil.isInvalid rejects falls back to
	 * the default cover, label and title on the next draw; the title is drawn only while no cover
	 * drawable is held.
	 */
	public void setCover(Bitmap coverBitmap) {
		coverDrawable = null;
		if (!BitmapUtil.isInvalid(coverBitmap)) {
			coverDrawable = new BitmapDrawable(coverBitmap);
		}
	}

	/**
	 * Builds the objects that do not depend on flags: a filtering, dithering paint for scaling the
	 * default cover, two transparent-to-gray gradients for the reading banner's edges, and the
	 * banner's fill paint.
	 */
	private void initPaints(Context context) {
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0x88333333});
		bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x00000000, 0x88333333});
		readingBgPaint = new Paint();
	}

	private int centerX;
	private int centerY;

	/**
	 * The center is half the default cover's size, not half the given rectangle; for example, a
	 * 200x300 default cover gives center (100, 150) whatever bounds are passed.
	 */
	public void setCoverBounds(int left, int top, int right, int bottom) {

		setBounds(left, top, right, bottom);
		centerX = getMinimumWidth() / 2;
		centerY = getMinimumHeight() / 2;
	}

	/**
	 * Runs its body once only, so maxTextWidth keeps the bounds from the first title draw; for
	 * example, right 200 and TITLE_PADDING 20 give 200 - 40 = 160.
	 */
	private void initTitlePaint() {
		if (titlePaint == null) {
			titleSize = TITLE_TEXT_SIZE;
			titlePadding = TITLE_PADDING;
			titleTop = TITLE_TOP;
			titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			titlePaint.setColor(TEXT_COLOR);
			titlePaint.setTextSize(titleSize);
			titlePaint.setTextAlign(Paint.Align.CENTER);
			maxTextWidth = getBounds().right - (titlePadding << 1);
		}
	}

	private int progressLeft;

	private int progressTop;
	private int progressWidth;
	private int progressOffset;

	/**
	 * Runs once only: the bar spans the bounds' right edge minus PROGRESS_LEFT on each side, the
	 * icon radius is PROGRESS_HEIGHT, and the bar top lies one icon radius plus twice ICON_RADIUS
	 * below the center.
	 */
	private void initProgressPaint() {
		if (progressPaint == null) {
			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressLeft = PROGRESS_LEFT;
			strokeWidth = PROGRESS_STROKE;
			progressWidth = getBounds().right - (progressLeft << 1);
			iconRadius = PROGRESS_HEIGHT;
			// the progress bar sits below the status icon
			progressTop = centerY + iconRadius + (ICON_RADIUS * 2);
			progressOffset = PROGRESS_GAP;
		}
	}

	/**
	 * The overlay comes after the cover and title, so it dims them but not the progress bar, badge
	 * or banner drawn after it.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawCover(canvas);
		drawTitle(canvas);
		drawShade(canvas);
		drawProgress(canvas);
		drawSerial(canvas);
		drawReadingBanner(canvas);
	}

	/**
	 * Fills the default cover's size from the canvas origin with black at alpha 0x7f, about half
	 * opacity; download covers skip it.
	 */
	private void drawShade(Canvas canvas) {
		if (isDownload) {
			return;
		}
		Paint mPaint = new Paint();
		mPaint.setARGB(0x7f, 0x00, 0x00, 0x00);
		canvas.drawRect(0, 0, getMinimumWidth(), getMinimumHeight(), mPaint);
	}

	private void drawCover(Canvas canvas) {
		// A cover drawable whose bitmap is invalid counts as no cover and takes the default bitmap
		// and label path.
		Bitmap defaultDrawable = coverDrawable == null ? null : coverDrawable.getBitmap();
		if (!BitmapUtil.isInvalid(defaultDrawable) && coverDrawable != null) {
			// The filter is set again on each draw because setCover may have swapped in a new
			// drawable after setColorFilter ran.
			coverDrawable.setColorFilter(colorFilter);
			coverDrawable.setBounds(getBounds());
			coverDrawable.draw(canvas);
		} else {
			if (defaultCover != null && bitmapPaint != null) {
				// A null source rectangle scales the whole default bitmap into the bounds.
				canvas.drawBitmap(defaultCover, null, getBounds(), bitmapPaint);
			}
			// The label is drawn only on this fallback path, never over a real cover.
			drawLabel(canvas);
		}
	}

	/**
	 * Greedy word wrap, centered on centerX, placing baselines from titleTop downward in steps of
	 * the line height h. Character widths add up until a line passes maxTextWidth; the line then
	 * breaks before the current character, or after the last recorded space. Example: with
	 * maxTextWidth 160, no spaces and 10 px per character, the sum first passes 160 at index 16,
	 * so the first line holds characters 0 to 15. The last line that still fits before limit is
	 * cut with dots.
	 */
	private void drawTitle(Canvas canvas) {
		if (coverDrawable != null || TextUtils.isEmpty(title)) {
			return;
		}
		initTitlePaint();

		int start = 0;
		int end = 0;
		int brk = -1;
		float x = 0;
		float y = 0;
		StringBuilder disCharSequence = new StringBuilder(title);
		int testCount = disCharSequence.length();
		float testWidths[] = new float[testCount];
		// One width per character; the indexes match disCharSequence because both come from title.
		titlePaint.getTextWidths(title, testWidths);

		Paint.FontMetricsInt fontMetricsInt = titlePaint.getFontMetricsInt();
		int h = fontMetricsInt.bottom - fontMetricsInt.top;

		x = centerX;
		y = titleTop;
		// Last baseline allowed, which keeps the same titleTop margin at the bottom plus one line;
		// for example, bottom 300, titleTop 24 and h 18 give limit 258.
		int limit = getBounds().bottom - titleTop - h;
		float sum = 0;
		for (; end < testWidths.length && y < limit;) {
			char ch = disCharSequence.charAt(end);
			float tw = testWidths[end];
			sum += tw;
			if (sum > maxTextWidth) {
				// The next line would pass limit, so this line is the last one: it is cut with
				// dots and drawing stops.
				if ((y + h) > limit) {
					if ((testCount) < (end - 2)) {
						disCharSequence.append("..");
					} else {
						// replace the last two characters of the line with dots
						disCharSequence.setCharAt(end--, '.');
						disCharSequence.setCharAt(end--, '.');
						// After two decrements, +3 leaves end one past the overflowing character,
						// so the drawn text includes it, with it and the character before turned
						// into dots.
						end += 3;
					}

					canvas.drawText(disCharSequence, start, end, x, y, titlePaint);

					return;
				} else if (ch == ' ' || brk < 0) {
					canvas.drawText(disCharSequence, start, end, x, y, titlePaint);
					y += h;
					start = end;
					sum = testWidths[end];
					brk = -1;
				} else if (brk > start) {
					// Moves end back to just after the last space, so the overflowing word goes
					// whole to the next line and is measured again.
					end = brk;
					canvas.drawText(disCharSequence, start, end, x, y, titlePaint);
					y += h;
					start = end;
					sum = testWidths[end];
					brk = -1;
				} else {
					end = start;
					y += h;
					start = end;
					ch = disCharSequence.charAt(start);

					sum = 0;
					brk = -1;
				}
			}

			// A space records a break point just after itself; a character above 255, such as CJK
			// text, clears it, so such text wraps at any character.
			if (ch == ' ') {
				brk = end + 1;
			} else if (ch > 255) {
				brk = -1;
			}
			end++;
		}

		// Draws whatever remains after the loop, as long as it still fits above limit.
		if (start < end && y < limit) {
			canvas.drawText(disCharSequence, start, end, x, y, titlePaint);
		}
	}

	/**
	 * The back shape spans progressWidth, and the front shape is inset by PROGRESS_GAP with its
	 * right edge following item.progress; for example, left 12, width 176, progress 0.5 and gap 2
	 * give right 12 + 88 - 2 = 98. A translucent circle at the center then gets a glyph chosen by
	 * item.count: 3 draws two clock-like hands, 2 a play triangle and 1 two pause bars; any other
	 * count draws only the bar.
	 */
	private void drawProgress(Canvas canvas) {
		if (item == null || item.count == 0) {
			return;
		}
		initProgressPaint();
		// Reset on every draw because the icon branches change the color and stroke width.
		progressPaint.reset();
		progressPaint.setAntiAlias(true);
		// 设定画笔的效果
		progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		progressPaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
		progressPaint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
		progressPaint.setStrokeWidth(strokeWidth);

		// Clamps in place, so the item itself holds 1 afterwards.
		if (item.progress > 1f) {
			item.progress = 1f;
		}

		int right = (int) (progressLeft + (progressWidth * item.progress) - progressOffset);
		// A negative right edge, from a progress near 0, is pinned to 0.
		if (right <= 0) {
			right = 0;
		}
		if (progressFront == null) {
			progressFront = (GradientDrawable) APP.getResources().getDrawable(R.drawable.progress_front_shape);
			progressBack = (GradientDrawable) APP.getResources().getDrawable(R.drawable.progress_back_shape);
		}
		progressBack.setBounds(new Rect(progressLeft, progressTop, (progressLeft + progressWidth), progressTop + strokeWidth));
		progressFront.setBounds(new Rect(progressLeft + progressOffset, progressTop + progressOffset, right, progressTop + strokeWidth - progressOffset));
		progressBack.draw(canvas);
		progressFront.draw(canvas);

		progressPaint.setShader(null);
		progressPaint.setMaskFilter(null);

		progressPaint.setColor(0x99009900);

		arrowPath = new Path();
		switch (item.count) {
		case 3:
			progressPaint.setColor(0x88000000);
			canvas.drawCircle(centerX, centerY, iconRadius, progressPaint);

			progressPaint.setStrokeWidth(strokeWidth / 3);
			progressPaint.setColor(0x88ffffff);
			canvas.drawLine(centerX, centerY, centerX, centerY - ((iconRadius * 5) / 6), progressPaint);
			canvas.drawLine(centerX, centerY, centerX + ((iconRadius * 5) / 6), centerY, progressPaint);
			break;
		case 2:
			progressPaint.setColor(0x88000000);
			canvas.drawCircle(centerX, centerY, iconRadius, progressPaint);

			progressPaint.setStrokeWidth(strokeWidth / 2);

			arrowPath.reset();
			arrowPath.moveTo(centerX - iconRadius / 2, centerY - iconRadius / 2);
			arrowPath.lineTo(centerX + iconRadius / 2, centerY);
			arrowPath.lineTo(centerX - iconRadius / 2, centerY + iconRadius / 2);
			arrowPath.close();
			progressPaint.setColor(0x88ffffff);
			canvas.drawPath(arrowPath, progressPaint);
			break;
		case 1:
			progressPaint.setColor(0x88000000);
			canvas.drawCircle(centerX, centerY, iconRadius, progressPaint);
			progressPaint.setStrokeWidth(strokeWidth / 2);
			progressPaint.setColor(0x88ffffff);
			canvas.drawLine(centerX - iconRadius / 4, centerY + iconRadius / 2, centerX - iconRadius / 4, centerY - iconRadius / 2, progressPaint);
			canvas.drawLine(centerX + iconRadius / 4, centerY + iconRadius / 2, centerX + iconRadius / 4, centerY - iconRadius / 2, progressPaint);
			break;
		}
	}

	/**
	 * The badge bitmap is fetched once through VolleyLoader and drawn at its own pixel size at the
	 * bounds' left edge, SERIAL_OFFSET below the top.
	 */
	private void drawSerial(Canvas canvas) {
		if (isNews) {
			if (serialBitmap == null)
				serialBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_serial);
			bannerRect = new Rect(getBounds().left, getBounds().top + SERIAL_OFFSET, getBounds().left + serialBitmap.getWidth(), getBounds().top + SERIAL_OFFSET + serialBitmap.getHeight());

			canvas.drawBitmap(serialBitmap, null, bannerRect, null);
		}
	}

	/**
	 * A filled band BANNER_HEIGHT tall ends MARGIN above the bottom, with gradient strips MARGIN
	 * high above and below it that darken toward the band. Positions are measured from the canvas
	 * origin using only the bounds' width and height; for example, height 300, MARGIN 16 and
	 * BANNER_HEIGHT 90 give a band from 194 to 284, a top strip from 178 to 194 and a bottom strip
	 * from 284 to 300.
	 */
	private void drawReadingBanner(Canvas canvas) {
		if (isReading) {
			readingBgPaint.setColor(APP.getResources().getColor(R.color.magazine_is_reading_bg_color));
			topShade.setBounds(0, getBounds().height() - MARGIN - MARGIN - BANNER_HEIGHT, getBounds().width(), getBounds().height() - MARGIN - BANNER_HEIGHT);
			topShade.draw(canvas);
			bottomShade.setBounds(0, getBounds().height() - MARGIN, getBounds().width(), getBounds().height());
			bottomShade.draw(canvas);
			canvas.drawRect(0, getBounds().height() - MARGIN - BANNER_HEIGHT, getBounds().width(), getBounds().height() - MARGIN, readingBgPaint);
			String isReadingStr = APP.getResources().getString(R.string.is_reading);
			readingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			readingPaint.setColor(0xffffffff);
			readingPaint.setTextSize(READING_TEXT_SIZE);
			readingPaint.setTextAlign(Paint.Align.CENTER);
			int x = centerX;
			int y = getBounds().height() - BANNER_TEXT_OFFSET;
			canvas.drawText(isReadingStr, x, y, readingPaint);
		}
	}

	private void initLabelPaint() {
		if (labelPaint == null) {
			labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setColor(TEXT_COLOR);
			labelPaint.setTextSize(LABEL_TEXT_SIZE);
			labelPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	/**
	 * The label text comes from BitmapUtil.getCoverLabel once and is then kept; an empty result
	 * draws nothing. The text is centered, with its descent PADDING_LEFT above the bounds' bottom,
	 * and flanked by lines READING_TEXT_SIZE long placed LINE_GAP from the text.
	 */
	private void drawLabel(Canvas canvas) {
		if (label == null) {
			label = BitmapUtil.getCoverLabel(labelPadding, "");
		}
		if (TextUtils.isEmpty(label))
			return;

		initLabelPaint();
		int x = getBounds().width() / 2;
		int y = getBounds().bottom - (int) labelPaint.descent();
		y -= PADDING_LEFT;
		canvas.drawText(label, x, y, labelPaint);

		Rect mRect = new Rect();
		labelPaint.getTextBounds(label, 0, label.length(), mRect);
		int disW = mRect.width();
		int disH = (int) (Math.abs(labelPaint.ascent()) + labelPaint.descent());
		int padd = READING_TEXT_SIZE;
		int left = (getBounds().width() - disW) / 2;
		// decorative lines on both sides of the label
		int gap = LINE_GAP;

		// Baseline plus ascent is the top of the text, and adding half its ascent-plus-descent
		// height gives its vertical middle, where the side lines sit.
		float cy = y + labelPaint.ascent() + disH / 2;

		canvas.drawLine(left - gap - padd, (int) cy, left - gap, (int) cy, labelPaint);
		canvas.drawLine(left + disW + gap, (int) cy, left + disW + gap + padd, (int) cy
				, labelPaint);

	}

	/**
	 * Empty, so alpha set through the Drawable API changes no layer.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	/**
	 * Kept for the cover drawable, which gets it at its next draw, and set on bitmapPaint, which
	 * draws the default cover.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
		colorFilter = cf;
		bitmapPaint.setColorFilter(colorFilter);
	}

	public void setNews(boolean isNews) {
		this.isNews = isNews;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setReading(boolean isReading) {
		this.isReading = isReading;
	}

	/**
	 * All four size getters use the default cover, not the bitmap passed to setCover, and return 0
	 * without one.
	 */
	@Override
	public int getIntrinsicWidth() {
		return defaultCover == null ? 0 : defaultCover.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return defaultCover == null ? 0 : defaultCover.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return defaultCover == null ? 0 : defaultCover.getWidth();
	}

	@Override
	public int getMinimumHeight() {
		return defaultCover == null ? 0 : defaultCover.getHeight();
	}

}
