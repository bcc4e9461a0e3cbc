package com.galrefen.vault.bean;

/**
 * One drawer entry: its icon resource and its name.
 */
public class DataModel {

    public int icon;
    public String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
