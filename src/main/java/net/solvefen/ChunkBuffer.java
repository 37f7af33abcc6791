package net.solvefen;

/**
 * Base for codecs that work on a growable byte buffer kept in a
 * {@link BufferState}.
 */
public abstract class ChunkBuffer {

    /** {@code readSize} rounded down to a multiple of 4; 0 unless both sizes are positive. */
    public final int alignedSize;

    public final int length;

    public ChunkBuffer(final int readSize, final int length) {
        final boolean usable = (readSize > 0 && length > 0);
        // Example: readSize 10 and length 5 give alignedSize 8. readSize 3 gives 0, and any size
        // of zero or less gives 0.
        this.alignedSize = usable ? (readSize / 4) * 4 : 0;
        this.length = length;
    }

    /**
     * Makes room for {@code needed} more bytes, allocating the buffer or
     * doubling it once as required. Returns the (possibly new) backing array.
     */
    public static byte[] ensureCapacity(final int needed, final BufferState state) {
        final byte[] buffer = state.buffer;
        // A first allocation is 8192 bytes and resets count and offset. Growth keeps both and
        // doubles the array once.
        if (buffer == null || buffer.length < state.count + needed) {
            if (buffer == null) {
                state.buffer = new byte[8192];
                state.count = 0;
                state.offset = 0;
            } else {
                final byte[] doubled = new byte[buffer.length * 2];
                // The whole old array is copied, so count and offset stay valid in the new one.
                System.arraycopy(buffer, 0, doubled, 0, buffer.length);
                state.buffer = doubled;
            }
        }
        return state.buffer;
    }

    /**
     * Moves up to {@code max} bytes from the buffered region into
     * {@code destination}, advancing the read offset. Releases the buffer
     * once fully drained. No-op when there is no buffer.
     */
    public static void drainTo(final byte[] destination, final int max, final BufferState state) {
        final byte[] buffer = state.buffer;
        if (buffer == null) {
            return;
        }
        final int available = state.count - state.offset;
        final int moved = Math.min(available, max);
        // Bytes always land at index 0 of destination. Example: count 10, offset 4 and max 3 move
        // 3 bytes and leave offset at 7.
        System.arraycopy(buffer, state.offset, destination, 0, moved);
        state.offset += moved;
        // Once drained, the buffer is dropped, so the next ensureCapacity allocates afresh.
        if (state.offset >= state.count) {
            state.buffer = null;
        }
    }
}
