package dalvizo;
import com.nokia.mid.ui.FullCanvas;
import game.GameData2;

import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMIDlet;

public class MainCanvas extends FullCanvas implements GameData2, Runnable {
    private Graphics graphics;
    private static String[] stringTable;
    private static byte[] data;
    private int frameDelay = 64;
    private long offsetTime = 2048;
    private static long elapsedTime = 0;
    private static MIDlet midlet;
    private Image image;
    private byte headerTag = 2;
    private final byte[] buffer = new byte[256];
    private int rc4I;
    private int cleanupDone;

    // SHA-1 state
    private int digestH0;
    private int digestH1;
    private int digestH2;
    private int digestH3;
    private int cursor;
    private long digestByteCount;
    private int digestBufferLen;
    private byte[] bytes;
    private int[] digestWords;

    private static int checkLevel = 0;
    private static int expectedHash4 = 154875313;
    private static long expectedHash13 = 176564591;
    private static int expectedHash18 = 15484806;

    /**
     * 显示对话框
     *
     * @param dialogId 对话框ID: 47-确认退出, 48-更多游戏
     * @param icon     对话框图标
     */
    public void paintDialog(int dialogId, Image icon) {
        if (dialogId == 47) {
            // 确认退出对话框
            graphics.setColor(0);
            graphics.setFont(GameData2.fontSmall);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(0xa9c1cd);
            // Anchor 17 is HCENTER|TOP. 4|0x20 and 8|0x20 place labels at the bottom-left and
            // bottom-right of the fixed 176x208 screen.
            graphics.drawString("确认退出", 88, 104, 17);
            graphics.drawString("否", 0, 208, 4 | 0x20);
            graphics.drawString("是", 176, 208, 8 | 0x20);
        } else if (dialogId == 48) {
            // 更多游戏画面
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            // This centers the icon vertically: a 48-pixel icon is drawn at y = 80.
            graphics.drawImage(icon, 88, (208 - icon.getHeight()) >> 1, 17);
            graphics.setColor(0xffffff);
            graphics.setFont(GameData2.fontSmall);
            graphics.drawString("更多精彩游戏", 88, 84, 17);
            graphics.drawString("尽在游戏频道", 88, 104, 17);
            graphics.drawString("wap.mobilegames.example", 88, 124, 17);
            graphics.drawString("确定", 0, 208, 4 | 0x20);
            graphics.drawString("退出", 176, 208, 8 | 0x20);
        }
    }

    /**
     * 确认联网对话框
     */
    public void paintConfirmNetwork() {
        graphics.setColor(0);
        graphics.setFont(GameData2.fontSmall);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0xa9c1cd);
        graphics.drawString("确认联网", 88, 104, 17);
        graphics.drawString("是", 0, 208, 4 | 0x20);
        graphics.drawString("否", 176, 208, 8 | 0x20);
    }

    private void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            buffer[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            // + binds tighter than &, so the whole sum is reduced mod 256, which also folds the
            // signed bytes back into 0..255. key must be non-empty, or i % key.length throws.
            j = j + buffer[i] + key[i % key.length] & 255;
            byte tmp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = tmp;
        }

        rc4I = 0;
        cleanupDone = 0;
    }

    private static final int hashString(String str) {
        byte[] strBytes = str.getBytes();
        int hash = 147;

        try {
            // Bytes are hashed from last to first. Signed bytes sign-extend before the XOR, and
            // the product wraps on overflow. An empty string returns 147.
            for (int i = strBytes.length; i > 0; ) {
                i--;
                hash = hash * 147 ^ strBytes[i];
            }
        } catch (Exception e) {
        }

        return hash;
    }

    public static long currentTime() {
        // Until incrementCheckLevel has run, this returns 0, and getResource and
        // getCurrentDisplayable return null.
        return checkLevel >= 1 ? System.currentTimeMillis() : 0;
    }

    public static InputStream getResource(Class clazz, String path) {
        if (checkLevel >= 1) {
            if (clazz != null) {
                return clazz.getResourceAsStream(path);
            }

            // Without a class, lookup goes through String's class, so the leading "/" makes the
            // path resolve from the resource root.
            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            Class currentClass = "".getClass();
            return currentClass.getResourceAsStream(path);
        }
        return null;
    }

    private String decodeString(String str) {
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);

        int counter = (char) 0;
        for (int i = 0; i < chars.length; i++) {
            // - binds tighter than ^, so each char is lowered by 1 and then XORed with its index.
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }

        return new String(chars);
    }

    private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        // i and j resume from the previous call, so successive calls continue one keystream
        // instead of restarting it.
        int i = rc4I;
        int j = cleanupDone;

        for (int k = 0; k < length; k++) {
            i = i + 1 & 255;
            j = j + buffer[i] & 255;

            byte tmp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = tmp;

            // The index is masked because the bytes are signed. With 0x80 and 0x90, the sum is
            // -128 + -112 = -240, and -240 & 255 = 16.
            dst[dstOffset + k] = (byte) (src[srcOffset + k] ^ buffer[buffer[i] + buffer[j] & 255]);
        }

        rc4I = i;
        cleanupDone = j;
    }

    private final void initDigest() {
        digestH0 = 0x67452301;
        digestH1 = 0xefcdab89;
        digestH2 = 0x98badcfe;
        digestH3 = 0x10325476;
        cursor = 0;
        digestByteCount = 0;
        digestBufferLen = 0;
        // cursor holds the fifth chaining word, and -1009589776 is 0xC3D2E1F0.
        cursor = -1009589776;
        bytes = new byte[64];
        digestWords = new int[80];
    }

    private static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    private void processDigestBlock(byte[] block, int bufferOffset) {
        int[] w = digestWords;

        for (int i = 0; i < 16; i++) {
            w[i] = block[bufferOffset++] << 24 |
                    (block[bufferOffset++] & 255) << 16 |
                    (block[bufferOffset++] & 255) << 8 |
                    block[bufferOffset++] & 255;
        }

        for (int i = 16; i < 80; i++) {
            int val = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = val << 1 | val >>> 31;
        }

        int a = digestH0;
        int b = digestH1;
        int c = digestH2;
        int d = digestH3;
        int e = cursor;

        int i = 0;
        for (; i < 20; i++) {
            int sa = a << 5 | a >>> 27;
            // 1518500249, 1859775393 and the subtracted 1894007588 and 899497514 are the SHA-1
            // constants 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC and 0xCA62C1D6 as signed ints.
            int t = sa + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 40; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 60; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 80; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        digestH0 += a;
        digestH1 += b;
        digestH2 += c;
        digestH3 += d;
        cursor += e;

        // This counts bits: each 64-byte block adds 512, and finishDigest adds the leftover bytes
        // times 8.
        digestByteCount += 512;
    }

    private final void finishDigest(byte[] out, int outOffset) {
        byte[] buffer = bytes;
        if (buffer != null) {
            int bufferOffset = digestBufferLen;
            long totalBits = digestByteCount + (bufferOffset << 3);
            buffer[bufferOffset++] = (byte) -128;

            // With more than 55 bytes pending, the 0x80 marker leaves no room for the 8-byte
            // length, so padding spills into an extra block.
            if (bufferOffset > 56) {
                while (bufferOffset < 64) {
                    buffer[bufferOffset++] = (byte) 0;
                }
                processDigestBlock(buffer, 0);
                bufferOffset = 0;
            }

            while (bufferOffset < 56) {
                buffer[bufferOffset++] = (byte) 0;
            }

            // The message length in bits goes big-endian into the last 8 bytes.
            writeInt(buffer, 56, (int) (totalBits >> 32));
            writeInt(buffer, 60, (int) totalBits);

            processDigestBlock(buffer, 0);

            // After this, updateDigest fails until initDigest runs again. A second finish only
            // rewrites the stored words.
            bytes = null;
            digestWords = null;
        }

        writeInt(out, outOffset, digestH0);
        writeInt(out, outOffset + 4, digestH1);
        writeInt(out, outOffset + 8, digestH2);
        writeInt(out, outOffset + 12, digestH3);
        writeInt(out, outOffset + 16, cursor);
    }

    private final byte[] digest() {
        byte[] result = new byte[20];
        finishDigest(result, 0);
        return result;
    }

    private final void updateDigest(byte[] src, int srcOffset, int length) {
        // A pending partial block is topped up first. Input too short to fill it falls through and
        // is appended below.
        if (digestBufferLen > 0) {
            int remaining = 64 - digestBufferLen;
            if (length >= remaining) {
                System.arraycopy(src, srcOffset, bytes, digestBufferLen, remaining);
                processDigestBlock(bytes, 0);
                digestBufferLen = 0;
                srcOffset += remaining;
                length -= remaining;
            }
        }

        while (length >= 64) {
            processDigestBlock(src, srcOffset);
            srcOffset += 64;
            length -= 64;
        }

        System.arraycopy(src, srcOffset, bytes, digestBufferLen, length);
        digestBufferLen += length;
    }

    public static Displayable getCurrentDisplayable() {
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() == null) return null;
        return checkLevel < 1 ? null : display.getCurrent();
    }

    private void incrementCheckLevel() {
        checkLevel++;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 |
                (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    /**
     * Layout: byte 0 must equal headerTag, bytes 1-7 salt the key, and everything from byte 8 is
     * encrypted. Once decrypted, it holds a 4-byte result size, a 4-byte marker that must be -1,
     * the body, then a 20-byte SHA-1. The minimum of 36 is 8 + 8 + 20, which leaves an empty body.
     */
    private byte[] decryptPayload(byte[] headerBytes, byte[] payload) {
        int payloadLen = payload.length;

        if (payloadLen < 36 || payload[0] != headerTag) {
            throw new IllegalArgumentException();
        }

        // SHA1(payload[1:8] + headerBytes)
        initDigest();
        updateDigest(payload, 1, 7);
        updateDigest(headerBytes, 0, headerBytes.length);
        // The SHA-1 of the salt plus headerBytes is the 20-byte RC4 key, so different headerBytes
        // give unrelated plaintext.
        initRc4(digest());

        // Decrypt the rest
        byte[] decrypted = new byte[payloadLen - 8];
        rc4Crypt(payload, 8, decrypted, 0, payloadLen - 8);

        // Verify SHA1(payload[0:8] + decrypted[0:len-28]) == decrypted[len-28:len-8]
        initDigest();
        updateDigest(payload, 0, 8);
        // The check covers the clear 8-byte prefix plus the size, marker and body. For payloadLen
        // 100, the body is decrypted[8..71] and the digest sits at decrypted[72..91].
        updateDigest(decrypted, 0, payloadLen - 28);
        byte[] calculatedHash = digest();

        for (int i = 0; i < 20; i++) {
            if (calculatedHash[i] != decrypted[payloadLen - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }

        int resultSize = readInt(decrypted, 0);
        int magic = readInt(decrypted, 4);
        // resultSize must be at least payloadLen - 36, or the copy below throws. A larger size
        // leaves the tail zeroed, and a negative size throws here.
        byte[] result = new byte[resultSize];

        if (magic != -1) {
            throw new IllegalArgumentException();
        }

        System.arraycopy(decrypted, 8, result, 0, payloadLen - 36);
        return result;
    }

    private byte[] loadPayload() {
        try {
            // Build decryption key
            byte[] keyBytes = new byte[16];
            // Two decoded 8-char strings form the 16-byte key. If getBytes yields fewer than 8
            // bytes, arraycopy throws and null is returned.
            byte[] extra = decodeString("86d4>321").getBytes();
            System.arraycopy(extra, 0, keyBytes, 0, 8);
            extra = decodeString("52;7b2h1").getBytes();
            System.arraycopy(extra, 0, keyBytes, 8, 8);

            return decryptPayload(keyBytes, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadResources() {
        try {
            byte[] payload = loadPayload();
            data = payload;

            // Initialize string table
            int offset = 0;
            // Each entry is the decimal text of the big-endian int at 4*i. Only the first 20
            // entries fall before the image bytes at offset 80.
            for (int i = 0; i < stringTable.length; i++) {
                int value = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 |
                        (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
                StringBuffer sb = new StringBuffer();
                sb.append("");
                sb.append(value);
                stringTable[i] = sb.toString();
                offset += 4;
            }

            // Load image
            image = Image.createImage(data, 80, data.length - 80);
            // The decrypted payload is released once the image is built.
            data = null;

            if (image == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            // A null payload or a short table ends up here and ends the MIDlet.
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics g, String str, int x, int y) {
        // Four black copies offset by one pixel form an outline, and the white copy must come last
        // to sit on top. 20 is TOP|LEFT.
        g.setColor(0x000000);
        g.drawString(str, x, y - 1, 20);
        g.drawString(str, x - 1, y, 20);
        g.drawString(str, x + 1, y, 20);
        g.drawString(str, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(str, x, y, 20);
    }

    /**
     * midlet must be a GameMIDlet or the casts throw. The canvas is restarted before the game
     * resumes.
     */
    public void cleanup() throws Exception {
        ((GameMIDlet) midlet).restartCanvas();
        ((GameMIDlet) midlet).resumeGame();
    }

    private void onIdle() {
    }

    public MainCanvas(MIDlet app, int frameRate) {
        // The reset lets the hash checks compare hashString results directly against their
        // constants.
        elapsedTime = 0;
        // This must come before loadResources, whose failure path calls midlet.notifyDestroyed.
        midlet = app;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public static boolean isHash18Invalid() {
        // stringTable needs at least 19 entries. A short table or null entry throws instead of
        // returning.
        return expectedHash18 != hashString(stringTable[18]) - elapsedTime;
    }

    public static boolean isHash13Invalid() {
        return expectedHash13 != (long) hashString(stringTable[13]) - elapsedTime;
    }

    public static boolean isHash4Invalid() {
        return expectedHash4 != hashString(stringTable[4]) - elapsedTime;
    }
}
