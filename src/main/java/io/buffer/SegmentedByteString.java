/*
 * Represents the first byteCount bytes of a Buffer as an immutable byte string that points into
 * the buffer's segment arrays instead of copying them. directories has two halves: first the
 * cumulative end position of each segment within this string, then each segment's start offset in
 * its array. getByte, size, toByteArray, write, rangeEquals and hashCode walk that table directly.
 * The text conversions, md5, case changes, substring and serialization first flatten everything
 * into a plain ByteString copy.
 */
package io.buffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    final transient int[] directories;

    /**
     * Example: a 3-byte segment at array offset 0 followed by a 5-byte segment at offset 2, with
     * byteCount 6, gives directories {3, 6, 0, 2}. The second end is capped from 8 down to
     * byteCount.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        Util.checkOffsetAndCount((long)buffer.size, 0L, (long)byteCount);
        int segmentCount = 0;
        int pos = 0;

        Segment s;
        // This first pass only counts the segments that cover byteCount, so both arrays can be
        // sized exactly. An empty segment fails the assertion.
        for(s = buffer.head; pos < byteCount; s = s.next) {
            if(s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }

            pos += s.limit - s.pos;
            ++segmentCount;
        }

        this.segments = new byte[segmentCount][];
        this.directories = new int[segmentCount * 2];
        s = buffer.head;
        int index = 0;

        for(pos = 0; pos < byteCount; ++index) {
            this.segments[index] = s.data;
            pos += s.limit - s.pos;
            if(pos > byteCount) {
                pos = byteCount;
            }

            this.directories[index] = pos;
            this.directories[this.segments.length + index] = s.pos;
            // Each referenced segment is flagged shared, because its array can now also be reached
            // from this string.
            s.shared = true;
            s = s.next;
        }

    }

    @Override
    public String utf8() {
        return this.toByteStringCopy().utf8();
    }

    @Override
    public String base64() {
        return this.toByteStringCopy().base64();
    }

    @Override
    public String hex() {
        return this.toByteStringCopy().hex();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return this.toByteStringCopy().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return this.toByteStringCopy().toAsciiUppercase();
    }

    @Override
    public ByteString md5() {
        return this.toByteStringCopy().md5();
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return this.toByteStringCopy().substring(beginIndex, endIndex);
    }

    @Override
    public byte getByte(int pos) {
        Util.checkOffsetAndCount((long)this.directories[this.segments.length - 1], (long)pos, 1L);
        int segment = this.segmentIndex(pos);
        int segmentPos = segment == 0?0:this.directories[segment - 1];
        int segmentOffset = this.directories[this.segments.length + segment];
        // With the example directories, pos 4 lands in segment 1, which starts at string position
        // 3 and array offset 2, so the byte read is segments[1][3].
        return this.segments[segment][pos - segmentPos + segmentOffset];
    }

    private int segmentIndex(int pos) {
        // Searches the end positions for pos + 1 because each end is exclusive. Pos 2 finds end 3
        // at index 0; pos 3 misses with insertion point 1, which ~i recovers.
        int i = Arrays.binarySearch(this.directories, 0, this.segments.length, pos + 1);
        return i >= 0?i:~i;
    }

    @Override
    public int size() {
        return this.directories[this.segments.length - 1];
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[this.directories[this.segments.length - 1]];
        int segmentCount = this.segments.length;
        int s = 0;

        for(int pos = 0; s < segmentCount; ++s) {
            int segmentPos = this.directories[segmentCount + s];
            int nextSegmentStartPos = this.directories[s];
            // Each segment contributes its end minus the previous end, copied from that segment's
            // own array offset.
            System.arraycopy(this.segments[s], segmentPos, result, pos, nextSegmentStartPos - pos);
            pos = nextSegmentStartPos;
        }

        return result;
    }

    @Override
    void write(Buffer buffer) {
        int segmentCount = this.segments.length;
        int s = 0;
        int pos = 0;

        for(; s < segmentCount; ++s) {
            int segmentPos = this.directories[segmentCount + s];
            int nextSegmentStartPos = this.directories[s];
            // The new segments reuse the same arrays, starting at the recorded offset and spanning
            // that segment's byte count, so no bytes are copied.
            Segment segment = new Segment(this.segments[s], segmentPos, segmentPos + nextSegmentStartPos - pos, true, false);
            // Into an empty buffer the first segment goes as a one-element ring that points to
            // itself; every later one is passed to push on head.prev.
            if(buffer.head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }

            pos = nextSegmentStartPos;
        }

        // pos ends at the last cumulative end, so the buffer's size grows by the whole length.
        buffer.size += (long)pos;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        if(offset >= 0 && offset <= this.size() - byteCount) {
            int segmentCount = this.segmentIndex(offset);

            while(byteCount > 0) {
                int segmentOffset = segmentCount == 0?0:this.directories[segmentCount - 1];
                int segmentPos = offset - segmentOffset;
                // This reduces to directories[seg] - offset, the bytes left in the current
                // segment, capped at the number still to compare.
                int segmentSize = Math.min(byteCount, this.directories[segmentCount] - segmentOffset + segmentOffset - offset);
                int arrayOffset = this.directories[this.segments.length + segmentCount] + segmentPos;
                // Each chunk is checked with the other string's byte-array rangeEquals, so that
                // method's own bounds checks apply to otherOffset.
                if(!other.rangeEquals(otherOffset, this.segments[segmentCount], arrayOffset, segmentSize)) {
                    return false;
                }

                offset += segmentSize;
                otherOffset += segmentSize;
                byteCount -= segmentSize;
                ++segmentCount;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if(offset >= 0 && offset <= this.size() - byteCount) {
            if(otherOffset >= 0 && otherOffset <= other.length - byteCount) {
                int segmentCount = this.segmentIndex(offset);

                while(byteCount > 0) {
                    int segmentOffset = segmentCount == 0?0:this.directories[segmentCount - 1];
                    int segmentPos = offset - segmentOffset;
                    int segmentSize = Math.min(byteCount, this.directories[segmentCount] - segmentOffset + segmentOffset - offset);
                    int arrayOffset = this.directories[this.segments.length + segmentCount] + segmentPos;
                    if(!Util.arrayRangeEquals(this.segments[segmentCount], arrayOffset, other, otherOffset, segmentSize)) {
                        return false;
                    }

                    offset += segmentSize;
                    otherOffset += segmentSize;
                    byteCount -= segmentSize;
                    ++segmentCount;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private ByteString toByteStringCopy() {
        return new ByteString(this.toByteArray());
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof ByteString && ((ByteString)o).size() == this.size() && this.rangeEquals(0, (ByteString)o, 0, this.size())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A hash of 0 means not yet computed, so a string whose real hash is 0 is recomputed on
        // every call.
        int result = this.hash;
        if(result != 0) {
            return result;
        } else {
            result = 1;
            int segmentCount = this.segments.length;
            int s = 0;

            for(int pos = 0; s < segmentCount; ++s) {
                byte[] segment = this.segments[s];
                int segmentPos = this.directories[segmentCount + s];
                int nextSegmentStartPos = this.directories[s];

                // Starting at 1 and folding each byte in order as 31 * result + b gives the same
                // value as Arrays.hashCode on toByteArray().
                for(int i = segmentPos; i < nextSegmentStartPos - pos + segmentPos; ++i) {
                    result = 31 * result + segment[i];
                }

                pos = nextSegmentStartPos;
            }

            this.hash = result;
            return result;
        }
    }

    @Override
    public String toString() {
        return this.toByteStringCopy().toString();
    }

    /**
     * Serialization hook: the transient arrays are not written, and a flat ByteString copy is
     * serialized in this object's place.
     */
    private Object writeReplace() {
        return this.toByteStringCopy();
    }
}
