/*
 * Holds static bounds and array-range checks for the package. They throw on a range that is out of
 * bounds or compare bytes pairwise.
 */
package io.buffer;

final class Util {
    private Util() {
    }

    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing the values is negative if either one is. size - offset avoids overflowing a sum;
        // e.g. size 10, offset 4, byteCount 7 leaves 6 < 7 and throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /**
     * The caller must have checked both ranges; no bounds checks are done here.
     */
    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
