/*
 * Describes inline character styling and turns it into Paint settings for drawing text. A style is
 * built by the constructors or setters, combined with copyFrom or merge, and applied with applyTo.
 * applyTo reads a base Paint for size, color, strike-through and typeface and writes the result
 * into an output Paint. Font size is relative: sizeIncrease scales the base paint's size instead
 * of replacing it.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.app.FontManager;

public class TextStyle {

	/**
	 * Shared by every instance and refilled by each applyTo call, so it holds the metrics of
	 * whichever output paint was configured most recently.
	 */
	static final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

	/**
	 * A fraction of the base text size added on top of it; 0 keeps the base size.
	 */
	float sizeIncrease = 0;
	/**
	 * Zero means no color is set, and applyTo then takes the base paint's color.
	 */
	int color = 0;
	int bgColor = 0;
	float textSize;
	String fontFamily;
	boolean bold;
	boolean italic;
	boolean underline;
	boolean strikeThru;

	public TextStyle() {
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
	 * Clears size, colors and flags but keeps textSize and fontFamily, so a reset style still
	 * applies a family set earlier.
	 */
	public final void reset() {
		sizeIncrease = 0;
		color = 0;
		bgColor = 0;
		bold = false;
		italic = false;
		underline = false;
		strikeThru = false;
	}

	public TextStyle(int fontSizeIncrease, int color, int bgColor,
			boolean isBold, boolean isItalic, boolean isUnderLine,
			boolean isStrikeThru) {
		this.sizeIncrease = fontSizeIncrease;
		this.color = color;
		this.bgColor = bgColor;
		this.bold = isBold;
		this.italic = isItalic;
		this.underline = isUnderLine;
		this.strikeThru = isStrikeThru;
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

	public final void setStyle(int fontSizeIncrease, int color, int bgColor,
			boolean isBold, boolean isItalic, boolean isUnderLine,
			boolean isStrikeThru) {
		this.sizeIncrease = fontSizeIncrease;
		this.color = color;
		this.bgColor = bgColor;
		this.bold = isBold;
		this.italic = isItalic;
		this.underline = isUnderLine;
		this.strikeThru = isStrikeThru;
	}

	/**
	 * Copies the same fields that reset clears, leaving this style's textSize and fontFamily
	 * unchanged.
	 */
	public final void copyFrom(TextStyle src) {
		sizeIncrease = src.sizeIncrease;
		color = src.color;
		bgColor = src.bgColor;
		bold = src.bold;
		italic = src.italic;
		underline = src.underline;
		strikeThru = src.strikeThru;
	}

	/**
	 * Colors are taken from src even when they are zero, while the flags only accumulate, so a
	 * bold style merged with a plain one stays bold; sizeIncrease and fontFamily are not touched.
	 */
	public final void merge(TextStyle src) {
		color = src.color;
		bgColor = src.bgColor;
		bold |= src.bold;
		italic |= src.italic;
		underline |= src.underline;
		strikeThru |= src.strikeThru;
	}

	public final void setColors(int fontColor, int bgColor) {
		this.color = fontColor;
		this.bgColor = bgColor;
	}

	public final Paint applyTo(Paint out, Paint mPaint) {
		// textSize is overwritten from the base paint here, so setTextSize only matters until the
		// next applyTo.
		textSize = mPaint.getTextSize();
		// Scales the base size: base 30 with sizeIncrease 0.2 gives 30 + 6 = 36, and 0 keeps 30.
		float sizeIncrease = (float) textSize + (this.sizeIncrease * textSize);

		// A zero color is replaced by the base paint's color and stored back in this style, so
		// later calls keep that color even if the base paint changes.
		this.color = this.color == 0 ? mPaint.getColor() : this.color;
		out.setTextSize(sizeIncrease);
		out.setColor(color);
		out.setFakeBoldText(bold);
		// A negative horizontal skew fakes italics by slanting glyphs; 0 removes any slant left on
		// out from an earlier call.
		out.setTextSkewX(italic ? -0.25f : 0f);
		// Strike-through is on if either this style or the base paint asks for it, whereas
		// underline comes from this style alone.
		out.setStrikeThruText(strikeThru | mPaint.isStrikeThruText());
		out.setUnderlineText(underline);

		// Metrics are read after the size is set but before the typeface is changed below, so they
		// reflect whatever typeface out held before this call.
		out.getFontMetricsInt(fontMetrics);
		
        // The base paint's typeface is the default; a non-null fontFamily replaces it with
        // FontManager's typeface for that family.
        Typeface typeface = mPaint.getTypeface();
        out.setTypeface(typeface);
        if (fontFamily != null)
        {
            Typeface tf = FontManager.getInstance()
                    .getTypeface(fontFamily);
            out.setTypeface(tf);
        }
        return out;
	}

	public final int getBgColor() {
		return bgColor;
	}

	public final int getColor() {
		return color;
	}

	public final void setBold(boolean isBold) {
		this.bold = isBold;
	}

	public final void setItalic(boolean isItalic) {
		this.italic = isItalic;
	}

	public final void setUnderline(boolean isUnderLine) {
		this.underline = isUnderLine;
	}

	public final void setStrikeThru(boolean isStrikeThru) {
		this.strikeThru = isStrikeThru;
	}

	public final void setColor(int color) {
		this.color = color;
	}
	
	public final void setTextSize(float size) {
		this.textSize = size;
	}

	public final void setBgColor(int color) {
		this.bgColor = color;
	}
	
	public final void setFontFamily(String fontFamily){
		this.fontFamily = fontFamily;
	}
	
	public final void setSizeIncrease(float size){
		this.sizeIncrease = size;
	}
}
