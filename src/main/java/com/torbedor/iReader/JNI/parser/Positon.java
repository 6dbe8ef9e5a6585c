package com.torbedor.iReader.JNI.parser;

/**
 * A place in a parsed book: chapter, stream block in the chapter, offset in the block.
 */
public class Positon {
	public int mChapIndex;
	public int mStreamBlockIndex;
	public int mOffset;

	/** Orders positions by chapter, then block, then offset (21 bits each for block and offset). */
	public long getPositionLong() {
		return ((long) mChapIndex << 42) | ((long) mStreamBlockIndex << 21) | mOffset;
	}

	public String getPositionString() {
		return mChapIndex + "," + mStreamBlockIndex + "," + mOffset;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Positon)) return false;
		Positon p = (Positon) obj;
		return mChapIndex == p.mChapIndex && mStreamBlockIndex == p.mStreamBlockIndex && mOffset == p.mOffset;
	}

	@Override
	public int hashCode() {
		return (int) getPositionLong();
	}
}
