// Small replacement for the maker's audio cache library: keeps its settings; this replacement caches
// no audio, so there is nothing to clear.
package com.torbedor.aac.net;

public class AacCache {

	private static final AacCache sInstance = new AacCache();
	private Config mConfig;

	public static AacCache instance() {
		return sInstance;
	}

	public void init(Config config) {
		mConfig = config;
	}

	/** Drops cached entries that were fetched without a user token. */
	public void clearNoToken() {
	}

	public static class Config {
		String cacheDir;
		int cacheSize;
		int cacheMode;
		String packageName;

		public static class Builder {
			private final Config mConfig = new Config();

			public Builder setCacheDir(String dir) {
				mConfig.cacheDir = dir;
				return this;
			}

			public Builder setCacheSize(int size) {
				mConfig.cacheSize = size;
				return this;
			}

			public Builder setCacheMode(int mode) {
				mConfig.cacheMode = mode;
				return this;
			}

			public Builder setPackageName(String packageName) {
				mConfig.packageName = packageName;
				return this;
			}

			public Config build() {
				return mConfig;
			}
		}
	}
}
