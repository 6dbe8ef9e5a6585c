// Part of the replacement API server (see ApiServer): the web pages' cache list appCache.json. It
// lists the .js and .css files a run puts under files()/ft/ (the app names a cached file after its
// URL path, "/" made "_"), and offers them all in one zip, appCache.zip; the list carries an ETag
// and the newest file's Last-Modified.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebCacheApi implements ApiServer.Api {

	@Override
	public boolean serve(Call call) throws Exception {
		if (call.is("/ft/config/appCache.json")) {
			List<File> files = new ArrayList<File>();
			collect(new File(ApiServer.get().files(), "ft"), files);
			JSONArray source = new JSONArray();
			long modified = 0;
			for (File file : files) {
				String url = url(file);
				source.put(new JSONObject().put("url", url).put("size", file.length()).put("fileName", url.substring(1).replace('/', '_')));
				modified = Math.max(modified, file.lastModified());
			}
			JSONObject list = new JSONObject().put("domain", new JSONArray().put("http://" + call.host)).put("source", source)
					.put("zip", new JSONObject().put("url", "/ft/config/appCache.zip").put("size", zip(files).length).put("fileName", "appCache.zip"));
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			call.header("Last-Modified", format.format(new Date(modified)));
			call.tagged("application/json; charset=utf-8", list.toString().getBytes("UTF-8"));
		} else if (call.is("/ft/config/appCache.zip")) {
			List<File> files = new ArrayList<File>();
			collect(new File(ApiServer.get().files(), "ft"), files);
			call.reply(200, "application/zip", zip(files));
		} else {
			return false;
		}
		return true;
	}

	private static String url(File file) {
		return file.getAbsolutePath().substring(ApiServer.get().files().getAbsolutePath().length()).replace(File.separatorChar, '/');
	}

	private static void collect(File dir, List<File> files) {
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isDirectory()) {
				collect(list[i], files);
			} else if (list[i].getName().endsWith(".js") || list[i].getName().endsWith(".css")) {
				files.add(list[i]);
			}
		}
	}

	private static byte[] zip(List<File> files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File file : files) {
			ZipEntry entry = new ZipEntry(url(file).substring(1).replace('/', '_'));
			entry.setTime(file.lastModified());
			zip.putNextEntry(entry);
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
