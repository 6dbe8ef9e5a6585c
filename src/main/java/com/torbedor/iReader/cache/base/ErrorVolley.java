package com.torbedor.iReader.cache.base;

public class ErrorVolley extends Exception {
	public ErrorVolley(String message) {
		super(message);
	}
}
