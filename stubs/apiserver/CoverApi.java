// Part of the replacement API server (see ApiServer): book covers by book id
// (/zyapi/bookshelf/getCoverPic?bookId=..), as a run gives them; a book without one gets 404.
package apiserver;

import java.util.HashMap;
import java.util.Map;

public final class CoverApi implements ApiServer.Api {

	private final Map<String, byte[]> mCovers = new HashMap<String, byte[]>();

	public synchronized void addCover(String bookId, byte[] png) {
		mCovers.put(bookId, png);
	}

	@Override
	public boolean serve(Call call) throws Exception {
		if (!call.is("/zyapi/bookshelf/getCoverPic")) {
			return false;
		}
		byte[] png;
		synchronized (this) {
			png = mCovers.get(call.param("bookId"));
		}
		if (png == null) {
			call.reply(404, "text/plain", "no cover".getBytes("UTF-8"));
		} else {
			call.reply(200, "image/png", png);
		}
		return true;
	}
}
