/*
 * Plain holder for one file-table row, with one getter and one setter per column and no checks on
 * any value. Every column is text, including the dates, the size and the file data. Because fields
 * default to "", callers can compare or concatenate getters without null checks unless a setter
 * has stored null.
 */
package com.galrefen.vault.bean;

/**
 * One row of the file table, in its column order. Fields start as empty strings.
 */
public class FileBean {

	private String file_name = "";
	private String file_type = "";
	private String file_ext = "";
	private String file_active = "";
	private String file_date = "";
	private String file_modified_date = "";
	private String org_img_file_url = "";
	private String file_data = "";
	/**
	 * Kept as text, so code that treats it as a number, for instance to pass it to
	 * Common.getTotalSize, has to parse it first.
	 */
	private String file_size = "";
	private String file_folder_name = "";
	private String app_file_url = "";

	public String getFile_name() {
		return file_name;
	}

	/**
	 * Setters store whatever they receive, null included, replacing the empty default.
	 */
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public String getFile_ext() {
		return file_ext;
	}

	public void setFile_ext(String file_ext) {
		this.file_ext = file_ext;
	}

	public String getFile_active() {
		return file_active;
	}

	public void setFile_active(String file_active) {
		this.file_active = file_active;
	}

	public String getFile_date() {
		return file_date;
	}

	public void setFile_date(String file_date) {
		this.file_date = file_date;
	}

	public String getFile_modified_date() {
		return file_modified_date;
	}

	public void setFile_modified_date(String file_modified_date) {
		this.file_modified_date = file_modified_date;
	}

	public String getOrg_img_file_url() {
		return org_img_file_url;
	}

	public void setOrg_img_file_url(String org_img_file_url) {
		this.org_img_file_url = org_img_file_url;
	}

	public String getFile_data() {
		return file_data;
	}

	public void setFile_data(String file_data) {
		this.file_data = file_data;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_folder_name() {
		return file_folder_name;
	}

	public void setFile_folder_name(String file_folder_name) {
		this.file_folder_name = file_folder_name;
	}

	public String getApp_file_url() {
		return app_file_url;
	}

	public void setApp_file_url(String app_file_url) {
		this.app_file_url = app_file_url;
	}
}
