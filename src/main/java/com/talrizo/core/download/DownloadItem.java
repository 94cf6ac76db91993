package com.talrizo.core.download;

import com.talrizo.core.bean.BaseBean;

import java.io.File;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One file of a download: where it comes from and goes to, how far it got (position) of how much
 * (length, in bytes), and any extra data of the caller (a JSON string).
 */
public class DownloadItem extends BaseBean {

	private String url;
	private String file;
	private String extra;
	/**
	 * Bytes written so far, out of length.
	 */
	private long position;
	/**
	 * 0 while the size is unknown; getLengthPrefer then falls back to position.
	 */
	private long length;
	private boolean insertToSystem;

	/**
	 * The error of the last failed try, for the listeners.
	 */
	@JsonIgnore
	String message;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * Whether the finished file is handed to the system's media scanner.
	 */
	public boolean isInsertToSystem() {
		return insertToSystem;
	}

	public void setInsertToSystem(boolean insertToSystem) {
		this.insertToSystem = insertToSystem;
	}

	/**
	 * The length when known, else what was written so far.
	 */
	@JsonIgnore
	public long getLengthPrefer() {
		// e.g. length 0 with 4096 bytes written gives 4096, until the real size is known.
		return length > 0 ? length : position;
	}

	/**
	 * Finished when the target file exists (DownloadTask renames the .cache file to it at the end).
	 */
	public static boolean isDownloadFinished(DownloadItem item) {
		// A null item or file counts as not finished; only the target file's existence is checked,
		// not its size.
		return item != null && item.getFile() != null && new File(item.getFile()).exists();
	}
}
