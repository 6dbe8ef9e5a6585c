/*
 * Describes a span of text between two Positon endpoints, each addressed by chapter index, stream
 * block index and offset. Getters and setters take a boolean that picks the start (true) or the
 * end (false). Membership is tested either field by field in contains, or through the single long
 * from getPositionLong in isInRange, isBefore, isAfter and intersect. Both endpoints are created
 * once and then changed in place; setPosition copies into them, but getPosition hands out the live
 * object.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.tools.LOG;

public class PositionRange {

	private Positon start;
	private Positon end;
	
	public PositionRange(){
		start = new Positon();
		end   = new Positon();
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
	
	public int getChapIndex(boolean isStart)
	{
		if(isStart)
			return start.mChapIndex;
		else return end.mChapIndex;
	}

	public int getStreamBlockIndex(boolean isStart)
	{
		if(isStart)
			return start.mStreamBlockIndex;
		else return end.mStreamBlockIndex;
	}

	public int getOffset(boolean isStart)
	{
		if(isStart)
			return start.mOffset;
		else return end.mOffset;
	}
	
	/**
	 * Returns the internal endpoint itself, so any change the caller makes to it moves this range.
	 */
	public Positon getPosition(boolean isStart){
		if(isStart)
			return start;
		else return end;
	}


    public String getPositionString(boolean isStart)
    {
        if(isStart)
            return start.getPositionString();
        else return end.getPositionString();
    }

	public void setChapIndex(boolean isStart, int index)
	{
		if(isStart)
			this.start.mChapIndex = index;
		else this.end.mChapIndex = index;
	}

	public void setStreamBlockIndex(boolean isStart, int index)
	{
		if(isStart)
			this.start.mStreamBlockIndex =index;
		else this.end.mStreamBlockIndex = index;
	}

	public void setOffset(boolean isStart, int offset)
	{
		if(isStart)
			this.start.mOffset =offset;
		else this.end.mOffset = offset;
	}
	
	/**
	 * Copies the three fields instead of keeping pos, so later changes to pos do not move this
	 * range; pos must not be null.
	 */
	public void setPosition(boolean isStart,Positon pos){
		if(isStart){
			this.start.mChapIndex =pos.mChapIndex;
			this.start.mStreamBlockIndex = pos.mStreamBlockIndex;
			this.start.mOffset = pos.mOffset;
		} else {
			this.end.mChapIndex =pos.mChapIndex;
			this.end.mStreamBlockIndex = pos.mStreamBlockIndex;
			this.end.mOffset = pos.mOffset;
		}
	}
	

	/**
	 * Orders positions by chapter, then block, then offset, and is inclusive at both ends. E.g.
	 * with start (2,0,10) and end (3,1,0): (2,0,5) fails the start clause, (2,5,0) and (3,1,0)
	 * pass, and (3,1,1) fails the end clause.
	 */
	public boolean contains(Positon pos)
	{
		return   start.mChapIndex<=pos.mChapIndex
				&& end.mChapIndex>=pos.mChapIndex
				&&!(start.mChapIndex==pos.mChapIndex &&
					(start.mStreamBlockIndex>pos.mStreamBlockIndex || 
					(start.mStreamBlockIndex==pos.mStreamBlockIndex 
					&& start.mOffset>pos.mOffset)))
				&&!(end.mChapIndex==pos.mChapIndex &&
					(end.mStreamBlockIndex<pos.mStreamBlockIndex || 
					(end.mStreamBlockIndex==pos.mStreamBlockIndex 
					&& end.mOffset<pos.mOffset)));
	}
	
	/**
	 * Inclusive on both ends: a position whose long equals that of start or end counts as in
	 * range.
	 */
	public boolean isInRange(Positon pos){
		long lnPos = pos.getPositionLong();
		long lnLineStart = start.getPositionLong();
		long lnLineEnd =  end.getPositionLong();
		if(lnPos<lnLineStart || lnPos>lnLineEnd)
			return false;
		return true;
	}
	
	/**
	 * Strictly before start; a position equal to start returns false.
	 */
	public boolean isBefore(Positon pos){
		long lnPos = pos.getPositionLong();
		long lnLineStart = start.getPositionLong();
		
		if(lnPos<lnLineStart)
			return true;
		return false;
	}
	

	/**
	 * Strictly after end, so a position equal to end returns false. For a range whose start is not
	 * after its end, exactly one of isBefore, isInRange and isAfter is true.
	 */
	public boolean isAfter(Positon pos)
    {
        long lnPos = pos.getPositionLong();
        long lnLineEnd =  end.getPositionLong();

        if(lnPos>lnLineEnd)
            return true;
        return false;
    }

	/**
	 * Overlap needs strict inequalities, so ranges that only touch at one position give null.
	 * Otherwise the later start and the earlier end are copied into a new range. E.g. longs 10..50
	 * and 30..80 give 30..50, while 10..30 and 30..80 give null.
	 */
	public static PositionRange intersect(PositionRange position1,PositionRange position2)
    {
        long lnStart1 = position1.start.getPositionLong();
        long lnEnd1 = position1.end.getPositionLong();
        long lnStart2 = position2.start.getPositionLong();
        long lnEnd2=   position2.end.getPositionLong();

        if(lnStart1<lnEnd2 && lnStart2<lnEnd1)
        {
            PositionRange ans = new PositionRange();

            if(lnStart1<lnStart2)
                ans.setPosition(true,position2.start);
            else ans.setPosition(true,position1.start);

            if(lnEnd1>lnEnd2)
                ans.setPosition(false,position2.end);
            else ans.setPosition(false,position1.end);
            return ans;
        }
        return null;
    }

    public static PositionRange fromString(String positionString)
    {
        PositionRange ans = new PositionRange();

        return ans;
    }
	
	/**
	 * Equal when both endpoints are equal under Positon.equals; hashCode below combines the same
	 * two endpoints with the multiplier 31, so it depends on exactly the fields compared here.
	 */
	@Override
	public boolean equals(Object obj)
    {
		if (!(obj instanceof PositionRange))
			return false;
		PositionRange src = this;
		PositionRange dst = (PositionRange) obj;
		
		return src.start.equals(dst.start)&&src.end.equals(dst.end);
	}

	@Override
	public int hashCode()
    {
		return 31 * start.hashCode() + end.hashCode();
	}

	/**
	 * Logs both endpoints as [chapter,block,offset] through LOG.E under the tag LOG.
	 */
	public void printInfo()
    {
		LOG.E("LOG", "Position: Start[" + start.mChapIndex + ","
				+ start.mStreamBlockIndex + "," + start.mOffset + "]->End[" + end.mChapIndex + ","
				+ end.mStreamBlockIndex + "," + end.mOffset + "]");
	}

}
