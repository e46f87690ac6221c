/*
 * Builds a multipart/form-data body in memory. Each added part is written at once to a byte
 * buffer, framed by a random boundary. writeTo copies the buffer and then appends the closing
 * boundary.
 */
package com.torlario.mobile.http.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * multipart/form-data 请求体：字符串字段与二进制字段
 */
public class MultipartEntity {

    private static final String NEW_LINE = "\r\n";
    /**
     * A random UUID per entity makes a clash with part content unlikely; getContentType announces
     * this same boundary.
     */
    private final String boundary = "----YU" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addStringPart(String name, String value) {
        // value must not be null, because its UTF-8 bytes are taken directly.
        writePart("Content-Disposition: form-data; name=\"" + name + "\"" + NEW_LINE
                + "Content-Type: text/plain; charset=UTF-8" + NEW_LINE, value.getBytes(StandardCharsets.UTF_8));
    }

    public void addBinaryPart(String name, byte[] data) {
        writePart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + NEW_LINE
                + "Content-Type: application/octet-stream" + NEW_LINE, data);
    }

    private void writePart(String head, byte[] data) {
        try {
            out.write(("--" + boundary + NEW_LINE + head + NEW_LINE).getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(NEW_LINE.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The closing boundary goes only to the target, not to the buffer. So each writeTo call yields
     * a complete body, and parts can still be added afterwards.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        out.writeTo(outputStream);
        outputStream.write(("--" + boundary + "--" + NEW_LINE).getBytes(StandardCharsets.UTF_8));
    }
}
