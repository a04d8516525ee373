package parcel;

import collection.IntHolder;

/** A keyed-field writer; nested writers share the depth and limit counters. */
public abstract class ParcelWriterBase {
    public final IntHolder depth;
    public final IntHolder maxDepth;
    public final IntHolder maxBytes;

    public ParcelWriterBase(IntHolder depth, IntHolder maxDepth, IntHolder maxBytes) {
        this.depth = depth;
        this.maxDepth = maxDepth;
        this.maxBytes = maxBytes;
    }

    public abstract ParcelWriterBase nest();

    // Moves to the field with this key; false when there is none.
    public abstract boolean seekKey(int key);

    // Starts the field with this key.
    public abstract void beginKey(int key);
}
