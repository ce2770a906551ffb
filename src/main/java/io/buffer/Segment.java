/*
 * Holds one array of up to 8192 bytes with a readable window from pos to limit, linked to
 * neighbours in a circular list. The owner and shared flags record whether the array may be
 * appended to or is also seen elsewhere. push inserts a segment after this one and keeps both
 * links of all three nodes consistent.
 */
package io.buffer;

/** A piece of a buffer: a byte array with a readable range [pos, limit), linked in a circular list. */
final class Segment {
    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    /** True when another segment or byte string refers to the same array. */
    boolean shared;
    /** True when this segment owns the array and may append to it. */
    boolean owner;
    Segment next;
    Segment prev;

    /**
     * A new segment owns a fresh, empty array, so pos and limit both start at 0.
     */
    Segment() {
        this.data = new byte[SIZE];
        this.owner = true;
        this.shared = false;
    }

    /**
     * Wraps an existing array with the given range and flags; no copy is made here.
     */
    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Links segment after this one and returns it. */
    Segment push(Segment segment) {
        // The old next is still read after the new segment's links are set. next.prev must be
        // updated before next is overwritten, or the old neighbour is lost.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
