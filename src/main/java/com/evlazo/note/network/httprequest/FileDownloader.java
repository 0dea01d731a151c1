/*
 * Copies the body fetched from a URL into a local file in 1024-byte chunks, returns whether the
 * copy finished, and removes the partial file when an I/O error stops it.
 */
package com.evlazo.note.network.httprequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileDownloader {

    public static boolean downloadFileFromURL(String url, String filePath) {
        boolean res = false;
        try (InputStream is = (InputStream) new URL(url).getContent();
             FileOutputStream fos = new FileOutputStream(filePath)) {
            byte[] data = new byte[1024];
            int len = is.read(data);
            while (len != -1){
                fos.write(data, 0, len);
                len = is.read(data);
            }
            fos.close();
            is.close();
            // Reached only after read has returned -1, so true means the whole stream was written.
            res = true;
        } catch (IOException e){
            e.printStackTrace();
            // a cut file would pass the callers' exists check and never be fetched again
            new File(filePath).delete();
        }
        return res;
    }
}
