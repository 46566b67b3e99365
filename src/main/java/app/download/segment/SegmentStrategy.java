/*
 * nextSegment returns the next range or null, handleSegmentStart returns false to refuse a
 * segment, and the getType values 1 and 2 match the factory's switch.
 */
package app.download.segment;

import java.util.List;

public interface SegmentStrategy {
    int getType();
    Segment nextSegment(List<Segment> segmentList, List<Segment> transientSegments, int currentSegmentCount, int maxSegmentCount, long contentLength, int speed);
    //segment 开启下载，可以拒绝被拒绝返回false，外部部处理
    boolean handleSegmentStart(Segment segment, List<Segment> segmentList, List<Segment> transientSegments);
    boolean handleSegmentFail(Segment segment);
}
