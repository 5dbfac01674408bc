package com.welvavan.gametoolsdwaf.daemon;

class TaskRunner implements Runnable {
    final AppPushStats app2;

    TaskRunner(AppPushStats app2) {
        this.app2 = app2;
    }

    @Override
    public void run() {
        try {
            this.app2.collect();
            this.app2.upload();
            this.app2.flush();
        } catch (InterruptedException e) {
        }
    }
}
