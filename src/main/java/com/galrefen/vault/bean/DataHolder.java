package com.galrefen.vault.bean;

/**
 * Hands the decrypted bytes of the picture being opened to the full-screen screen. The bytes are
 * kept statically, so any instance's setData replaces what getData returns.
 */
public class DataHolder {

    private static byte[] data;

    public static byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        DataHolder.data = data;
    }
}
