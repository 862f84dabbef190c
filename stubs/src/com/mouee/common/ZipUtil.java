// Stand-in for the in-house com.mouee.common zip helper (served by no registry): unzips a book's
// package with java.util.zip.
package com.mouee.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Unzips zipPath into destDir. The book file inside (.pdf or .epub) is written as
     * destDir/bookId.pdf or bookId.epub, wherever it lies in the zip; other entries keep their paths.
     * Returns whether a book file was found.
     */
    public static boolean unZipFile2(String zipPath, String destDir, String bookId) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        String root = dest.getCanonicalPath() + File.separator;
        boolean found = false;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                String lower = name.toLowerCase();
                File out;
                if (!entry.isDirectory() && (lower.endsWith(".pdf") || lower.endsWith(".epub"))) {
                    out = new File(dest, bookId + lower.substring(lower.lastIndexOf('.')));
                    found = true;
                } else {
                    out = new File(dest, name);
                }
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad zip entry: " + name);
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
        return found;
    }
}
