/*
 * Runnable that calls collect, upload and flush on a shared AppPushStats in that order; an
 * InterruptedException from any step ends the run quietly and skips the steps after it.
 */
package com.welvavan.gametoolsdwaf.daemon;

class TaskRunner implements Runnable {
    final AppPushStats stats;

    TaskRunner(AppPushStats stats) {
        this.stats = stats;
    }

    @Override
    public void run() {
        try {
            this.stats.collect();
            this.stats.upload();
            this.stats.flush();
        } catch (InterruptedException e) {
        }
    }
}
