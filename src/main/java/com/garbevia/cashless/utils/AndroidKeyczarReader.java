/*
 * Supplies Keyczar with key material bundled as asset files, so the library can build its crypto
 * objects from the APK. getKey() first reads and parses the metadata to learn the primary version,
 * then reads that version's file. Every read goes through readAsset, which turns any I/O failure
 * into a KeyczarException.
 */
package com.garbevia.cashless.utils;

import android.content.res.Resources;

import org.keyczar.KeyMetadata;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Keyczar key set from the app's assets: "path/meta" holds the metadata and "path/N" the
 * key of version N.
 */
public class AndroidKeyczarReader implements KeyczarReader {
    private final Resources resources;
    private final String path;

    public AndroidKeyczarReader(Resources resources, String path) {
        this.resources = resources;
        this.path = path;
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        return readAsset(String.valueOf(version));
    }

    @Override
    public String getKey() throws KeyczarException {
        // Parses meta on each call; for example, a primary version of 2 reads path/2.
        return getKey(KeyMetadata.read(getMetadata()).getPrimaryVersion().getVersionNumber());
    }

    @Override
    public String getMetadata() throws KeyczarException {
        return readAsset("meta");
    }

    private String readAsset(String name) throws KeyczarException {
        try (InputStream in = resources.getAssets().open(path + "/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1, so a file of any size is read whole.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Wraps a missing or unreadable asset so callers only handle KeyczarException.
            throw new KeyczarException(e);
        }
    }
}
