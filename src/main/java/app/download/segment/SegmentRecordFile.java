/*
 * Holds a record path and a reader. load asks the reader to read and copies its header and segment
 * list only on success, turning any exception into false. setSegmentType edits the loaded header
 * and does nothing before a successful load. delete2 removes the file at path and ignores
 * failures.
 */
package app.download.segment;

import app.core.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

public final class SegmentRecordFile {
    public String path;

    public SegmentRecordReader reader;

    public List<Segment> segments;

    public SegmentRecordHeader header;

    public RandomAccessFile randomAccessFile;

    public ByteBuffer buffer;

    public SegmentRecordFile(SegmentRecordReader reader, String path) {
        this.reader = reader;
        this.path = path;
    }
    
    public final void setSegmentType(int segmentType){
        SegmentRecordHeader h = header;
        // There is nothing to change until load has set the header.
        if (h == null) {
            return;
        }
        h.segmentType = segmentType;
    }

    public final boolean load() {
        try {
            boolean read = reader.read();
            if (read) {
                header = reader.getHeader();
                segments = reader.getSegments();
            }
            return read;
        } catch (Exception e) {
            return false;
        }
    }

    public final void delete2() {
        Logger2.logDebugText("SegmentRecordFile delete:" + path);
        if (this.path != null) {
            try {
                // File.delete reports failure by returning false, and that result is ignored here.
                new File(this.path).delete();
            } catch (Exception e) {
            }
        }
    }

    public interface SegmentRecordReader {
        String getPath();
        List<Segment> getSegments();
        boolean read() throws IOException;
        SegmentRecordHeader getHeader();
    }
}
