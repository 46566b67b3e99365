package app.download.segment;

public final class SegmentRecordHeader {

    /**版本*/
    public int version;

    /**段数量*/
    public int segmentCount = 0;

    /**文件大小*/
    public long contentLength = 0;
    
    /**
     * Written and read as a raw long; this class gives it no unit.
     */
    public long checkpointTime = 0;
    
    /**下载状态*/
    public int status;
}
