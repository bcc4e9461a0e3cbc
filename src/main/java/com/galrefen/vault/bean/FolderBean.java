/*
 * Holds one folder entry as strings: name, file URL, count, size and modified date, plus an int
 * ads type. Every string starts empty rather than null, and getads_type boxes the int into an
 * Integer. QueryDB.getFolderDetails fills name, URL, size and date but leaves count empty.
 */
package com.galrefen.vault.bean;

public class FolderBean {

	private String folderName = "";
	private String folderFileUrl = "";
	private String folderCount = "";
	private String fileSize = "";
	private String fileModified = "";
	private int ads_type = 0;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderFileUrl() {
		return folderFileUrl;
	}

	public void setFolderFileUrl(String folderFileUrl) {
		this.folderFileUrl = folderFileUrl;
	}

	public String getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(String folderCount) {
		this.folderCount = folderCount;
	}

	public String getFileModified() {
		return fileModified;
	}

	public void setFileModified(String fileModified) {
		this.fileModified = fileModified;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getads_type() {
		return ads_type;
	}

	public void setads_type(int adsType) {
		this.ads_type = adsType;
	}
}
