/*
 * Default strategy, of type 2, that sizes new download ranges from the measured speed. nextSegment
 * starts with one open-ended transient segment from 0. While that is the only listed segment, it
 * carves test children from it at a running testOffset; once more segments are listed, it fills
 * the first gap or splits the receiving segment with the most unread bytes. handleSegmentStart
 * decides whether a started child may run and trims its parent to stop before it. testSegmentCount
 * and testOffset carry state across calls on the same instance.
 */
package app.download.segment;

import app.core.Logger2;

import java.util.Collections;
import java.util.List;

/**
 * 无弹下载（根据速度切分段）
 */
public final class NoFlexSegmentStrategy implements SegmentStrategy {
    //测试段数量
    public int testSegmentCount =0;
    /**
     * Absolute offset where the next test segment begins; it moves past each test segment that is
     * created.
     */
    public long testOffset =0;

    @Override
    public final int getType() {
        return 2;
    }

    //计算出切多大的段
    public static long calcCutSize(long availableSize, int targetSegmentCount, int speed, boolean isReSeg) {
        // The minimum is three times speed when that exceeds 256 KiB, otherwise 256 KiB, and sizes
        // are capped at 15 MiB; for example, speed 200000 gives a 600000-byte minimum.
        long firstMinSize = speed * 3;
        long maxSize = 1024 * 1024 * 15;
        long minSize = 1024 * 256;
        return SegmentUtils.calcSegmentSize(availableSize, maxSize, minSize,
                targetSegmentCount, firstMinSize, isReSeg);
    }

    /**
     * 找一个适合重写的段
     */
    public static Segment findReSegment(List<Segment> segments, int speed) {
        Segment mostLeftSegment = null;
        // Picks the childless RECEIVING segment with the most unread bytes; ties keep the earlier
        // one.
        for (Segment segment : segments) {
            if (segment.hasChildren()) {
                continue;
            }
            if (segment.getUnfilledLength() > 0 && segment.state == Segment.SegmentState.RECEIVING) {
                if (mostLeftSegment == null || segment.getUnfilledLength() > mostLeftSegment.getUnfilledLength()) {
                    mostLeftSegment = segment;
                }
            }
        }

        if (mostLeftSegment != null) {
            // A range count of 2 with isReSeg true keeps half of the unread part with the old
            // segment and gives the rest to a new child. The result is 0 when the unread part is
            // at most twice the minimum.
            long cutSize = calcCutSize(mostLeftSegment.getUnfilledLength(), 2, speed, true);
            Logger2.logErrorText("NoFlex nextSegment findReSegIfNeeded, most:" + mostLeftSegment + " cutSize:" + cutSize);
            if (cutSize > 0) {
                // Example: a segment spanning 0-19999999 that has read 4000000 bytes gets a
                // cutSize of 8000000, which yields a child spanning 12000000-19999999.
                long start = mostLeftSegment.start + mostLeftSegment.readPos + cutSize;
                long end = mostLeftSegment.end;

                Segment newSegment = new Segment();
                newSegment.start = start;
                newSegment.end = end;
                mostLeftSegment.addChild(newSegment);

                Logger2.logDebugText("NoFlex nextSegment findReSegIfNeeded, newSegment:" + newSegment);
                return newSegment;
            }
        }

        return null;
    }

    @Override
    public boolean handleSegmentFail(Segment activeSegment) {
        // A failed root segment returns true; a failed child is detached from its parent and
        // returns false.
        Segment parent = activeSegment.parent;
        if (parent == null) {
            Logger2.logWarnText("NoFlex handleSegmentFail:" + activeSegment + " no parent, mark failed");
            return true;
        } else {
            parent.removeChild(activeSegment);
            Logger2.logWarnText("handleSegmentFail:" + activeSegment);
            return false;
        }
    }

    @Override
    public boolean handleSegmentStart(Segment activeSegment, List<Segment> segmentList, List<Segment> transientSegments) {
        // A skipped segment lies inside bytes its parent has already read, so it is refused.
        if(activeSegment.skipped){
            return false;
        }
        // A segment that already has children starts without any parent checks.
        if (activeSegment.hasChildren()) {
            Logger2.logDebugText("NoFlex handleSegmentStart has child segment, return true:" + activeSegment);
            return true;
        } else {
            Segment parent = activeSegment.parent;
            if (parent == null) {
                Logger2.logDebugText("NoFlex handleSegmentStart no parent, return true:" + activeSegment);
                return true;
            } else {
                long currentReadPos = parent.start + parent.readPos;
                // The child is refused when the parent has read up to or past its start, because
                // those bytes are already covered; unlike the flex strategy, an equal position
                // also refuses.
                if (currentReadPos >= activeSegment.start) {
                    //父段已读过该段的起点
                    parent.removeChild(activeSegment);
                    Logger2.logWarnText("NoFlex handleSegmentStart parent overwrite, return false seg:" + activeSegment + " parent:" + parent);
                    return false;
                } else {
                    // The parent's end must be known so that children can be bounded by it.
                    if (parent.end <= 0) {
                        throw new IllegalStateException();
                    }
                    parent.transientFlag = false;
                    parent.clearChildren();

                    //排序下
                    Collections.sort(segmentList, new SegmentUtils.SegmentOffsetComparator());
                    //被切走的子段
                    Segment childSegment = activeSegment;
                    //找到父段后一段的起始位置
                    for (Segment otherSegment : segmentList) {
                        if (otherSegment.start <= parent.start) {
                            continue;
                        }
                        //不是它的子段
                        if (otherSegment.end > parent.end) {
                            continue;
                        }

                        //找到当前子段的后一段
                        if (otherSegment.start > currentReadPos) {
                            childSegment = otherSegment;
                            break;
                        }else{
                            //父段已读过的子段标记为跳过
                            otherSegment.skipped = true;
                        }
                    }

                    // Example: a parent spanning 0-9999999 that has read to 3000000, with children
                    // at 2000000 and 5000000: the first child is skipped and the parent ends at
                    // 4999999.
                    parent.end = childSegment.start - 1;
                    // Listing the trimmed parent as transient makes findGaps treat its range as
                    // taken.
                    transientSegments.add(parent);

                    Logger2.logDebugText("NoFlex handleSegmentStart parent new end seg:" + activeSegment + " parent:" + parent);
                    return true;
                }
            }
        }
    }

    @Override
    public Segment nextSegment(List<Segment> segmentList, List<Segment> transientSegments, int currentSegmentCount, int maxSegmentCount, long contentLength, int speed) {
        Logger2.logDebugText("NoFlex nextSegment currentSegmentCount:" + currentSegmentCount + " max:" + maxSegmentCount);
        if (maxSegmentCount > currentSegmentCount) {
            if (segmentList.isEmpty()) {
                //empty, create the first segment
                if (currentSegmentCount == 0) {
                    Segment activeSegment = new Segment();
                    activeSegment.transientFlag = true;
                    activeSegment.start = 0;
                    return activeSegment;
                } else {
                    Logger2.logDebugText("NoFlex nextSegment no normal segment, active:" + currentSegmentCount + " : transient:" + transientSegments.size());
                    return null;
                }
            } else {
                // Splitting needs the total size, so an unknown content length stops here.
                if (contentLength <= 0) {
                    Logger2.logInfoText("NoFlex nextSegment has segments but contentLength invalid");
                    return null;
                }
                //第一个段是临时段，需要特殊处理
                if (segmentList.size() == 1 && segmentList.get(0).transientFlag) {
                    // Test segments stop once maxSegmentCount-1 of them have been made.
                    if (testSegmentCount >= maxSegmentCount - 1) {
                        Logger2.logWarnText("NoFlex nextSegment all test transient segments failed, abort test");
                        return null;
                    }else{
                        Segment firstTestSegment = segmentList.get(0);

                        // An unknown end is set to the last byte so that later range checks have a
                        // bound.
                        if(firstTestSegment.end < 0){
                            //end 未知时设为文件末尾
                            firstTestSegment.end = contentLength - 1;
                        }
                        //测试段-修复offset
                        long testOffset = this.testOffset;
                        // The first segment starts at 0, so its readPos is an absolute offset, and
                        // a test segment never starts before bytes that have already been read.
                        if(testOffset < firstTestSegment.readPos){
                            testOffset = firstTestSegment.readPos;
                        }

                        long availableSize = contentLength - testOffset;
                        long cutSize;
                        //第一个测试段，特殊处理
                        if(testSegmentCount == 0){
                            // The first cut uses isReSeg true: the first segment keeps cutSize
                            // bytes past its read point, and the test segment starts after them.
                            // If what would remain is under cutSize plus maxSegmentCount, the test
                            // segment runs to the end of the file instead. Example: with length
                            // 10000000, readPos 0, max 4 and low speed, the cut is 2500000 and the
                            // test segment spans 2500000-4999999.
                            cutSize = calcCutSize(availableSize, maxSegmentCount, speed, true);
                            if (cutSize > 0) {
                                testOffset = firstTestSegment.readPos + cutSize;
                                if (testOffset + (cutSize + maxSegmentCount) > contentLength) {
                                    //剩余空间不足，直接取到文件末尾
                                    cutSize = contentLength - testOffset;
                                }
                            }
                        }else{
                            //允许小段的情况
                            cutSize = calcCutSize(availableSize, maxSegmentCount-currentSegmentCount, speed, false);
                        }

                        if (cutSize > 0) {
                            Segment testSegment = new Segment();
                            testSegment.start = testOffset;
                            testSegment.end = testOffset + cutSize - 1;

                            firstTestSegment.addChild(testSegment);

                            // State moves on only when a segment is actually made, so a refused
                            // cut leaves testOffset and the count unchanged.
                            this.testOffset = testSegment.end + 1;
                            testSegmentCount++;

                            Logger2.logDebugText("NoFlex nextSegment test segment added:" + testSegment);

                            return testSegment;
                        } else {
                            //too small , just return null
                            Logger2.logDebugText("NoFlex nextSegment no more space for test");
                            return null;
                        }
                    }
                }
                else {
                    // A fill segment starts at the gap and is sized by calcCutSize over the free
                    // slots, so it may cover only the front of the gap.
                    List<SegmentUtils.Range> gaps = SegmentUtils.findGaps(segmentList, transientSegments, contentLength);
                    if (!gaps.isEmpty()) {
                        SegmentUtils.Range first = gaps.get(0);
                        long lessSize = calcCutSize(first.length, maxSegmentCount - currentSegmentCount, speed, false);

                        Segment fillSegment = new Segment();
                        fillSegment.start = first.start;
                        fillSegment.end = fillSegment.start + lessSize - 1;

                        Logger2.logDebugText("NoFlex nextSegment fill segment added:" + fillSegment);

                        return fillSegment;
                    } else {
                        //attempt to find which segment can be restart
                        Segment reSegment = findReSegment(segmentList, speed);
                        Logger2.logDebugText("NoFlex nextSegment find reseg segment:" + reSegment);
                        return reSegment;
                    }
                }
            }
        } else {
            //maxSegmentCount <= currentSegmentCount
            return null;
        }
    }

}
