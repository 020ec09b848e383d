/*
 * Part of the API server stand-in: writes the CEB files it serves, and the DRM tickets that unlock
 * them, in the layout that com.quavivex.bookformats.ceb.CEBPlugin reads (little-endian numbers):
 * a 132-byte header (data index position at 40, table key at 100), the meta block at 132 with
 * book.opf, book.ncx and datablock.xml, then one data block per chapter and the data index block.
 * With a content key the mapping tables are AES-encrypted with the header's key and each chapter
 * is charged: AES-CBC with the content key, which the ticket carries.
 */
package apistub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CebWriter {
    private static final int META_POS = 132;

    /** Little-endian output. */
    private static final class Out extends ByteArrayOutputStream {
        Out u8(int v) { write(v); return this; }
        Out u16(int v) { write(v); write(v >> 8); return this; }
        Out u32(int v) { u16(v); u16(v >> 16); return this; }
        Out bytes(byte[] b) { write(b, 0, b.length); return this; }
    }

    /**
     * @param chapters each {chapterId, chapterTitle, chapterHtml}
     * @param contentKey 16-byte AES key of the chapters; null writes an unencrypted file
     */
    public static byte[] build(String bookId, String title, String author, List<String[]> chapters, byte[] contentKey) {
        try {
            boolean encrypt = contentKey != null;
            byte[] rawKey = new byte[32];
            if (encrypt) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(utf8("ceb:" + bookId));
                System.arraycopy(md5, 0, rawKey, 0, 16);
                System.arraycopy(md5, 0, rawKey, 16, 16);
            }
            byte[] tableKey = changeBytes(rawKey);

            StringBuilder ncx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"" + esc(bookId) + "_v1\"><navLabel><text>正文</text></navLabel>");
            StringBuilder items = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><datablock>");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < chapters.size(); i++) {
                String[] c = chapters.get(i);
                String name = "OEBPS/c" + (i + 1) + ".html";
                names.add(name);
                ncx.append("<navPoint id=\"").append(esc(c[0])).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(esc(c[1])).append("</text></navLabel><content src=\"")
                        .append(name).append("\"/></navPoint>");
                items.append("<item id=\"c").append(i + 1).append("\" href=\"").append(name)
                        .append("\" media-type=\"application/xhtml+xml\" blockid=\"").append(i + 1)
                        .append("\" mcpcontentid=\"").append(esc(bookId)).append("\"/>");
            }
            ncx.append("</navPoint></navMap></ncx>");
            items.append("</datablock>");
            String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><metadata>"
                    + "<bookid>" + esc(bookId) + "</bookid><bookname>" + esc(title) + "</bookname>"
                    + "<author>" + esc(author) + "</author><type>流式</type><sort>书籍</sort>"
                    + "<chargeflag>" + (encrypt ? "是" : "否") + "</chargeflag></metadata></package>";

            // meta block: table, then the bodies in table order; offsets count from 132
            String[] metaNames = {"book.opf", "book.ncx", "datablock.xml"};
            byte[][] metaBodies = {utf8(opf), utf8(ncx.toString()), utf8(items.toString())};
            int tableLen = 0;
            for (String n : metaNames) {
                tableLen += 14 + utf8(n).length;
            }
            Out meta = new Out().u16(metaNames.length).u16(tableLen);
            int bodyPos = 4 + tableLen;
            for (int i = 0; i < metaNames.length; i++) {
                byte[] n = utf8(metaNames[i]);
                meta.u16(i).u8(0).u8(0).u32(bodyPos).u32(metaBodies[i].length).u16(n.length).bytes(n);
                bodyPos += metaBodies[i].length;
            }
            for (byte[] body : metaBodies) {
                meta.bytes(body);
            }

            // data blocks, one per chapter
            Out data = new Out();
            int[] blockPos = new int[chapters.size()];
            int[] blockLen = new int[chapters.size()];
            for (int i = 0; i < chapters.size(); i++) {
                byte[] name = utf8(names.get(i));
                byte[] html = utf8(chapters.get(i)[2]);
                byte[] body = encrypt ? chargedBody(name, html, contentKey) : html;
                Out table = new Out().u16(0).u8(0).u8(0).u8(encrypt ? 1 : 0).bytes(new byte[24])
                        .u32(0).u32(body.length).u16(name.length).bytes(name);
                byte[] storedTable = encrypt ? aes("AES/ECB/PKCS5Padding", tableKey, null, table.toByteArray()) : table.toByteArray();
                blockPos[i] = META_POS + meta.size() + data.size();
                data.u16(0).u16(1).u16(storedTable.length).bytes(storedTable).bytes(body);
                blockLen[i] = META_POS + meta.size() + data.size() - blockPos[i];
            }

            // data index block: the reader adds (stored - plain table length) to each offset
            int plainLen = 10 * chapters.size();
            int storedLen = encrypt ? (plainLen / 16 + 1) * 16 : plainLen;
            Out index = new Out();
            for (int i = 0; i < chapters.size(); i++) {
                index.u16(i + 1).u32(blockPos[i] - (storedLen - plainLen)).u32(blockLen[i]);
            }
            byte[] storedIndex = encrypt ? aes("AES/ECB/PKCS5Padding", tableKey, null, index.toByteArray()) : index.toByteArray();
            int indexPos = META_POS + meta.size() + data.size();

            Out file = new Out();
            file.bytes("XCEB".getBytes(StandardCharsets.US_ASCII)).bytes(new byte[36]).u32(indexPos)
                    .bytes(new byte[56]).bytes(rawKey);
            file.bytes(meta.toByteArray()).bytes(data.toByteArray());
            file.u16(chapters.size()).u16(storedIndex.length).bytes(storedIndex);
            return file.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ticket: {@code <keyValue>} with the Base64 content key, AES-encrypted with the ticket key. */
    public static byte[] ticket(byte[] contentKey) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ContentTicket><keyValue>"
                + Base64.getEncoder().encodeToString(contentKey) + "</keyValue></ContentTicket>";
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(utf8("000000000000000" + "Kt^&kj%$#k.l;iyu" + "000000"));
            return aes("AES/ECB/PKCS5Padding", key, null, utf8(xml));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** charset, user id and password lengths (none), uintvar name and data lengths, name, IV, cipher text. */
    private static byte[] chargedBody(byte[] name, byte[] html, byte[] contentKey) throws Exception {
        byte[] iv = MessageDigest.getInstance("MD5").digest(name);
        byte[] cipher = aes("AES/CBC/PKCS5Padding", contentKey, iv, html);
        return new Out().u8(0).u8(0).u8(0).bytes(uintvar(name.length)).bytes(uintvar(16 + cipher.length))
                .bytes(name).bytes(iv).bytes(cipher).toByteArray();
    }

    /** 7 bits a byte, high bit set on all but the last, most significant first. */
    private static byte[] uintvar(int v) {
        Out out = new Out();
        for (int shift = 28; shift > 0; shift -= 7) {
            if (v >>> shift != 0) {
                out.u8(0x80 | (v >>> shift) & 0x7f);
            }
        }
        return out.u8(v & 0x7f).toByteArray();
    }

    /** The table key: the header key's first 8 bytes, each paired with its mirror. */
    private static byte[] changeBytes(byte[] raw) {
        byte[] key = new byte[16];
        for (int i = 0; i < 8; i++) {
            key[2 * i] = raw[i];
            key[2 * i + 1] = raw[7 - i];
        }
        return key;
    }

    private static byte[] aes(String mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(mode);
        if (iv == null) {
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } else {
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
