package com.torbedor.iReader.online;

/** 历史 条目 （存放内容） */
public class HistoryItem
{

    /** Item ID */
	public int itemId; // id
    /** Item 历史信息 */
	public String info;

	/** only this construct */
	public HistoryItem()
	{

	}

}
