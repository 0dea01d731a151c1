/*
 * Reads an input stream to its end into a byte array and closes it, letting any checked exception
 * escape unwrapped through a generic rethrow helper.
 */
package com.evlazo.note.network.httprequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

    public static byte[] readInputStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);
            while (len != -1){
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            out.close();
            in.close();
            return out.toByteArray();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast is unchecked under type erasure, so the original throwable is thrown as it is; the
     * return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable t) throws T { throw (T) t; }
}
