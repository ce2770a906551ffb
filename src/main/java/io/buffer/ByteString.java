/*
 * Wraps a byte array that no method changes after construction. of and toByteArray clone, and the
 * transforms build new arrays, so no caller can reach the stored array. Hex, Base64, UTF-8 and MD5
 * views are computed from it on demand. The hash code is cached after the first call.
 */
package io.buffer;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/** An immutable sequence of bytes. */
public class ByteString implements Serializable {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Never written after construction; every change makes a new ByteString.
     */
    final byte[] data;
    /**
     * Cached hashCode, where 0 means not yet computed. It is transient, so it is recomputed after
     * deserialization. Data whose hash is really 0 is recomputed on each call.
     */
    transient int hash;

    ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            // High nibble first, then low. The & 0xf drops the sign bits the shift brings in, so
            // byte -1 gives "ff".
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public ByteString toAsciiLowercase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            // Only ASCII A to Z change. e.g. 'A' (65) minus -32 gives 'a' (97). All other bytes,
            // including parts of multibyte UTF-8, stay as they are.
            if (lower[i] >= 'A' && lower[i] <= 'Z') lower[i] = (byte) (lower[i] - ('A' - 'a'));
        }
        return new ByteString(lower);
    }

    public ByteString toAsciiUppercase() {
        byte[] upper = data.clone();
        for (int i = 0; i < upper.length; i++) {
            if (upper[i] >= 'a' && upper[i] <= 'z') upper[i] = (byte) (upper[i] - ('a' - 'A'));
        }
        return new ByteString(upper);
    }

    public ByteString md5() {
        try {
            // Every Java platform must support MD5, so the checked exception can't occur and is
            // turned into an AssertionError.
            return new ByteString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    public ByteString substring(int beginIndex, int endIndex) {
        // e.g. on 5 bytes, substring(1, 3) copies bytes 1 and 2, and substring(2, 2) gives an
        // empty string. The result never shares this array.
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    void write(Buffer buffer) {
        buffer.write(data);
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Swaps the two sides so the bounds checks and comparison run against other's array, with
        // offsets passed in matching order.
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Written as offset <= length - byteCount, so offset + byteCount can't overflow. A range
        // that is out of bounds returns false instead of throwing.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        // Sizes must match first. Then other's bytes are compared with this whole array from index
        // 0.
        return o == this || o instanceof ByteString && ((ByteString) o).size() == data.length && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Arrays.hashCode depends only on the contents, so equal byte strings give equal hashes,
        // as equals requires.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return "[hex=" + hex() + "]";
    }
}
