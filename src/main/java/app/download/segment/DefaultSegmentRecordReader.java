/*
 * Loads a saved download record from disk into a header and a list of segments. read pulls the
 * whole file into memory, decodes a fixed header, then decodes header.segmentCount segment entries
 * in order. getHeader and getSegments return what the last read produced.
 */
package app.download.segment;

import android.text.TextUtils;

import app.core.Logger2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class DefaultSegmentRecordReader implements SegmentRecordFile.SegmentRecordReader {

    public SegmentRecordHeader header;

    public List<Segment> segments;

    public String path;

    public DefaultSegmentRecordReader(String path){
        this.path = path;
    }

    @Override
    public final boolean read() throws IOException{
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The same list object is reused across reads, so anyone holding it sees it cleared and
        // refilled.
        if (segments == null) {
            segments = new ArrayList<>();
        }else{
            segments.clear();
        }
        //读取文件
        RandomAccessFile file = new RandomAccessFile(path, "r");
        int length = (int) file.length();
        //文件过大直接返回
        if (length > 1024 * 1024 * 5) {
            Logger2.logInfoText("DefaultSegmentRecordReader file size too big:"+length);
            file.close();
            return false;
        }
        byte[] bytes = new byte[length];
        file.readFully(bytes);
        file.close();
        // ByteBuffer.wrap reads in big-endian order by default.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        //strategyType(4 byte)，segmentCount(4 byte)，contentLength(8 byte), wroteLength(8 byte), segmentType(4 byte)
        header = new SegmentRecordHeader();
        header.strategyType = buffer.getInt();
        header.segmentCount = buffer.getInt();
        header.contentLength = buffer.getLong();
        header.wroteLength = buffer.getLong();
        header.segmentType = buffer.getInt();

        //segments
        for (int i = 0; i < header.segmentCount; i++) {
            Segment segment = new Segment();
            segment.readFrom(buffer);
            segments.add(segment);
        }
        // A record with zero segments counts as a failed read. A file too short for its declared
        // count throws BufferUnderflowException instead of returning false.
        return header.segmentCount > 0 && header.segmentCount == segments.size();
    }

    @Override
    public final SegmentRecordHeader getHeader() {
        return header;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final List<Segment> getSegments() {
        return segments;
    }
}
