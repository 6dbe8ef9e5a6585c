/*
 * Maps a touch point to a numbered cell of the screen, split into halves, quarters or a 3×3 grid
 * as AreaType chooses; getAreaAt holds all the logic and keeps no state.
 */
package com.torbedor.iReader.read.ui;

/**
 * The Class GestureArea.
 * 
 */
public class GestureArea {
    
    /**
     * The Enum AreaType.
     */
    public static enum AreaType
    {
        
        /** The Two lr. */
        Two_LR,
        
        /** The Two tb. */
        Two_TB,
        
        /** The Four. */
        Four,
        
        /** The Nine. */
        Nine,
    }
    
    /**
     * The Enum Area.
     */
    public static enum Area
    {
        
        /** The Unknow. */
        Unknow,
        
        Nine_One,
        Nine_Two,
        Nine_Three,
        Nine_Four,
        Nine_Five,
        Nine_Six,
        Nine_Seven,
        Nine_Eight,
        Nine_Nine,
        
        Four_One,
        Four_Two,
        Four_Three,
        Four_Four,
        
        Two_LR_One,
        Two_LR_Two,
        
        Two_TB_One,
        Two_TB_Two
    }
    
    /**
     * Gets the area at.
     * 
     * @param areaType
     *            the area type
     * @param width
     *            the width
     * @param height
     *            the height
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the area at
     */
    public static Area getAreaAt(AreaType areaType, int width, int height, int x, int y)
    {
        // Unknow is returned when no branch matches, such as a Four point lying exactly on a
        // centre line.
        Area res = Area.Unknow;
        
        int rangeW, rangeH;
        // A null areaType throws here, since a switch on an enum dereferences it.
        switch (areaType)
        {
            case Two_LR:
                // Integer division: with width 7, rangeW is 3, so x from 0 to 2 is Two_LR_One and
                // x of 3 or more is Two_LR_Two, so the boundary goes to the second half.
                rangeW = width / 2;
                res = x < rangeW ? Area.Two_LR_One : Area.Two_LR_Two;
                break;
            case Two_TB:
                rangeH = height / 2;
                res = y < rangeH ? Area.Two_TB_One : Area.Two_TB_Two;
                break;
            case Four:
            {
                rangeW = width / 2;
                rangeH = height / 2;
                // Strict comparisons on both sides mean x equal to rangeW or y equal to rangeH
                // falls through all four branches and leaves Unknow; for example width 100 with x
                // 50.
                if (y < rangeH && x < rangeW)
                {
                    res = Area.Four_One;
                }
                else if (y < rangeH && x > rangeW)
                {
                    res = Area.Four_Two;
                }
                else if (y > rangeH && x < rangeW)
                {
                    res = Area.Four_Three;
                }
                else if (y > rangeH && x > rangeW)
                {
                    res = Area.Four_Four;
                }
                break;
            }
            case Nine:
            {
                // Cells are numbered row by row from the top left: One to Three on top, Four to
                // Six in the middle, Seven to Nine at the bottom. For width 300 and height 600:
                // rangeW 100, rightW 200, rangeH 200, bottomH 400.
                rangeW = width / 3;
                rangeH = height / 3;
                int rightW = width - rangeW;
                int bottomH = height - rangeH;
                // Corners are tested before edges so that a corner point is not claimed by its row
                // or column; with the numbers above, (250, 50) is Nine_Three.
                if (y < rangeH && x > rightW)
                {
                    res = Area.Nine_Three;
                }
                else if (y < rangeH && x < rangeW)
                {
                    res = Area.Nine_One;
                }
                else if (y > bottomH && x > rightW)
                {
                    res = Area.Nine_Nine;
                }
                else if (y > bottomH && x < rangeW)
                {
                    res = Area.Nine_Seven;
                }
                else if (y < rangeH)
                {
                    res = Area.Nine_Two;
                }
                else if (y > bottomH)
                {
                    res = Area.Nine_Eight;
                }
                else if (x < rangeW)
                {
                    res = Area.Nine_Four;
                }
                else if (x > rightW)
                {
                    res = Area.Nine_Six;
                }
                else
                {
                    res = Area.Nine_Five;
                }
                break;
            }
        }
        return res;
    }
}
