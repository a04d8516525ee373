/*
 * Writes and seeks keyed fields in an Android Parcel, each laid out as a size int, a key int and
 * the payload. The size covers everything from the size int to the end of the field. beginKey
 * writes a placeholder size and fills it in when the next key begins, and seekKey walks these
 * headers from cursor up to end.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.IntHolder;

public final class ParcelWriter extends ParcelWriterBase {
    public final Parcel parcel;
    public final SparseIntArray offsets;
    public final String indent;
    public final int start;
    public final int end;
    public int openKey;
    public int cursor;
    public int readKey;

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
             new IntHolder(0), new IntHolder(0), new IntHolder(0));
    }

    public ParcelWriter(Parcel parcel,
                          int start, int end,
                          String indent,
                          IntHolder depth, IntHolder maxDepth, IntHolder maxBytes) {
        super(depth, maxDepth, maxBytes);
        this.parcel = parcel;
        this.offsets = new SparseIntArray();
        this.openKey = -1;
        this.readKey = -1;
        this.start = start;
        this.end = end;
        this.cursor = start;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter nest() {
        // The nested writer runs from the current position to the outer cursor if seeking has
        // moved it, otherwise to the outer end, and it shares the depth and limit holders.
        return new ParcelWriter(parcel, parcel.dataPosition(),
                                cursor == start ? end : cursor,
                                indent + "  ", depth, maxDepth, maxBytes);
    }

    @Override
    public final boolean seekKey(int key) {
        while (cursor < end) {
            if (readKey == key) return true;
            if (String.valueOf(readKey).compareTo(String.valueOf(key)) > 0) return false;
            parcel.setDataPosition(cursor);
            // For example, a field at offset 100 with an 8-byte payload has size 16, so cursor
            // moves to 116 and the parcel is left at 108, where the payload starts.
            int payloadSize = parcel.readInt();
            readKey = parcel.readInt();
            cursor += payloadSize;
        }
        return readKey == key;
    }

    @Override
    public final void beginKey(int key) {
        if (openKey >= 0) {
            // Back-patch the size of the field that is still open.
            int start = offsets.get(openKey);
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }
        openKey = key;
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
