// Stand-in part: reads multipart/form-data request bodies (the app's Media/uploadMedia.json and
// Media/uploadDocument.json uploads) for the web-service stand-in.
package fr.torrolix.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private Multipart() {
    }

    /** Parts by form name; empty when the content type names no boundary. */
    static Map<String, Part> parse(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = attribute(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int partEnd = next - 2; // CRLF before the next delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd >= 0 && headersEnd <= partEnd) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.filename = attribute(line, "filename");
                    }
                }
                part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, partEnd));
                if (part.name != null) parts.put(part.name, part);
            }
            start = next;
        }
        return parts;
    }

    /** Value of `key=value` or `key="value"` in a header, or null. */
    private static String attribute(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
