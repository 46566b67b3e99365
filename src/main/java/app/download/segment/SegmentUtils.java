/*
 * Sizing and gap search shared by the strategies. calcSegmentSize turns an available length, size
 * bounds and a range count into one segment size. findGaps finds the first unclaimed byte range
 * among the listed and transient segments. Range holds inclusive bounds and their length, and
 * SegmentOffsetComparator orders segments by start.
 */
package app.download.segment;

import app.core.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SegmentUtils {

    /**********************************************************************************************
     * 将需要下载的段均分为最大段
     */
    public static long calcSegmentSize(long realSize, long maxSize, long minSize, int
            rangeCount, long minSegmentSizeLimit, boolean containsFirst) {
        Logger2.logDebugText("getSegmentSize available:" + realSize + " max:" + maxSize + " min:" + 262144 + " rangeCount:" +
                rangeCount + " speed:" + minSegmentSizeLimit+" isReSeg:"+containsFirst);
        // A limit above 256 KiB replaces minSize, so faster downloads get larger minimum segments.
        if (minSegmentSizeLimit > 256 * 1024) {
            minSize = (int) minSegmentSizeLimit;
        }
        if (rangeCount <= 0) {
            throw new IllegalArgumentException();
        }
        // Lengths up to twice the minimum are not split: a re-split (containsFirst) gets 0, and a
        // fresh range gets the whole length.
        if (realSize <= minSize * 2) {
            //realSize too small, not more than min size * 2
            Logger2.logErrorText("getSegmentSize available too small");
            if (containsFirst) {
                return 0;
            }else {
                return realSize;
            }
        }else if (rangeCount == 1 && containsFirst) {
            return 0;
        }else{
            //count size = real size / rangeCount
            if (realSize > rangeCount * maxSize) {
                Logger2.logErrorText("getSegmentSize return maxSize:" + maxSize);
                return maxSize;
            }else{
                // When the bytes are too few for every range to reach minSize, the count drops;
                // because realSize exceeds twice minSize here, the new count is at least 2.
                // Example: 700000 bytes over 4 ranges with a 262144 minimum becomes 2 ranges of
                // 350000.
                if (realSize < rangeCount * minSize) {
                    //single range must bigger than min size
                    rangeCount = (int) (realSize / minSize);
                    Logger2.logErrorText("getSegmentSize recalc rangeCount:" + rangeCount);
                }
                long targetSegmentSize = realSize / rangeCount;
                Logger2.logErrorText("getSegmentSize size:" + targetSegmentSize);
                return targetSegmentSize;
            }
        }
    }

    /********************************************************************************************
     * 寻找可下载的段，段序是紧凑的
     */
    public static List<Range> findGaps(List<Segment> segments, List<Segment>
            transientSegments, long totalSize) {
        //create a list to hold all segments
        List<Segment> compacts = new ArrayList<>(segments.size() + transientSegments.size());
        compacts.addAll(segments);
        compacts.addAll(transientSegments);

        //sort
        Collections.sort(compacts, new SegmentOffsetComparator());

        List<Range> ranges = new ArrayList<>();
        // A zero-length sentinel at totalSize closes the search, so a gap that runs to the end of
        // the file is still found.
        compacts.add(new Segment(totalSize, totalSize));
        long searchOffset = 0;
        // Walks the segments in start order and moves searchOffset past each one that overlaps or
        // touches it; an open-ended segment claims everything to the end. The first segment that
        // starts beyond searchOffset marks the gap, so at most one Range is returned. Example:
        // segments 0-99 and 200-299 in a 400-byte file give the gap 100-199.
        for (Segment segment : compacts) {
            if (segment.start > searchOffset) {
                ranges.add(new Range(searchOffset, segment.start - 1));
                break;
            } else {
                //found bigger offset, continue to search
                if (segment.end < 0) {
                    searchOffset = totalSize;
                } else if (segment.end >= searchOffset) {
                    searchOffset = segment.end + 1;
                }
            }
        }
        return ranges;
    }

    public static final class Range {
        public final long start;
        public final long end;
        public final long length;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
            this.length = end - start + 1;
        }
    }

    public static final class SegmentOffsetComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            Segment l = (Segment) left;
            Segment r = (Segment) right;
            // Equal starts compare as 0, and Collections.sort is stable, so such segments keep
            // their list order.
            if (l.start == r.start) {
                return 0;
            } else {
                return l.start > r.start ? 1 : -1;
            }
        }
    }
}
