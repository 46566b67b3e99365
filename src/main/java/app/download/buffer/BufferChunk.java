/*
 * Fixed-size byte block that chains into the pool's free list through next; running it passes the
 * block to its callback when one is set, and the pool zeroes position and limit on recycle.
 */
package app.download.buffer;

public final class BufferChunk implements Runnable {

    public BufferChunk next;

    public BufferChunk.ChunkCallback callback;

	/**
	 * 能容纳的数据数量
	 */
	public final byte[] buffer = new byte[BufferPool.singleCapacity];

	public int position;

	/**
	 * 有效数据数量
	 */
	public int limit;

	@Override
	public final void run() {
        BufferChunk.ChunkCallback chunkCallback = callback;
        if (chunkCallback != null) {
            chunkCallback.onComplete(this);
        }
	}

    public interface ChunkCallback {
        void onComplete(BufferChunk chunk);
    }
}
