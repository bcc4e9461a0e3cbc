/*
 * Stores vault pictures encrypted with AES in CBC mode with PKCS5 padding. encrypt reads a source
 * file whole, and encryptVideoImages puts a fresh random 16-byte IV before the ciphertext and
 * writes both out. decrypt splits that IV back off to recover the plain bytes. The key is rebuilt
 * for every cipher from the SHA-256 of KEY_SEED, so every file uses the same key. Files are read
 * and written in one piece, so memory use grows with file size.
 */
package com.galrefen.vault.support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the vault's pictures with AES under the app's own key. A stored file is a random IV
 * followed by the ciphertext. Every method returns false or null on failure instead of throwing.
 */
public class SecretFile {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size, since CBC needs an IV of exactly one block.
     */
    private static final int IV_SIZE = 16;
    /**
     * Hashed with SHA-256 into a 32-byte key, so the cipher runs AES-256.
     */
    private static final String KEY_SEED = "com.galrefen.vault.SecretFile";

    /**
     * Writes an encrypted copy of srcPath to dstDir/name.
     */
    public static boolean encrypt(String srcPath, String dstDir, String name) {
        try {
            return encryptVideoImages(read(new File(srcPath)), dstDir, name);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes bytes encrypted to dstDir/name.
     */
    public static boolean encryptVideoImages(byte[] bytes, String dstDir, String name) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A new IV per file makes the same picture encrypt to different bytes each time.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(bytes);
            // copyOf copies the IV and fills the rest with zeros, which the ciphertext then
            // overwrites. Example: a 100-byte picture pads to 112 bytes of ciphertext, giving a
            // 128-byte file.
            byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            write(out, new File(dstDir, name));
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The plain bytes of the encrypted file at path.
     */
    public static byte[] decrypt(String path) {
        try {
            byte[] data = read(new File(path));
            // The first 16 bytes are the IV. A file shorter than that makes the length negative
            // and throws. Damaged data usually fails the padding check. Either way the result is
            // null.
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_SIZE))
                    .doFinal(data, IV_SIZE, data.length - IV_SIZE);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the plain file of srcPath to dstDir/name.
     */
    public static boolean decrypt(String srcPath, String dstDir, String name) {
        // Reuses the in-memory decrypt, so the whole plain file is held in memory before it is
        // written.
        byte[] plain = decrypt(srcPath);
        if (plain == null) {
            return false;
        }
        try {
            write(plain, new File(dstDir, name));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // Recomputed on each call, but the digest of the same seed never changes, so encrypt and
        // decrypt always agree on the key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // Loops until read returns -1 at the end of the file.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }

    private static void write(byte[] data, File file) throws IOException {
        File parent = file.getParentFile();
        // Creates missing folders first. The mkdirs result isn't checked, so a failure surfaces as
        // the stream's FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream replaces any file already at that name.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
