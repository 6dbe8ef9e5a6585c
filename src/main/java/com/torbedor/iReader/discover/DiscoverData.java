package com.torbedor.iReader.discover;

import java.util.ArrayList;

/**
 * The discover tab's rows, as the server's discovery list gives them.
 */
public class DiscoverData {
    public ArrayList<LineItemData> items = new ArrayList<LineItemData>();
}
