package com.galrefen.vault.bean;

/**
 * One grid item: imgID is the file's path in the vault (or on the device), orginal_src_path where
 * it came from. enable and checked mark it selected.
 */
public class ImageBean {

    private String imgID = "";
    private String orginal_src_path = "";
    private boolean enable = false;
    private boolean checked = false;
    private String fileSize = "";
    private String fileModified = "";

    public String getImgID() {
        return imgID;
    }

    public void setImgID(String imgID) {
        this.imgID = imgID;
    }

    public String getOrginal_src_path() {
        return orginal_src_path;
    }

    public void setOrginal_src_path(String orginal_src_path) {
        this.orginal_src_path = orginal_src_path;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileModified() {
        return fileModified;
    }

    public void setFileModified(String fileModified) {
        this.fileModified = fileModified;
    }
}
