/*
 * Plain holder of a status code and a data string.
 */
package com.torbedor.iReader.module.idriver.net.bean;

public class DATA_ON_ERR_STATUS {
	public int statusCode;
	public String data;
}
