/*
 * Immutable progress snapshot holding a percent and the processed and total amounts.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_progress {

    private float percent;
    private long progress;
    private long total;

    /**
     * Percent is taken as given rather than computed from progress/total, so the caller must keep
     * all three consistent.
     */
    public str_progress(float percent, long progress, long total) {
        this.percent = percent;
        this.total = total;
        this.progress = progress;
    }

    public float getPercent() {
        return percent;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
