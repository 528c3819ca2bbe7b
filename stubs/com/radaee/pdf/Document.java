// Stand-in for com.radaee.pdf.Document of the Radaee PDF SDK (vendor AAR, not served by any registry).
// It renders nothing: Open reads the file it is handed and Close forgets it; page sizes are the
// MediaBox sizes (in points) written in the file.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+]?[0-9.]+)\\s+([-+]?[0-9.]+)\\s+([-+]?[0-9.]+)\\s+([-+]?[0-9.]+)\\s*\\]");

    private List<float[]> pageSizes;

    /**
     * Returns 0 when the file was opened, -10 when it cannot be read and -3 when it is not a PDF
     * (the SDK's codes). The password is not used.
     */
    public int Open(String path, String password) {
        pageSizes = null;
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return -10;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return -3;
        }
        List<float[]> sizes = new ArrayList<>();
        Matcher m = MEDIA_BOX.matcher(text);
        while (m.find()) {
            sizes.add(new float[] {
                    Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                    Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))});
        }
        pageSizes = sizes;
        return 0;
    }

    public void Close() {
        pageSizes = null;
    }

    public float GetPageWidth(int pageno) {
        float[] size = size(pageno);
        return size == null ? 0 : size[0];
    }

    public float GetPageHeight(int pageno) {
        float[] size = size(pageno);
        return size == null ? 0 : size[1];
    }

    private float[] size(int pageno) {
        if (pageSizes == null || pageno < 0 || pageno >= pageSizes.size()) {
            return null;
        }
        return pageSizes.get(pageno);
    }
}
