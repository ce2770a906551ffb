/*
 * Carries one event as an Android Parcelable, where a type byte decides which of the handle, text,
 * byte array and extra ints mean anything. Each public constructor fixes the type. writeToParcel
 * writes the type byte and then that type's fields, and the private Parcel constructor reads them
 * back in the same order. Fields that a type does not use keep their default of 0 or null.
 */
package com.garmelix.terminalio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable message carrying a handle and a text, data or integer payload.
 */
class SessionMessage implements Parcelable {

    // Message types
    private static final byte T_TEXT = 0x1;
    private static final byte T_CONNECTED = 0x2;
    private static final byte T_DATA = 0x3;
    private static final byte T_WRITE_RESULT = 0x4;
    private static final byte T_READ_RESULT = 0x5;

    /**
     * Holds the handle in every message type.
     */
    private int first;
    /**
     * second and third are set only for the three-int type, and second also for a write result
     * read from a parcel. Otherwise they stay 0.
     */
    private int second;
    private int third;
    private String text;
    /**
     * Decides which fields writeToParcel writes. A value outside 1 to 5 writes nothing after the
     * type byte, and reading such a parcel leaves every other field at its default.
     */
    private byte type;
    private byte[] data;

    public SessionMessage(int handle, String text) {
        this.text = text;
        this.type = T_TEXT;
        this.first = handle;
    }

    public SessionMessage(int handle) {
        this.type = T_CONNECTED;
        this.first = handle;
    }

    public SessionMessage(int handle, byte[] data) {
        this.type = T_DATA;
        this.data = data;
        this.first = handle;
    }

    /**
     * Every three-int message is tagged as a read result; no constructor here sets T_WRITE_RESULT,
     * and the write result payload written for that type is a byte array.
     */
    public SessionMessage(int handle, int a, int b) {
        this.type = T_READ_RESULT;
        this.second = a;
        this.first = handle;
        this.third = b;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Returns the same text as getText().
     */
    public String getLabel() {
        return this.text;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getThird() {
        return this.third;
    }

    //
    // Parcelable
    //

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type byte goes first so the reading constructor knows which fields follow; each case
        // must write fields in the same order the constructor reads them.
        out.writeByte(type);
        switch (type) {
            case T_TEXT:
                out.writeInt(first);
                out.writeString(text);
                break;
            case T_CONNECTED:
                out.writeInt(first);
                break;
            case T_DATA:
                out.writeInt(first);
                // A null array is written with length -1, and createByteArray turns that back into
                // null, so a data message with no payload survives the round trip.
                out.writeByteArray(data);
                break;
            case T_WRITE_RESULT:
                out.writeInt(first);
                out.writeInt(second);
                out.writeByteArray(data);
                break;
            case T_READ_RESULT:
                out.writeInt(first);
                out.writeInt(second);
                out.writeInt(third);
                break;
        }
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it must stay public,
     * static and named exactly this.
     */
    public static final Creator<SessionMessage> CREATOR = new Creator<SessionMessage>() {
        @Override
        public SessionMessage[] newArray(int size) {
            return new SessionMessage[size];
        }

        @Override
        public SessionMessage createFromParcel(Parcel in) {
            return new SessionMessage(in);
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    //
    // INTERNAL
    //

    private SessionMessage(Parcel in) {
        type = in.readByte();
        switch (type) {
            case T_TEXT:
                first = in.readInt();
                text = in.readString();
                break;
            case T_CONNECTED:
                first = in.readInt();
                break;
            case T_DATA:
                first = in.readInt();
                data = in.createByteArray();
                break;
            case T_WRITE_RESULT:
                first = in.readInt();
                second = in.readInt();
                data = in.createByteArray();
                break;
            case T_READ_RESULT:
                first = in.readInt();
                second = in.readInt();
                third = in.readInt();
                break;
        }
    }
}
