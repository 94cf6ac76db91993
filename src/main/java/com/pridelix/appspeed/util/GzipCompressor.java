package com.pridelix.appspeed.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor {

    /**
     * Gzips the UTF-8 bytes of the text.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(text.getBytes("UTF-8"));
        } finally {
            // close writes the gzip trailer, so the bytes are taken only after it.
            gzip.close();
        }
        return bos.toByteArray();
    }
}
