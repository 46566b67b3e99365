/*
 * Fields decoded from the front of a record file; segmentCount gives how many segment entries
 * follow it.
 */
package app.download.segment;

public final class SegmentRecordHeader {

    /**分段策略类型*/
    public int strategyType;

    /**段数量*/
    public int segmentCount = 0;

    /**文件大小*/
    public long contentLength = 0;
    
    /**
     * 已写入的长度
     */
    public long wroteLength = 0;
    
    /**分段类型*/
    public int segmentType;
}
