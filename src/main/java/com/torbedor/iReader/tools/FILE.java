/*
 * String-path file helpers built on java.io.File. Methods that catch report failure as false, null
 * or -1. createDir, createDirWithFile, getName and getExt throw on a null path. Writers create the
 * parent directory through createDirWithFile first, and all streams are closed through close,
 * which ignores errors.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FILE {

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isDirExist(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		// A directory that already exists counts as success. mkdirs also creates missing parents.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 创建路径中文件所在的目录，返回该目录
	 */
	public static File createDirWithFile(String path) {
		// Only '/' counts as a separator. For example, "/a/b/c.txt" gives "/a/b". With no slash,
		// or only a leading one, the whole path is passed to mkdirs.
		int index = path.lastIndexOf('/');
		File dir = new File(index > 0 ? path.substring(0, index) : path);
		dir.mkdirs();
		return dir;
	}

	public static boolean createEmptyFile(String path) {
		try {
			createDirWithFile(path);
			File file = new File(path);
			// A file that already exists counts as success and is left untouched.
			return file.exists() || file.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean delete(String path) {
		return path != null && new File(path).delete();
	}

	public static void deleteDirectory(File dir) {
		// listFiles is null for a missing or unreadable directory, and then only dir itself is
		// tried. Children go first because File.delete fails on a non-empty directory.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * 先改名再删除，删除中途失败不会留下同名的残缺目录
	 */
	public static void deleteDirectorySafe(File dir) {
		if (!dir.exists()) return;
		// The timestamp suffix gives a new sibling name. If the rename fails, the original
		// directory is deleted in place.
		File tmp = new File(dir.getAbsolutePath() + "_" + System.currentTimeMillis());
		deleteDirectory(dir.renameTo(tmp) ? tmp : dir);
	}

	/**
	 * 文件先改名再删除
	 */
	public static boolean deleteFileSafe(String path) {
		if (path == null) return false;
		File file = new File(path);
		File tmp = new File(path + "_" + System.currentTimeMillis());
		// The result is the deletion result of the renamed file, or of the original when the
		// rename fails.
		return (file.renameTo(tmp) ? tmp : file).delete();
	}

	/**
	 * 目录下名字为数字（版本号）的子目录中版本最大的一个，没有时返回null
	 */
	public static String getMaxVersionDir(String dir) {
		File[] files = new File(dir).listFiles();
		String max = null;
		long maxVersion = -1;
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Only directories named with 1 to 18 digits count, which keeps parsing within a long.
			// Because the test is strict, the first of two equal versions in listing order wins.
			// For example, "3", "12" and "beta" give the "12" directory.
			if (files[i].isDirectory() && name.matches("\\d{1,18}") && Long.parseLong(name) > maxVersion) {
				maxVersion = Long.parseLong(name);
				max = files[i].getAbsolutePath();
			}
		}
		return max;
	}

	public static boolean rename(String from, String to) {
		File dest = new File(to);
		// An existing destination is removed before the rename.
		if (dest.exists()) dest.delete();
		return new File(from).renameTo(dest);
	}

	public static long getSize(String path) {
		// length() is also 0 for a file that does not exist.
		return path == null ? 0 : new File(path).length();
	}

	public static String getName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole string is the name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getNameNoPostfix(String path) {
		String name = getName(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole, so ".nomedia" stays ".nomedia".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * 小写扩展名，不含点
	 */
	public static String getExt(String path) {
		String name = getName(path);
		int dot = name.lastIndexOf('.');
		// Unlike getNameNoPostfix, a leading dot counts here: ".nomedia" gives "nomedia", "a.TXT"
		// gives "txt", and a name without a dot gives "".
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	public static String read(String path) {
		try {
			// A missing file throws on open, which gives null. Util.readString closes the stream
			// it is given.
			return Util.readString(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean writeFile(byte[] data, String path) {
		OutputStream out = null;
		try {
			createDirWithFile(path);
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 返回复制的字节数，失败返回-1
	 */
	public static long copy(String from, String to) {
		// A source that cannot be opened gives -1. The stream overload closes the input.
		try {
			return copy(new FileInputStream(from), to);
		} catch (Exception e) {
			return -1;
		}
	}

	public static long copy(InputStream in, String to) {
		OutputStream out = null;
		try {
			createDirWithFile(to);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			long total = 0;
			int len;
			// read returns -1 at the end, which stops the loop. An empty input gives 0 and an
			// empty target file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				total += len;
			}
			return total;
		} catch (Exception e) {
			return -1;
		} finally {
			// This method owns both streams and closes them on success and on failure.
			close(in);
			close(out);
		}
	}

	/**
	 * 删除某本书的全部章节缓存
	 */
	public static void clearChapCache(int bookId) {
		// Chapter cache files are named with the book id and then an underscore. Matching "12_"
		// keeps book 12 from clearing the files of book 123.
		String prefix = bookId + "_";
		String[] dirs = new String[] { PATH.getChapDir(), PATH.getChapDirInternal() };
		for (String d : dirs) {
			File[] files = new File(d).listFiles();
			if (files == null) continue;
			for (File f : files) {
				if (f.getName().startsWith(prefix)) f.delete();
			}
		}
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				// Errors while closing are ignored.
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
