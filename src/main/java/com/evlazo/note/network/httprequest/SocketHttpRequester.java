/*
 * Sends a multipart/form-data POST by writing raw HTTP/1.0 over a socket and reading the reply by
 * hand. The text fields and the file part's headers are built in memory. The file bytes are
 * streamed from disk between those headers and the closing delimiter. The listener hears
 * onConnStart, onResponseCode, onReceiveHead, onReceiveData and onDisConnect, in that order and
 * all with one NetTask, and onReceiveData gets the whole body at once. readLine serves both the
 * status line and the header lines.
 */
package com.evlazo.note.network.httprequest;

import com.evlazo.note.network.base.BdNetConnListener;
import com.evlazo.note.network.base.NetTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Sends a multipart/form-data POST (the text fields, then one file) over a plain socket, on the
 * calling thread, and hands the response body to the listener as HttpNetTask does.
 */
public class SocketHttpRequester {
    /**
     * Written before every part and, with a trailing "--", after the last one; the same value goes
     * into the Content-Type header so the server can split the parts.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612";

    /**
     * Returns true on a 200 reply. Throws on an I/O error or a missing file.
     */
    public static boolean post(String path, Map<String, String> params, FormFile file,
            BdNetConnListener l) throws Exception {
        NetTask task = new NetTask();
        // Each map entry becomes one text part: the delimiter line, a Content-Disposition line
        // naming the field, a blank line, then the value and CR LF.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append("--").append(BOUNDARY).append("\r\n");
            text.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
            text.append(e.getValue()).append("\r\n");
        }
        text.append("--").append(BOUNDARY).append("\r\n");
        text.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
                .append("\"; filename=\"").append(file.getFilename()).append("\"\r\n");
        text.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
        // The head is encoded once here so that its byte length, not its character count, goes
        // into Content-Length.
        byte[] head = text.toString().getBytes("UTF-8");
        byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        // The length is read before streaming so that Content-Length can be sent ahead of the
        // body; the loop below sends whatever the stream yields.
        long fileLength = file.getFile().length();
        InputStream fileIn = new FileInputStream(file.getFile());

        URL url = new URL(path);
        int port = url.getPort() == -1 ? 80 : url.getPort();
        Socket socket = new Socket();
        try {
            // A connect that takes more than 15 s throws, and onConnStart is then never called.
            socket.connect(new InetSocketAddress(url.getHost(), port), 15000);
            // Each later blocking read fails after 30 s without data.
            socket.setSoTimeout(30000);
            l.onConnStart(task);
            OutputStream out = socket.getOutputStream();
            // HTTP/1.0: the reply comes without chunking and the server closes the connection.
            String request = "POST " + url.getFile() + " HTTP/1.0\r\n"
                    + "Host: " + url.getHost() + ":" + port + "\r\n"
                    + "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
                    + "Content-Length: " + (head.length + fileLength + end.length) + "\r\n"
                    + "Connection: close\r\n\r\n";
            // The total is the sum of the three pieces written next: a 300-byte head, a 1000-byte
            // file and the closing delimiter give 1300 plus the delimiter's length.
            out.write(request.getBytes("UTF-8"));
            out.write(head);
            byte[] buf = new byte[4096];
            int n;
            while ((n = fileIn.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.write(end);
            out.flush();

            InputStream in = new BufferedInputStream(socket.getInputStream());
            String status = readLine(in);
            // "HTTP/1.1 200 OK" splits into "HTTP/1.1", "200", "OK", so parts[1] is the code; a
            // non-numeric code makes parseInt throw.
            String[] parts = status.split(" ");
            if (parts.length < 2) {
                throw new IOException("bad status line: " + status);
            }
            int code = Integer.parseInt(parts[1]);
            l.onResponseCode(task, code);
            int contentLength = -1;
            String line;
            // Headers end at the first empty line; readLine also returns "" at end of stream, so a
            // reply cut off in its headers ends the loop too.
            while ((line = readLine(in)).length() > 0) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    // "content-length:" is 15 characters, so "Content-Length: 512" leaves " 512",
                    // which trims to 512; the match ignores case.
                    contentLength = Integer.parseInt(line.substring(15).trim());
                }
            }
            l.onReceiveHead(task);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // With a length, reading stops once that many bytes are in; with none (-1), it runs
            // until the server closes. For 5000 bytes and a 4096-byte buffer this takes at least
            // two reads.
            while ((contentLength < 0 || body.size() < contentLength) && (n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            byte[] data = body.toByteArray();
            l.onReceiveData(task, data, data.length);
            l.onDisConnect(task);
            return code == 200;
        } finally {
            // Runs on both return and exception, closing the file stream and the socket.
            fileIn.close();
            socket.close();
        }
    }

    /** Reads one header line, without its CR LF. */
    private static String readLine(InputStream in) throws IOException {
        // Stops at LF or end of stream, drops every CR and decodes the bytes as UTF-8; at end of
        // stream it returns an empty string.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
