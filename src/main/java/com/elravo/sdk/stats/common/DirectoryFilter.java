/*
 * FileFilter for File.listFiles that keeps directories and rejects plain files; the manager's
 * expiry sweeps use it to collect date folders.
 */
package com.elravo.sdk.stats.common;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    public final StatsUploadManager manager;

    public DirectoryFilter(StatsUploadManager statsUploadManager) {
        this.manager = statsUploadManager;
    }

    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
