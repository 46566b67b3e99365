/*
 * Deprecated strategy of type 1 that picks the next byte range to download. The first call yields
 * an open-ended segment from 0. Later calls take the first gap left by the known segments; when
 * there is no gap, they split the receiving, childless segment with the most unread bytes and
 * attach the tail to it as a child. handleSegmentStart and handleSegmentFail settle that
 * parent-child link when the child starts or fails, and no new split is made while any listed
 * segment still has a parent.
 */
package app.download.segment;

import android.text.TextUtils;

import app.core.Logger2;

import java.util.Iterator;
import java.util.List;

/*********************************************************************************************************
 * 弹性下载管理器
 */
@Deprecated
public final class FlexSegmentStrategy implements SegmentStrategy {

	/**
	 * Builds a line such as [FlexSeg][next]msg for the debug log; a null or empty msg leaves only
	 * the tags.
	 */
	public static void logFlex(String action, String msg){
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	sb.append("FlexSeg");
    	sb.append("][");
    	sb.append(action);
    	sb.append("]");
    	if (!TextUtils.isEmpty(msg)) {
        	sb.append(msg);
		}
        Logger2.logDebugText(sb.toString());
	}

	@Override
	public final int getType() {
		return 1;
	}

    @Override
    public final Segment nextSegment(List<Segment> segments, List<Segment>
            transientSegments, int currentSegmentCount, int maxSegmentCount, long
            contentLength, int speed) {
        logFlex("next", "currentSegmentCount:"+currentSegmentCount+" max:"+maxSegmentCount+" contentLength:"+contentLength+" speed:"+speed);
        if (currentSegmentCount == 0 && segments.size() == 0) {
            //第一个段，需要手动处理
            Segment segment = new Segment();
            segment.start = 0;
            logFlex("next", "first segment 0-");
            return segment;
        }else{
            List<SegmentUtils.Range> gaps = SegmentUtils.findGaps(segments, transientSegments, contentLength);
            if (!gaps.isEmpty()) {
                //找到了空闲的段
                SegmentUtils.Range range = gaps.get(0);
                // The whole gap becomes the segment, with both ends known.
                return new Segment(range.start, range.end);
            }else{
                //无空闲的段，需要拆分
                //弹性模式只需要一个空闲段就行了
                boolean hasStandby = findStandbySegment(segments) != null;
                if (hasStandby) {
                    logFlex("next", "standby segment found, ignore create new");
                    return null;
                }else{
                    //找到现在最优的接收段，拆分
                    Segment mostLeftSegment = findMostLeftSegment(segments);
                    if (mostLeftSegment == null) {
                        logFlex("next", "no mostLeftSegment found");
                        return null;
                    }else{
                        long minSegmentSize = 1024 * 256;
                        // speed*2 raises the minimum above 256 KiB only when speed exceeds 128
                        // KiB. The range count is the free slots plus one, and containsFirst=true
                        // makes calcSegmentSize return 0 when that count is 1 or the unread length
                        // is at most twice the minimum.
                        long minSegmentSizeLimit = speed * 2;
                        long splitSize = SegmentUtils.calcSegmentSize(mostLeftSegment.getUnfilledLength(), 30 * 1024 * 1024, minSegmentSize, maxSegmentCount-currentSegmentCount+1, minSegmentSizeLimit, true);
                        //切不了了
                        if (splitSize <= 0) {
                            logFlex("next", "no more space");
                            return null;
                        }else{
                            // Example: a parent spanning 0-9999999 that has read 1000000 bytes,
                            // split by 3000000, gives a child spanning 4000000-9999999, so the
                            // parent keeps 3000000 bytes before it.
                            long start = mostLeftSegment.start + mostLeftSegment.readPos + splitSize;
                            long end = mostLeftSegment.end;
                            if (start >= end) {
                                return null;
                            }else{
                                Segment segment = new Segment();
                                segment.start = start;
                                segment.end = end;
                                mostLeftSegment.addChild(segment);
                                logFlex("next", "New #["+segment.start+" - "+segment.end+"] created, parent:"+mostLeftSegment);
                                return segment;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 找到第一个有父段的待命段
     */
    public static Segment findStandbySegment(List<Segment> segments){
        // Returns the first segment with a parent, in list order; returns null for a null or empty
        // list.
        if (segments != null && segments.size() != 0) {
            Iterator<Segment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                Segment value = iterator.next();
                if (value.parent != null) {
                    return value;
                }
            }
        }
        return null;
    }
    
    /**
     * 找到未接收的数据最大的段
     */
    public static Segment findMostLeftSegment(List<Segment> segments){
        // Only RECEIVING segments without children qualify, and ties keep the earlier one. A
        // segment with an unknown end reports -1 unfilled bytes, so it loses to any segment with a
        // known end.
        if (segments != null && segments.size() != 0) {
            Segment bigLeftSegment = null;
            Iterator<Segment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                Segment value = iterator.next();
                //统计未接收的数据
                if (value.state == Segment.SegmentState.RECEIVING && !value.hasChildren()) {
                    if (bigLeftSegment == null) {
                        bigLeftSegment = value;
                    }else{
                        if (bigLeftSegment.getUnfilledLength() < value.getUnfilledLength()) {
                            bigLeftSegment = value;
                        }
                    }
                }
            }
            return bigLeftSegment;
        }
        return null;
    }

	@Override
	public boolean handleSegmentStart(Segment activeSegment, List<Segment> segmentList, List<Segment> transientSegments) {
		// The child is detached in every case. If the parent's read point is already past the
		// child's start, the child is refused. Otherwise the parent is cut to end just before the
		// child and added to transientSegments, so findGaps counts its range as taken. Example: a
		// parent at 0 that has read 2000000 bytes and a child starting at 4000000 leave the parent
		// ending at 3999999.
		Segment parent = activeSegment.parent;
		if (parent == null) {
			return true;
		}else{
			parent.removeChild(activeSegment);
			long currentReadPos = parent.start+parent.readPos;
			if (currentReadPos > activeSegment.start) {
				//父段已读过该段的起点
				return false;
			}else{
				parent.end = activeSegment.start - 1;
				transientSegments.add(parent);
			}
		}
		return true;
	}

	@Override
	public boolean handleSegmentFail(Segment activeSegment) {
		// A failed root segment returns true; a failed child is only detached from its parent and
		// returns false.
		Segment parent = activeSegment.parent;
		if (parent == null) {
			return true;
		}else{
			parent.removeChild(activeSegment);
		}
		return false;
	}
}
