/*
 * Tracks the byte-range segments of one download and stores them in a record file so an
 * interrupted download can resume. init resets state, builds the record file next to the data file
 * and tries loadSegments; it deletes both files when they cannot be restored. Workers call
 * nextSegment, which hands out restored unfinished segments before asking the strategy for new
 * ones, which wait in transientSegments. adjustRecvSegment moves a segment into segments once its
 * first data arrives, and handleFailedSegment drops it when the failure is not upheld. saveRecord
 * writes the header and all segments into the record file, throttled by elapsed time and written
 * bytes.
 */
package app.download.segment;

import android.text.TextUtils;

import app.core.Logger2;
import app.core.SdkInitializer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Segments的管理器。通过分段策略{@link SegmentStrategy}为下载任务生成Segment。
 * <p>
 * 负责分段状态的保存和恢复（包括策略类型）：
 * 将自身的状态{@link #segmentType}和{@link #segments}保存到本地记录文件{@link #recordFile}中，
 * 初始化时尝试从记录文件恢复。
 */
public final class SegmentManager {
    /**
     * 下载任务名称
     */
    public String name = "";

    /**
     * 本地分段类型
     *
     * @see #setSegmentType(int)
     */
    public int segmentType = 1;

    /**
     * 分段保存间隔
     *
     * @see #saveRecord(boolean)
     */
    public int saveIntervalMs = 2000;

    /**
     * 文件内容总长度
     */
    public long contentLength = 0;

    /**
     * In-memory write length value.
     */
    public long wroteLength = 0;

    /**
     * 已经提交存储的长度
     */
    public long committedLength = 0;

    /**
     * 分段策略，用于生成新分段
     */
    public SegmentStrategy strategy;

    /**
     * 两次保存之间的最小写入长度
     */
    public int bufferSize = 512 * 1024;

    /**
     * 持久化存储文件管理器，用于存储和读取本地分段数据
     */
    public SegmentRecordFile recordFile;

    /**
     * 上次保存记录的时间(毫秒)
     *
     * @see #saveIntervalMs
     */
    public long lastSaveTime = 0;

    /**
     * 上次保存的写入长度
     *
     * @see #bufferSize
     */
    public long lastSavedWroteLength = 0;

    /**
     * The {@link java.util.List} storing the segments saved to local disk.
     */
    public final List<Segment> segments = new ArrayList<>();

    /**
     * 由分段策略新生成的分段。
     */
    public final List<Segment> transientSegments = new LinkedList<>();

    /**
     * @param recordReader   记录文件的读取器
     * @param dataDir        本地磁盘持久化目录
     * @param dataName       本地磁盘数据文件名
     */
    public final void init(final SegmentRecordFile.SegmentRecordReader recordReader, final String dataDir,
                           final String dataName) {
        // The name is used only to label log lines through log().
        this.name = dataName;
        log("init", "dataDir:" + dataDir + " dataName:" + dataName
                + " recordPath:" + recordReader.getPath());

        // 重置状态
        reset();

        // 创建记录文件
        this.recordFile = new SegmentRecordFile(recordReader, configPath(dataDir, dataName));

        // 尝试读取和恢复本地磁盘片段记录。
        boolean loadSuccess = false;
        // Existence is checked on the reader's path, while the record file object is built on
        // configPath(dataDir, dataName); the data file is dataDir/dataName.
        final File recordFileRawFile = new File(recordReader.getPath());
        final File rangeRawFile = new File(dataDir, dataName);
        // Restoring is tried only when the record is a non-empty file and the data file exists;
        // otherwise loadSuccess stays false and the cleanup below runs.
        if (canLoadRecords(recordFileRawFile, rangeRawFile)) {
            loadSuccess = loadSegments();
            log("init", "loadSegments success:" + loadSuccess);
        }

        // 如果恢复失败，清理文件
        if (!loadSuccess) {
            // 清理记录文件和下载文件
            if (recordFileRawFile.exists() && recordFileRawFile.length() > 0) {
                // A record that cannot be restored is not trusted for resuming, so both non-empty
                // files are removed, leaving the empty lists and zero lengths set by reset().
                recordFileRawFile.delete();
            }
            if (rangeRawFile.exists() && rangeRawFile.length() > 0) {
                rangeRawFile.delete();
            }
        }
    }

    /**
     * 重置状态。
     */
    public final void reset() {
        // Only the two lists, both lengths and segmentType go back to defaults; contentLength,
        // strategy, recordFile and the save markers are left as they are.
        segments.clear();
        transientSegments.clear();
        wroteLength = committedLength = 0;
        segmentType = 1;
    }

    /**
     * 加载本地数据的分段记录文件:
     * <ul>
     *     <li>恢复内存中的{@link #segments}和{@link #strategy}</li>
     * </ul>
     * 如果文件不可读，返回{@code false}.
     */
    public final boolean loadSegments() {
        // load() fills recordFile.header and recordFile.segments; on failure no field here is
        // changed, and init then deletes the files.
        if (!recordFile.load()) {
            log("loadSegments", "loadRecordFile failed");
            return false;
        }
        final SegmentRecordHeader header = recordFile.header;
        segmentType = header.segmentType;
        contentLength = header.contentLength;
        // saveRecord stores wroteLength in the header, so both lengths restart from the last saved
        // checkpoint.
        wroteLength = header.wroteLength;
        committedLength = header.wroteLength;
        // The strategy is rebuilt from the header's strategyType, so a resumed task keeps the
        // strategy that produced its segments.
        strategy = SdkInitializer.instance.getSharedStrategyFactory()
                .createStrategy(header.strategyType);
        // When called from init, transientSegments is still empty from reset(), so restored
        // segments form the whole known set.
        segments.addAll(recordFile.segments);
        log("loadSegments", "Restored segment type:" + segmentType
                + " contentLen:" + contentLength
                + " wroteLen:" + wroteLength
                + " strategyType:" + header.strategyType
                + " createdStrategyType:" + strategy.getType());
        for (final Segment segment : segments) {
            log("loadSegments", "loaded:" + segment);
            // Complete segments keep their stored state; every unfinished one becomes RESTORED so
            // nextRestoredSegment hands it out again before the strategy makes new ranges.
            if (!segment.isComplete()) {
                segment.state = Segment.SegmentState.RESTORED;
            }
        }
        return true;
    }

    /**
     * 设置分段类型，并同步到{@link #recordFile}。
     */
    public final void setSegmentType(final int segmentType) {
        this.segmentType = segmentType;
        // Before init there is no record file, so the type is then kept only in memory.
        if (recordFile != null) {
            recordFile.setSegmentType(segmentType);
        }
    }

    /**
     * 保存当前分段状态到本地记录文件。
     * 非强制保存时，只有距离上次保存超过{@link #saveIntervalMs}或写入长度超过{@link #bufferSize}才保存。
     *
     * @param forced 强制保存记录
     */
    public final boolean saveRecord(final boolean forced) {
        if (recordFile == null) {
            return false;
        }

        // The length is read once so the throttle check, the header and lastSavedWroteLength all
        // use the same value.
        final long lastPresentWroteLength = wroteLength;
        // Throttling applies only after a save has set both markers. A non-forced call then writes
        // only if more than saveIntervalMs has passed and more than bufferSize bytes were written
        // since; with 2000 ms and 524288 bytes, a call 3000 ms later with 600000 new bytes saves,
        // while one with 400000 new bytes returns true without writing.
        if (!forced && lastSaveTime != 0 && lastSavedWroteLength != 0) {
            // 保存的间隔小于预设无须保存
            if (System.currentTimeMillis() - lastSaveTime <= saveIntervalMs) {
                return true;
            }

            // 新写入长度小于最小缓冲区大小
            if (lastPresentWroteLength - lastSavedWroteLength <= bufferSize) {
                return true;
            }
        }

        // 准备记录头
        if (recordFile.header == null) {
            // segmentType, contentLength and strategyType enter the header only when none exists
            // yet; later saves refresh only segmentCount and wroteLength. Without a strategy, type
            // 0 is stored.
            final int segmentFactoryType = strategy == null ? 0 : strategy.getType();
            final SegmentRecordHeader header = new SegmentRecordHeader();
            recordFile.header = header;
            header.segmentType = segmentType;
            header.contentLength = contentLength;
            header.strategyType = segmentFactoryType;
        }
        try {
            // With no path or no segments nothing is written, yet the method still returns true
            // and moves the save markers forward.
            if (recordFile.path != null && segments.size() != 0) {
                recordFile.header.segmentCount = segments.size();
                recordFile.header.wroteLength = lastPresentWroteLength;
                final File file = new File(recordFile.path);
                final boolean created;
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    created = true;
                } else {
                    created = false;
                }
                if (recordFile.randomAccessFile == null) {
                    recordFile.randomAccessFile = new RandomAccessFile(file, "rw");
                    // Only a newly created file is pre-sized to 3072 bytes; the open
                    // RandomAccessFile stays in recordFile and is reused by later saves.
                    if (created) {
                        recordFile.randomAccessFile.setLength(3072L);
                    }
                }
                // 记录头 28 字节，每个分段 92 字节
                final int requiredSize = segments.size() * 92 + 28;
                // Capacity is twice the required size so the list can grow before reallocating: 3
                // segments need 3 * 92 + 28 = 304 bytes and get 608, enough up to 6 segments (580
                // bytes); a 7th (672) triggers a new 1344-byte buffer.
                if (recordFile.buffer == null) {
                    recordFile.buffer = ByteBuffer.allocate(requiredSize * 2);
                }
                if (recordFile.buffer.capacity() < requiredSize) {
                    final int newSize = requiredSize * 2;
                    Logger2.logWarnText("realloc ByteBuffer to :" + newSize);
                    recordFile.buffer = ByteBuffer.allocate(newSize);
                }
                final SegmentRecordHeader header = recordFile.header;
                final ByteBuffer buffer = recordFile.buffer;
                // Header order is strategyType (4), segmentCount (4), contentLength (8),
                // wroteLength (8), segmentType (4), giving the 28 bytes; segments follow in list
                // order.
                buffer.putInt(header.strategyType);
                buffer.putInt(header.segmentCount);
                buffer.putLong(header.contentLength);
                buffer.putLong(header.wroteLength);
                buffer.putInt(header.segmentType);
                for (final Segment segment : segments) {
                    segment.writeTo(recordFile.buffer);
                }
                ((Buffer) recordFile.buffer).flip();
                recordFile.randomAccessFile.write(recordFile.buffer.array(), 0, recordFile.buffer.limit());
                ((Buffer) recordFile.buffer).clear();
                // Writes start at the file pointer, so rewinding makes each save overwrite the
                // record from offset 0 instead of appending.
                recordFile.randomAccessFile.seek(0L);
            }
        } catch (IOException e) {
            // On an I/O failure the save markers keep their old values.
            return false;
        }
        this.lastSavedWroteLength = lastPresentWroteLength;
        this.lastSaveTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 查询下一个可用的Segment。
     * 优先返回已恢复的分段，否则由{@link #strategy}生成新分段并加入{@link #transientSegments}。
     * 没有可用分段时返回{@code null}。
     */
    public final Segment nextSegment(final int currentSegmentCount,
                                     final int maxSegmentCount,
                                     int speed) {
        // 分段类型为 2 或 3 时不分配分段
        if (segmentType == 2 || segmentType == 3) {
            // Types 2 and 3 never get segments, and this check runs before any strategy is
            // created.
            log("nextSegment", "call ignored by segment type:" + segmentType);
            return null;
        }

        if (strategy == null) {
            // A task that was not restored gets the factory's default strategy on first use.
            strategy = SdkInitializer.instance.getSharedStrategyFactory().createDefaultStrategy();
            log("nextSegment", "use default strategy: " + strategy.getType());
        }
        log("nextSegment", "strategy:" + strategy);

        // Restored ranges take priority, so known unfinished ranges are handed out before the
        // strategy makes new ones.
        Segment segment = nextRestoredSegment();
        if (segment != null) {
            return segment;
        }

        log("nextSegment", "currentSegmentCount:" + currentSegmentCount
                + " max:" + maxSegmentCount
                + " contentLength:" + contentLength
                + " speed:" + speed);
        // The strategy sees both persistent and transient segments when choosing a range; a
        // returned segment stays transient until adjustRecvSegment accepts it or
        // handleFailedSegment drops it.
        segment = strategy.nextSegment(segments, transientSegments,
                currentSegmentCount, maxSegmentCount,
                contentLength, speed);
        if (segment == null) {
            Logger2.logDebugText("nextSegment null");
        } else {
            Logger2.logDebugText("nextSegment added to transient: " + segment);
            transientSegments.add(segment);
        }
        return segment;
    }

    /**
     * 返回第一个已恢复的Segment，并将其标记为等待状态。
     */
    public final Segment nextRestoredSegment() {
        if (segments.size() == 0) {
            return null;
        }
        // The first RESTORED segment in list order is switched to PENDING, so each restored
        // segment is handed out once per restore.
        for (Segment segment : segments) {
            if (segment.state == Segment.SegmentState.RESTORED) {
                log("nextRestoredSegment", String.valueOf(segment));
                segment.state = Segment.SegmentState.PENDING;
                return segment;
            }
        }
        return null;
    }

    /**
     * 分段收到首批数据时调用：由{@link #strategy}对照全部分段（含尚未接收的）确认分段可用，并将被调整范围的分段放入adjustedSegments。
     * 可用的分段从{@link #transientSegments}移入{@link #segments}；不可用的分段被丢弃，返回{@code false}。
     */
    public final boolean adjustRecvSegment(final Segment segment, final List<Segment> adjustedSegments) {
        // A merged copy lets the strategy check overlaps against segments that have not received
        // data yet.
        final List<Segment> allSegments = new ArrayList<>(segments);
        allSegments.addAll(transientSegments);
        final boolean canUse = strategy.handleSegmentStart(segment, allSegments, adjustedSegments);
        // The segment leaves transientSegments whatever the outcome; the contains check keeps a
        // restored segment, already in segments, from being added twice.
        transientSegments.remove(segment);
        if (canUse && !segments.contains(segment)) {
            segments.add(segment);
        }
        log("adjustRecvSegment", segment + " canUse:" + canUse);
        return canUse;
    }

    /**
     * 分段下载失败时调用。父分段仍覆盖其范围时丢弃该分段并返回{@code false}；否则失败成立，返回{@code true}。
     */
    public final boolean handleFailedSegment(final Segment segment) {
        // strategy must already be set, by loadSegments or nextSegment, before this method or
        // adjustRecvSegment runs.
        final boolean failed = strategy.handleSegmentFail(segment);
        // A dropped segment leaves both lists, so later saves no longer record it.
        if (!failed) {
            transientSegments.remove(segment);
            segments.remove(segment);
        }
        log("handleFailedSegment", segment + " failed:" + failed);
        return failed;
    }

    /**
     * 所有已记录的分段都下载成功时返回{@code true}；没有分段时返回{@code false}。
     */
    public final boolean isAllSegmentSuccess() {
        // An empty list means nothing is recorded yet, which does not count as finished.
        if (segments.isEmpty()) {
            return false;
        }
        for (final Segment segment : segments) {
            if (segment.state != Segment.SegmentState.SUCCESS) {
                return false;
            }
        }
        return true;
    }

    /**
     * 输出带有标签和任务名称的日志。
     */
    public final void log(final String tag, final String message) {
        final StringBuilder builder = new StringBuilder();
        builder.append("[Segmentation][").append(tag).append("][").append(name).append("]");
        // An empty message leaves only the prefix, such as "[Segmentation][init][name]".
        if (!TextUtils.isEmpty(message)) {
            builder.append(message);
        }
        Logger2.logDebugText(builder.toString());
    }

    // *********** utils **************************
    /**
     * 返回是否可以从磁盘加载分段数据；
     * <ul>
     *     <li>分段记录文件存在，是文件，长度 > 0</li>
     *     <li>对应的数据文件存在，是文件</li>
     * </ul>
     */
    public static boolean canLoadRecords(final File recordFile, final File rangeFile) {
        // The record must be a non-empty regular file, while the data file only has to exist as a
        // regular file and may be empty.
        return recordFile.exists() && recordFile.isFile() && recordFile.length() > 0
                && rangeFile.exists() && rangeFile.isFile();
    }

    /**
     * Return the name of the record file for the data file.
     */
    public static String configFileName(final String dataFileName) {
        // For example, "movie.mp4" gives "movie.mp4.cfg".
        return dataFileName + ".cfg";
    }

    /**
     * Return the path of {@link SegmentRecordFile}.
     */
    public static String configPath(final String dataFileDir, final String dataFileName) {
        // The record file therefore sits in the same directory as its data file.
        return new File(dataFileDir, configFileName(dataFileName)).getPath();
    }
}
