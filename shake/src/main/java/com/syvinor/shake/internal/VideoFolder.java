/*
 * Wraps a folder of recordings: builds new time-stamped .mp4 paths inside it, deletes its contents
 * and lists its files in a chosen order.
 */
package com.syvinor.shake.internal;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class VideoFolder implements Serializable {

    private final File folder;

    public VideoFolder(File folder) {
        this.folder = folder;
    }

    public String getVideoPath() {
        return folder.getAbsolutePath() + "/video" + FileUtils.getCurrentTimeMillis() + ".mp4";
    }

    public void deleteContents() {
        FileUtils.deleteRecursively(folder, true);
    }

    /**
     * Returns null when the folder cannot be listed; with a null comparator the order is whatever
     * File.listFiles returns.
     */
    public File[] listSortedFiles(Comparator comparator) {
        final File[] files = folder.listFiles();
        if (comparator != null && files != null && files.length > 0) {
            Arrays.sort(files, comparator);
        }
        return files;
    }
}
