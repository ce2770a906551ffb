/*
 * Appends byte arrays to a circular, doubly linked list of 8192-byte segments, where head.prev is
 * the tail. The buffer counts every byte written in size. snapshot wraps the first byteCount bytes
 * in a byte string.
 */
package io.buffer;

/** Bytes held in a circular list of segments; head is the oldest segment. */
public final class Buffer {
    Segment head;
    long size;

    public long size() {
        return size;
    }

    public Buffer write(byte[] source) {
        for (int offset = 0; offset < source.length; ) {
            // The list is circular, so the segment before head is the tail.
            Segment tail = head == null ? null : head.prev;
            // A new segment is needed when the buffer is empty, when the tail doesn't own its
            // array, or when the tail already holds 8192 bytes. New segments are linked after the
            // tail, which keeps the write order.
            if (tail == null || !tail.owner || tail.limit == Segment.SIZE) {
                Segment segment = new Segment();
                if (head == null) {
                    segment.prev = segment;
                    segment.next = segment;
                    head = segment;
                } else {
                    tail.push(segment);
                }
                tail = segment;
            }
            // e.g. 10000 bytes written into an empty buffer fill one segment with 8192 and a
            // second with 1808, and size grows by 10000. An empty array skips the loop and leaves
            // head null.
            int toCopy = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            tail.limit += toCopy;
            offset += toCopy;
            size += toCopy;
        }
        return this;
    }

    /** A byte string of the first byteCount bytes, sharing the segments' arrays. */
    public ByteString snapshot(int byteCount) {
        // A zero count gets its own fresh empty array, so no segment is involved.
        return byteCount == 0 ? new ByteString(new byte[0]) : new SegmentedByteString(this, byteCount);
    }
}
