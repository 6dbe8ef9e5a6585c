/*
 * Holds the page layout and appearance settings that a text renderer reads: colors, font sizes and
 * families, line and section spacing, indent, padding, margins, info bar options and background
 * image use. Most fields have a plain getter and setter. Two accessors add logic: the indent
 * getter reports zero when indentation is disabled, and the top padding setter may raise its value
 * to a minimum taken from AppFlags. Defaults are a white background, black text of size 24, an
 * info bar of height 24 with font size 20, and indentation enabled.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Color;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.AppFlags;

public class RenderConfig
{
	private int bgColor = Color.WHITE;
	private int fontSize = 24;
	/**
	 * Has no initializer, so it stays 0 until setDefFontSize is called.
	 */
	private int defFontSize;							  //标准字号
	private int fontColor = Color.BLACK;
	private float lineSpace = 0.2f;
	private float sectSpace = 0.5f;
	private float indentWidth = 2.f;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	private int infoBarHeight = 24;
	private float infobarFontSize = 20f;

	private boolean showBlankLine = false;
	private boolean showInfoBar = true;
	/**
	 * showLastLine, showTopInfoBar and showBottomInfoBar have no initializer and start false,
	 * unlike showInfoBar, which starts true.
	 */
	private boolean showLastLine;
	private String fontFamily;
	private String fontEnFamily;
	private boolean useBgImgPath = false;
	private String bgImgPath;
	private boolean realBookMode = true;
	
	private boolean showTopInfoBar;
	private boolean showBottomInfoBar;
	private boolean enableIndent = true;
	
	public RenderConfig()
	{
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
	}

	public int getFontSize()
	{
		return fontSize;
	}

	/**
	 * Independent of defFontSize; neither setter updates the other.
	 */
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	public int getDefFontSize()
	{
		return defFontSize;
	}
	
	public void setDefFontSize(int defFontSize)
	{
		this.defFontSize = defFontSize;
	}
	public int getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}
	
	public float getLineSpace()
	{
		return lineSpace;
	}
	
	public void setLineSpace(float lineSpace)
	{
		this.lineSpace = lineSpace;
	}
	
	public float getSectSpace()
	{
		return sectSpace;
	}
	
	public void setSectSapce(float sectSapce)
	{
		this.sectSpace = sectSapce;
	}
	
	/**
	 * Returns indentWidth, default 2, when indentation is enabled and 0 otherwise; the stored
	 * width survives while indentation is disabled.
	 */
	public float getIndentChar()
	{
		
		return enableIndent ? indentWidth : 0;
	}
	
	public void setIndentWidth(float indentWidth)
	{
		this.indentWidth = indentWidth;
	}
	public boolean getIsShowBlankLine()
	{
		return this.showBlankLine;
	}
	
	public void setIsShowBlankLine(boolean isShowBlankLine)
	{
		this.showBlankLine = isShowBlankLine;
	}
	
	public boolean getIsShowLastLine()
	{
		return this.showLastLine;
	}
	
	public void setIsShowLastLine(boolean isShowLastLine)
	{
		this.showLastLine = isShowLastLine;
	}
	public boolean getIsShowInfoBar()
	{
		return showInfoBar;
	}
	
	public void setIsShowInfoBar(boolean isShowInfoBar)
	{
		this.showInfoBar = isShowInfoBar;
	}
	public String getFontFamily()
	{
		return fontFamily;
	}
	
	public void setFontFamily(String fontFamily)
	{
		this.fontFamily = fontFamily;
	}
	public String getFontEnFamily()
	{
		return fontEnFamily;
	}
	
	public void setFontEnFamily(String fontFamily)
	{
		this.fontEnFamily = fontFamily;
	}
	public boolean isUseBgImgPath()
	{
		return useBgImgPath;
	}
	
	/**
	 * isUseBgImgPath is overloaded: with no argument it reads the flag, and with a boolean it
	 * writes it. bgImgPath is stored separately, so turning the flag off does not clear the path.
	 */
	public void isUseBgImgPath(boolean isUseBgImgPath)
	{
		this.useBgImgPath = isUseBgImgPath;
	}
	
	public String getBgImgPath()
	{
		return bgImgPath;
	}
	
	public void setBgImgPath(String bgImgPath)
	{
		this.bgImgPath = bgImgPath;
	}
	public boolean IsRealBookMode()
	{
		return realBookMode;
	}
	
	/**
	 * IsRealBookMode follows the same pattern: the boolean overload sets the flag, which defaults
	 * to true.
	 */
	public void IsRealBookMode(boolean realBookMode)
	{
		this.realBookMode=realBookMode;
	}
	
	/**
	 * The top and bottom info bar flags are separate from showInfoBar and are written only through
	 * setEnableShowTopInfoBar and setEnableShowBottomInfoBar.
	 */
	public boolean IsShowTopInfobar()
	{
		return showTopInfoBar;
	}
	
	public boolean isShowBottomInfobar()
	{
		return showBottomInfoBar;
	}
	
	public int getPaddingLeft()
	{
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft)
	{
		this.paddingLeft = paddingLeft;
	}

	public int getPaddingRight()
	{
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight)
	{
		this.paddingRight = paddingRight;
	}

	public int getPaddingTop()
	{
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop)
	{		
		// When AppFlags.keepMinPaddingTop is set, values below AppFlags.minPaddingTop are raised
		// to it; e.g. with a minimum of 20, 5 becomes 20 and 40 stays 40. Otherwise the value is
		// stored as given. The flag is read at call time, so changing it later does not adjust a
		// value already stored.
		this.paddingTop = AppFlags.keepMinPaddingTop ? Math.max(AppFlags.minPaddingTop, paddingTop) : paddingTop;
	}

	public int getPaddingBottom()
	{
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom)
	{
		this.paddingBottom = paddingBottom;
	}
	
	public int getMarginLeft()
	{
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}
	
	public int getMarginRight()
	{
		return marginRight;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public int getMarginTop()
	{
		return marginTop;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public int getMarginBottom()
	{
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public int getInfoBarHeight()
	{
		return infoBarHeight;
	}

	public void setInfoBarHeight(int mInfoBarHeight)
	{
		this.infoBarHeight = mInfoBarHeight;
	}
	
	/**
	 * Only toggles whether getIndentChar reports the width; indentWidth itself is left unchanged.
	 */
	public void setEnableIndent(boolean enable)
	{
		enableIndent=enable;
	}
	
	public void setEnableShowTopInfoBar(boolean enable)
	{
		showTopInfoBar = enable;
	}
	
	public void setEnableShowBottomInfoBar(boolean enable)
	{
		showBottomInfoBar = enable;
	}
	
	public void setInfobarFontSize(float fontsize)
	{
		infobarFontSize =fontsize;
	}
	
	public float getInfobarFontSize()
	{
		return infobarFontSize;
	}
}
