/*
 * Hands out and takes back BufferChunk blocks through a static singly linked free list, all under
 * the class monitor. New blocks are made only while the counted bytes stay within the 6 MiB cap,
 * which at 32 KiB each allows 192 blocks. Past that cap, obtain waits on the class monitor until
 * recycle pushes a block and notifies.
 */
package app.download.buffer;

public final class BufferPool {

    /**对象池容量*/
    private final static long poolCapacity = 1024 * 1024 * 6;

    //单个对象占用的内存
    public final static int singleCapacity = 1024 * 32;

    public static BufferChunk head;

	public static long pooledBytes = 0;

	/****************************************************************************************************
	 * 获取buffer对象
	 */
	public static BufferChunk obtain() throws InterruptedException {
		// poll takes no lock itself, so it relies on the caller holding this class monitor, as it
		// does here.
		synchronized (BufferPool.class) {
			if (head != null) {
				//有缓存对象
				return poll();
			}else{
				//已经分配的够多了，禁止再分配
                if (pooledBytes + singleCapacity > poolCapacity) {
                    // The list is checked again after each wake, because a woken waiter can find
                    // it empty again.
                    for (;;) {
						BufferChunk chunk = poll();
						if (chunk != null) {
							return chunk;
						}else{
							//没有剩余的对象了，等待回收的对象
							BufferPool.class.wait();
						}
					}
				}else{
					BufferChunk chunk = new BufferChunk();
                    pooledBytes += singleCapacity;
					return chunk;
				}
			}
		}
	}

	/****************************************************************************************************
	 * 回收buffer对象
	 */
	public static void recycle(BufferChunk chunk) {
		synchronized (BufferPool.class) {
            //清空数据
            chunk.limit = 0;
            chunk.position = 0;
			//放到链表头部
            chunk.next = head;
			head= chunk;
			//通知有buffer池中有多的buffer
			BufferPool.class.notify();
		}
	}


	/****************************************************************************************************
	 * 内部方法：弹出头部元素
	 */
	public static BufferChunk poll() {
		BufferChunk chunk = head;
		if (chunk == null) {
			//链表为空
			return null;
		}
		//弹出之前，把next指针移走
		BufferChunk next = chunk.next;
		chunk.next = null;
		head = next;
		return chunk;
	}
}
