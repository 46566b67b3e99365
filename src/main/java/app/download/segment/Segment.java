/*
 * Describes one byte range of a download: inclusive start and end, with -1 meaning unknown, the
 * bytes written and read counted from start, a state, and parent/child links used when a range is
 * split. writeTo and readFrom use the same fixed field order, 92 bytes per entry. Reading sets
 * readPos to the saved writePos.
 */
package app.download.segment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class Segment {
    public enum SegmentState{
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED,
        RESTORED
    }

    //段默认是从-1开始的
    public long start = -1;
    public long end = -1;
    public long writePos = 0;
    /**
     * Counted from start like writePos; the strategies take start + readPos as the absolute read
     * point.
     */
    public long readPos;
    public boolean valid = true;
    public SegmentState state = SegmentState.PENDING;

    /**
     * writeTo stores five values from each array, so each array needs at least five entries.
     */
    public int[] intFields;
    public long[] longFields;

    public final ArrayList<Segment> children = new ArrayList<>();

    public Segment parent;

    public boolean transientFlag = false;
    public boolean skipped = false;

    public Segment(long start, long end){
        this();
        this.start = start;
        this.end = end;
    }

    public Segment(){
        intFields = new int[5];
        longFields = new long[5];
    }

    /**
     * Clears the link on both sides; the list removal matches by identity, because equals is not
     * overridden.
     */
    public final void removeChild(Segment segment){
        segment.parent = null;
        children.remove(segment);
    }

    public final void addChild(Segment segment){
        children.add(segment);
        segment.parent = this;
    }


    public final void clearChildren(){
        Iterator<Segment> iterator = children.iterator();
        while (iterator.hasNext()) {
            Segment value = iterator.next();
            value.parent = null;
        }
        children.clear();
    }

    public final boolean hasChildren(){
        return !children.isEmpty();
    }


    public final void writeTo(ByteBuffer buffer) {
        buffer.putLong(start);
        buffer.putLong(end);
        buffer.putLong(writePos);
        buffer.putInt(valid?1:0);
        // State is saved by its ordinal, so the order of SegmentState must stay fixed for saved
        // records to decode.
        buffer.putInt(state.ordinal());
        //int fields and long fields
        for (int i = 0; i < 5; i++) {
            buffer.putInt(intFields[i]);
        }
        for (int i = 0; i < 5; i++) {
            buffer.putLong(longFields[i]);
        }
    }

    public final void readFrom(ByteBuffer buffer) {
        start = buffer.getLong();
        end = buffer.getLong();
        // A restored segment resumes reading from its last written position.
        readPos = writePos = buffer.getLong();
        valid = buffer.getInt() == 1;
        state = SegmentState.values()[buffer.getInt()];
        //int fields and long fields
        intFields = new int[5];
        for (int i = 0; i < intFields.length; i++) {
            intFields[i] = buffer.getInt();
        }
        longFields = new long[5];
        for (int i = 0; i < longFields.length; i++) {
            longFields[i] = buffer.getLong();
        }
    }

    public final long getCurrentOffset(){
        return start + writePos;
    }

    public final long getUnfilledLength(){
        // Example: a segment spanning 100-199 with readPos 30 has 70 unread bytes.
        if (this.end == -1) {
            //end 是未知的
            return -1;
        }else{
            return this.end + 1 - start - readPos;
        }
    }

    public final long getLength() {
        // An unset start gives 0, and start 0 with end -1 also gives 0.
        if(start < 0){
            return 0;
        }
        return end - start + 1;
    }

    public final boolean isComplete() {
        if (end == -1) {
            //unknown
        	return false;
        }else{
            // Example: a segment spanning 100-199 is complete once writePos reaches 100.
            return start+writePos >= end + 1;
        }
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Segment ");
        sb.append(start);
        sb.append("-");
        sb.append(end);
        sb.append(", wp:");
        sb.append(writePos);
        sb.append(" rp:");
        sb.append(readPos);
        sb.append(" st:");
        sb.append(state);
        sb.append(" hc:");
        sb.append(!children.isEmpty());
        sb.append("]");
        // Appends the parent's text, so a chain of parents prints recursively.
        sb.append(""+parent);
        return sb.toString();
    }
}
