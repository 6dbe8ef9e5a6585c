package com.torbedor.iReader.cloud3.vo;

/** An entry of the cloud book list. */
public class CloudItem {
}
