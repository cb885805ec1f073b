/*
 * Plain holder pairing an attachment URL with its extension; both fields stay null until their
 * setters run, and nothing is validated.
 */
package com.alteto.myhodo.objects;

/**
 * An attachment's URL and its lowercased file extension.
 */
public class Url {

	private String ext;
	private String url;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
