/*
 * Locates stored portraits and fingerprints them: each owner has a directory under the app's files
 * dir, and computeMd5 gives a hex digest of a file's content.
 */
package com.velnorio.cloudwarm.utils;

import com.velnorio.cloudwarm.MainApplication;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Portraits of users and gateways, kept in the app's own storage as
 * portraits/&lt;owner id&gt;/&lt;portrait name&gt;.&lt;extension&gt;.
 */
public class PortraitFiles {

    /**
     * The portrait kept for that user or gateway, or null when there is none.
     */
    public static File getPortraitFile(String ownerId) {
        File[] files = new File(MainApplication.getInstance().getFilesDir(), "portraits/" + ownerId).listFiles();
        // listFiles gives null when the directory is missing, and its order is not defined, so
        // with several files any one may be returned.
        return files != null && files.length > 0 ? files[0] : null;
    }

    /**
     * The file's MD5 in hex, or "" for null.
     */
    public static String computeMd5(File file) {
        if (file == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            // The signum 1 makes the digest a positive number, and %032x pads it back to 32 hex
            // digits; a digest starting with byte 0x0a gives "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read failure yields "" too, the same as a null file.
            return "";
        }
    }
}
