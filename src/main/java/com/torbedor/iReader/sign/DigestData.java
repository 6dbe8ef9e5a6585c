package com.torbedor.iReader.sign;

import java.io.Serializable;

/**
 * A digest card of the bookshelf head.
 */
public class DigestData implements Serializable {
	public String mID;
	public String mDigest;
}
