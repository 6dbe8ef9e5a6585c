package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a TrueType / OpenType font (or the first font of a collection): its family name, its
 * glyph count and whether it covers Chinese. parseFontName reads the file; the other two answer
 * for the last file read.
 */
public class FontReader {

    private long mCharCount;
    private boolean mChinese;

    public String parseFontName(String path) throws IOException {
        mCharCount = 0;
        mChinese = false;
        RandomAccessFile f = new RandomAccessFile(path, "r");
        try {
            long base = 0;
            if (f.readInt() == 0x74746366) { // "ttcf"
                f.seek(12);
                base = f.readInt() & 0xFFFFFFFFL;
            }
            f.seek(base + 4);
            int tables = f.readUnsignedShort();
            long name = -1, maxp = -1, os2 = -1;
            for (int i = 0; i < tables; i++) {
                f.seek(base + 12 + i * 16);
                int tag = f.readInt();
                f.readInt();
                long offset = f.readInt() & 0xFFFFFFFFL;
                if (tag == 0x6E616D65) name = offset;      // "name"
                else if (tag == 0x6D617870) maxp = offset; // "maxp"
                else if (tag == 0x4F532F32) os2 = offset;  // "OS/2"
            }
            if (maxp >= 0) {
                f.seek(maxp + 4);
                mCharCount = f.readUnsignedShort();
            }
            if (os2 >= 0) {
                f.seek(os2);
                if (f.readUnsignedShort() >= 1) {
                    f.seek(os2 + 78);
                    int codePages = f.readInt();
                    mChinese = (codePages & (1 << 18 | 1 << 20)) != 0; // simplified / traditional Chinese
                }
            }
            return name < 0 ? null : readFamily(f, name);
        } finally {
            f.close();
        }
    }

    /** The family name (id 1), preferring a Chinese Windows entry, then any Windows or Mac one. */
    private static String readFamily(RandomAccessFile f, long table) throws IOException {
        f.seek(table + 2);
        int count = f.readUnsignedShort();
        long strings = table + f.readUnsignedShort();
        String best = null;
        int bestScore = -1;
        for (int i = 0; i < count; i++) {
            f.seek(table + 6 + i * 12);
            int platform = f.readUnsignedShort(), encoding = f.readUnsignedShort();
            int language = f.readUnsignedShort(), nameId = f.readUnsignedShort();
            int length = f.readUnsignedShort(), offset = f.readUnsignedShort();
            if (nameId != 1) continue;
            int score = platform == 3 ? (language == 0x0804 ? 3 : 2) : platform == 1 && encoding == 0 ? 1 : -1;
            if (score <= bestScore) continue;
            byte[] b = new byte[length];
            f.seek(strings + offset);
            f.readFully(b);
            best = new String(b, platform == 3 ? "UTF-16BE" : "ISO-8859-1");
            bestScore = score;
        }
        return best;
    }

    public long getCharCount() {
        return mCharCount;
    }

    public boolean isChineseFont() {
        return mChinese;
    }
}
