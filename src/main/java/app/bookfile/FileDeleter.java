package app.bookfile;

import java.io.File;

public class FileDeleter {

	/** Deletes everything under dir; dir itself too when deleteSelf. */
	public boolean deleteDir(String dir, boolean deleteSelf) {
		return delete(new File(dir), deleteSelf);
	}

	/** Deletes a file, or a folder with everything under it. */
	public boolean deleteFile(File file) {
		return delete(file, true);
	}

	private boolean delete(File file, boolean deleteSelf) {
		boolean ok = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ok &= delete(child, true);
			}
		}
		return deleteSelf && file.exists() ? file.delete() && ok : ok;
	}
}
