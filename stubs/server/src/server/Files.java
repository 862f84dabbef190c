// Part of the server stand-in (see StubServer): the files it serves, built in memory from the seed data:
// placeholder PNG images, a minimal PDF, a minimal EPUB, the book zip, chapter text, short MP3/MP4, HTML pages.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Files {
    private Files() {}

    /** A solid 60x80 RGB PNG whose colour comes from the name. */
    static byte[] png(String name) {
        int w = 60, h = 80, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(o, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        CRC32 c = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        c.update(t);
        c.update(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        o.writeBytes(t);
        o.writeBytes(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
    }

    /** A valid PDF with one page per line of text (ASCII, Helvetica). */
    static byte[] pdf(String... pages) {
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int n = pages.length, objs = 3 + 2 * n;
        int[] off = new int[objs + 1];
        StringBuilder kids = new StringBuilder();
        for (int k = 0; k < n; k++) kids.append(4 + 2 * k).append(" 0 R ");
        String[] body = new String[objs + 1];
        body[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        body[2] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        body[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int k = 0; k < n; k++) {
            String text = pages[k].replaceAll("[^ -~]", "?").replace("\\", "").replace("(", "[").replace(")", "]");
            String stream = "BT /F1 16 Tf 30 350 Td (" + text + ") Tj ET";
            body[4 + 2 * k] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents " + (5 + 2 * k)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>";
            body[5 + 2 * k] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        }
        for (int k = 1; k <= objs; k++) {
            off[k] = b.length();
            b.append(k).append(" 0 obj\n").append(body[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs + 1).append("\n0000000000 65535 f \n");
        for (int k = 1; k <= objs; k++) b.append(String.format("%010d 00000 n \n", off[k]));
        b.append("trailer\n<< /Size ").append(objs + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A valid EPUB 3 (mimetype stored first, container, package, nav, one page per chapter). */
    static byte[] epub(String id, String title, String author, String[] chapters, String[] texts) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            byte[] mt = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            e.setMethod(ZipEntry.STORED);
            e.setSize(mt.length);
            CRC32 c = new CRC32();
            c.update(mt);
            e.setCrc(c.getValue());
            z.putNextEntry(e);
            z.write(mt);
            z.closeEntry();
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder man = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int k = 0; k < chapters.length; k++) {
                man.append("<item id=\"c").append(k).append("\" href=\"c").append(k).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(k).append("\"/>");
                nav.append("<li><a href=\"c").append(k).append(".xhtml\">").append(esc(chapters[k])).append("</a></li>");
                put(z, "OEBPS/c" + k + ".xhtml", xhtml(chapters[k], "<h2>" + esc(chapters[k]) + "</h2><p>" + esc(texts[k]).replace("\n", "</p><p>") + "</p>"));
            }
            put(z, "OEBPS/nav.xhtml", xhtml("目录", "<nav epub:type=\"toc\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><ol>" + nav + "</ol></nav>"));
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">book-" + id + "</dc:identifier><dc:title>" + esc(title)
                    + "</dc:title><dc:creator>" + esc(author) + "</dc:creator><dc:language>zh</dc:language><meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" + man + "</manifest><spine>" + spine + "</spine></package>");
        } catch (IOException x) {
            throw new UncheckedIOException(x);
        }
        return bo.toByteArray();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static void put(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    /** A zip holding one entry, as the book download unpacks it. */
    static byte[] zip(String name, byte[] data) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(data);
            z.closeEntry();
        } catch (IOException x) {
            throw new UncheckedIOException(x);
        }
        return bo.toByteArray();
    }

    /** Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: frames of 417 bytes. */
    static byte[] mp3(int frames) {
        byte[] b = new byte[417 * frames];
        for (int f = 0; f < frames; f++) {
            b[f * 417] = (byte) 0xFF; b[f * 417 + 1] = (byte) 0xFB; b[f * 417 + 2] = (byte) 0x90; b[f * 417 + 3] = (byte) 0x64;
        }
        return b;
    }

    /** An ISO base media file: ftyp, moov with mvhd (1 s), and an mdat of the given size. */
    static byte[] mp4(int mdat) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8 + mdat);
        b.putInt(24).put("ftypisom".getBytes()).putInt(512).put("isomiso2".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(1000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) b.putInt(m);
        b.put(new byte[24]).putInt(2);
        b.putInt(8 + mdat).put("mdat".getBytes());
        return b.array();
    }

    private static final String[] LINES = {
            "夜色渐深，街角的灯一盏接一盏亮了起来。",
            "他合上书页，窗外的风吹动了案头的纸张。",
            "远处传来钟声，仿佛在提醒着什么久远的约定。",
            "她沉默片刻，终于把藏在心里的话说了出来。",
            "山路蜿蜒，雾气在林间慢慢散开。",
            "这一天，所有人都记住了那个名字。"};

    /** Chapter text for an online novel: title line, then paragraphs. */
    static String chapter(String book, String title, int n) {
        StringBuilder b = new StringBuilder(title).append("\n\n");
        for (int p = 0; p < 6; p++) {
            b.append("\u3000\u3000");
            for (int s = 0; s < 3; s++) b.append(LINES[(n + p + s) % LINES.length]);
            if (p == 0) b.append("《").append(book).append("》的故事仍在继续。");
            b.append('\n');
        }
        return b.toString();
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1><p>" + esc(text) + "</p></body></html>";
    }
}
