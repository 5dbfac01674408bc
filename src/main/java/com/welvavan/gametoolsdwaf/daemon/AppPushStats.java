package com.welvavan.gametoolsdwaf.daemon;

import android.text.TextUtils;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Usage stats. Events queue up and a TaskRunner thread posts them to the backend in batches; a
 * batch that fails stays queued for the next one.
 */
public class AppPushStats {

    private static AppPushStats instance = null;

    private final List<String> events = new ArrayList<String>();
    private List<String> batch = new ArrayList<String>();
    private boolean uploaded = false;
    private boolean running = false;

    public static synchronized AppPushStats getInstance() {
        if (instance == null) {
            instance = new AppPushStats();
        }
        return instance;
    }

    /** One event, for example record(label, "vsb"): its words are sent joined by '|'. */
    public synchronized void record(String... words) {
        events.add(TextUtils.join("|", words));
        if (!running) {
            running = true;
            new Thread(new TaskRunner(this)).start();
        }
    }

    /** Waits a moment so that events close together go in one batch, then takes them. */
    void collect() throws InterruptedException {
        Thread.sleep(1000);
        synchronized (this) {
            batch = new ArrayList<String>(events);
            events.clear();
        }
    }

    void upload() {
        List pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("gid", AppUtil.getGlobalId()));
        pairs.add(new BasicNameValuePair("ver", AppUtil.getVersionName()));
        pairs.add(new BasicNameValuePair("events", TextUtils.join("\n", batch)));
        uploaded = NetworkUtils.request("http://www.gamehub.example/stats/report", pairs) != null;
    }

    synchronized void flush() throws InterruptedException {
        if (!uploaded) {
            events.addAll(0, batch);
        }
        batch.clear();
        running = false;
    }
}
