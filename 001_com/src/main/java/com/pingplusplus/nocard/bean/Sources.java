package com.pingplusplus.nocard.bean;

import java.util.List;

/**
 * Holds one list response (object type, url, has-more flag and raw data list) and prints it on a
 * single line, using the has_more key for the flag.
 */
class Sources {
	private String object;
	private String url;
	private boolean hasMore;
	private List data;

	@Override
	public String toString() {
		return "Sources{" 
				+ "object='" + object + '\'' 
				+ ", url='" + url + '\'' 
				+ ", has_more=" + hasMore + ", data=" + data + '}';
	}

}
