package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.DB.SPHelper;

/** How many issues of each magazine have been read. */
public class MagazineManager {

    private static final MagazineManager sInstance = new MagazineManager();

    public static MagazineManager getInstance() {
        return sInstance;
    }

    public int getRecordCount(int magazineId) {
        return SPHelper.getInstance().getInt("magazine_read_" + magazineId, 0);
    }
}
