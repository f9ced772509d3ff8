/*
 * Immutable snapshot of a download's progress. It holds the two display strings and, through the
 * second constructor, the total and downloaded sizes in bytes; the first constructor leaves both
 * sizes at 0.
 */
package com.DraleVik.remote.bean;

/**
 * 下载进度：总大小与已下载大小的文字，以及以字节计的两个大小。
 */
public class DownloadProgress {

    private String maxText;
    private String currentText;
    private int maxSize;
    private int progressSize;

    public DownloadProgress(String maxText, String currentText) {
        this.maxText = maxText;
        this.currentText = currentText;
    }

    public DownloadProgress(String maxText, String currentText, long maxSize, long progressSize) {
        this(maxText, currentText);
        // Each byte count is clamped before the int cast so it never wraps negative: a
        // 3,000,000,000-byte total is stored as 2,147,483,647, while smaller values pass through
        // unchanged.
        this.maxSize = (int) Math.min(maxSize, Integer.MAX_VALUE);
        this.progressSize = (int) Math.min(progressSize, Integer.MAX_VALUE);
    }

    public String getMaxText() {
        return maxText;
    }

    public String getCurrentText() {
        return currentText;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getProgressSize() {
        return progressSize;
    }
}
