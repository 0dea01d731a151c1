package com.evlazo.note.network.httprequest;

import java.io.File;

/**
 * A file to send as one part of a multipart form, read from its path when the request is written.
 */
public class FormFile {
    private final File file;
    /** The form field the file is sent under. */
    private final String parameterName = "file";
    private final String contentType = "application/octet-stream";

    public FormFile(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return file.getName();
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
