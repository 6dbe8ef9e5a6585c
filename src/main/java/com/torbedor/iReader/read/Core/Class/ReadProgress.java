/*
 * Keeps one shared holder for the reading state shown to the user: read fraction, power level,
 * book name and chapter name. Callers reach it through getInstance and share its fields, so a
 * value set by one caller is seen by every other.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

import java.text.DecimalFormat;

public class ReadProgress {

	private static ReadProgress instance;
	private float readPercent;
	private float powerPercent;
	private String powerPercentText;
	private String chapterName;
	private String bookName;
	/**
	 * Pattern with at least one integer digit and exactly two decimals, using the default locale's
	 * symbols.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("0.00");
	
	private ReadProgress(){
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
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ReadProgress getInstance() {
		if (instance == null)
			instance = new ReadProgress();

		return instance;
	}
	
	public float getReadPercent() {
		return readPercent;
	}

	public void setReadPercent(float mReadPercent) {
		this.readPercent = mReadPercent;
	}

	public float getPowerPercent() {
		return powerPercent;
	}

	public void setPowerPercent(float mPowerPercent) {
		this.powerPercent = mPowerPercent;
	}

	/**
	 * readPercent is treated as a fraction, scaled by 100 and formatted with two decimals: 0.4567
	 * gives 45.67%, and 0.5 gives 50.00%.
	 */
	public String getReadPercentText(){
		return percentFormat.format(readPercent * 100) + "%";
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String mBookNameStr) {
		this.bookName = mBookNameStr;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String mChapNameStr) {
		this.chapterName = mChapNameStr;
	}

}
