/*
 * A title and value pair of strings, both starting empty rather than null.
 */
package com.galrefen.vault.bean;

public class viewItem {

    private String Title = "";
    private String Value = "";

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

}
