/*
 * Builds a multipart/form-data body on a caller's stream. Callers must write params, then files,
 * then writeEnd, and the request's Content-Type has to name this same BOUNDARY so the receiver can
 * split the parts. Each part is a delimiter line, its headers, a blank line, the content and a
 * CRLF.
 */
package com.velnorio.api;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * Writes a multipart/form-data body: each text field, then each file, then the closing delimiter.
 */
public class MultipartWriter {
    public static final String BOUNDARY = "----MultipartBoundary7d4a6d158c9";

    private static final String LINE_END = "\r\n";

    public static void writeParams(Map<String, String> params, DataOutputStream dos) throws IOException {
        for (Map.Entry<String, String> param : params.entrySet()) {
            writeHeader(dos, "form-data; name=\"" + param.getKey() + "\"", "text/plain; charset=UTF-8");
            // Values go out as UTF-8 bytes, so in "Caldaia è" the è is sent as two bytes.
            dos.write(param.getValue().getBytes("UTF-8"));
            dos.writeBytes(LINE_END);
        }
    }

    public static void writeFiles(Map<String, File> files, DataOutputStream dos) throws IOException {
        for (Map.Entry<String, File> file : files.entrySet()) {
            writeHeader(dos, "form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"", "application/octet-stream");
            // The whole file is read into memory before it is written.
            dos.write(Files.readAllBytes(file.getValue().toPath()));
            dos.writeBytes(LINE_END);
        }
    }

    public static void writeEnd(DataOutputStream dos) throws IOException {
        // writeEnd flushes but leaves the stream open for the caller to close.
        dos.writeBytes("--" + BOUNDARY + "--" + LINE_END);
        dos.flush();
    }

    private static void writeHeader(DataOutputStream dos, String disposition, String contentType) throws IOException {
        dos.writeBytes("--" + BOUNDARY + LINE_END);
        // The disposition may hold non-ASCII names, so it is encoded as UTF-8; writeBytes keeps
        // only the low byte of each char and is used only for the ASCII boundary and content type.
        dos.write(("Content-Disposition: " + disposition + LINE_END).getBytes("UTF-8"));
        dos.writeBytes("Content-Type: " + contentType + LINE_END + LINE_END);
    }
}
