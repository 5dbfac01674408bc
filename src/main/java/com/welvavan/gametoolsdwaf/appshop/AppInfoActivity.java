/*
 * Shows the details of one app passed in through intent extras, then keeps its download controls
 * in step with DownloadManager. onCreate reads the extras, shows the loading view and starts an
 * AppInfoLoader thread. The loader posts its result to AppInfoHandler, which calls bindAppInfo
 * and, if that succeeds, starts a one-second tick. Each tick calls syncDownloadState and then
 * updateButtons. downloadState is shared by this class, the handler and DeleteConfirmListener; 0
 * means no download yet, and any value not matched in updateButtons shows the download button.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.NetImageLoad.NetImageView;
import com.welvavan.gametoolsdwaf.MyView.ProgressBarRect;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Cleared in onDestroy; the handler checks it before it starts or reschedules the tick, so the
     * tick stops once the page is gone.
     */
    boolean running = true;
    /**
     * Created during construction of the activity, so it runs on that thread's looper; the loader
     * thread posts to it, and its code can then touch views.
     */
    Handler handler = new AppInfoHandler(this);
    /**
     * The same Runnable is reused for every load, and each load runs on a new Thread.
     */
    private Runnable loadTask = new AppInfoLoader(this);

    private int appSize = 0;
    // 4100: downloaded, ready to install; 4103: installed
    int downloadState = 0;
    private String appName = null;
    private String packageName = null;
    private String iconUrl = null;
    /**
     * Key for this app's task in DownloadManager, used with getFinished, getUnfinished, addTask
     * and removeTask.
     */
    String downloadKey = null;
    String infoUrl = null;

    /**
     * Set only by syncDownloadState from a finished task, then passed to installApk when the state
     * is 4100.
     */
    private String downloadPath = null;

    private ImageView pauseButton = null;
    private ImageView deleteButton = null;
    private TextView downloadButton = null;
    private ProgressBarRect progressBar = null;

    /**
     * Always hides the content and shows the loading area. true shows the spinner; false shows the
     * refresh button so the user can retry.
     */
    void showLoading(boolean isLoading) {
        findViewById(R.id.AppInfoScrollView).setVisibility(View.GONE);
        findViewById(R.id.AppInfoLoadingLayout).setVisibility(View.VISIBLE);

        findViewById(R.id.AppInfoLoadingProgress).setVisibility((isLoading) ? View.VISIBLE : View.GONE);
        findViewById(R.id.AppInfoRefreshButton).setVisibility((isLoading) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false for a null bundle, empty text or a JSON error, and the handler then shows the
     * refresh button; on true the content view replaces the loading view.
     */
    boolean bindAppInfo(Bundle data) {

        if (data == null) {
            return false;
        }

        String json = data.getString("text");
        // The loader turns a failed fetch into an empty string, so empty means there is nothing to
        // show.
        if (json.length() == 0) {
            return false;
        }

        json = FormatUtils.unpack(json);

        String desc = "";
        String company = "";
        String image1 = "";
        String image2 = "";
        String image3 = "";
        String image4 = "";

        try {
            JSONObject object = new JSONObject(json);

            // getString throws JSONException when a key is missing, so all six keys must be
            // present or the bind fails.
            desc = object.getString("desc");
            company = object.getString("company");

            image1 = object.getString("image1");
            image2 = object.getString("image2");
            image3 = object.getString("image3");
            image4 = object.getString("image4");

        } catch (JSONException e) {
            return false;
        }

        ((TextView) findViewById(R.id.AppInfoCompany)).setText("作者：" + company);
        ((TextView) findViewById(R.id.AppInfoGameDesc)).setText(desc);
        ((NetImageView) findViewById(R.id.AppInfoPhoto1)).loadImage(image1);
        ((NetImageView) findViewById(R.id.AppInfoPhoto2)).loadImage(image2);
        ((NetImageView) findViewById(R.id.AppInfoPhoto3)).loadImage(image3);
        ((NetImageView) findViewById(R.id.AppInfoPhoto4)).loadImage(image4);

        findViewById(R.id.AppInfoScrollView).setVisibility(View.VISIBLE);
        findViewById(R.id.AppInfoLoadingLayout).setVisibility(View.GONE);

        return true;
    }

    /**
     * The positive button runs DeleteConfirmListener; the negative button has no listener and only
     * closes the dialog.
     */
    private void confirmDelete() {
        DeleteConfirmListener listener = new DeleteConfirmListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下载的文件将被删除");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("是否确认继续操作？");
        builder.setPositiveButton("是", listener);
        builder.setNegativeButton("否", null);
        builder.show();
    }

    /**
     * Checks install first, so an app installed since the last tick is opened rather than fetched
     * again. Then 4103 launches it, 4100 installs the file at downloadPath, and any other state
     * adds a task and starts it; for example, state 0 with no install leads to
     * addTask(...).start().
     */
    private void handleDownloadClick() {

        if (AppUtil.isPackageInstalled(packageName)) {
            downloadState = 4103;
        }

        if (downloadState == 4103) {
            AppUtil.launchApp(packageName);
        }
        else if (downloadState == 4100) {
            AppUtil.installApk(downloadPath);
        }
        else {
            // No redraw here; on later ticks updateButtons finds the new unfinished task and shows
            // its progress.
            DownloadManager.getInstance().addTask(downloadKey, iconUrl, appName, "android.welvavan.apppush", packageName).start();
        }
    }

    /**
     * Returns whether the tick should redraw the buttons. Example: state 4098 and a finished task
     * now exists, so the state becomes 4100, the path is stored and true is returned, and the
     * button reads install. With no finished task it returns true, so updateButtons can follow an
     * unfinished one.
     */
    final boolean syncDownloadState() {

        if (downloadState == 4103) {
            return false;
        }

        final DownloadTask finishedTask = DownloadManager.getInstance().getFinished(downloadKey);
        // Already at 4100 with a finished task, so there is nothing new to paint.
        if (finishedTask != null && downloadState == 4100) {
            return false;
        }

        if (finishedTask != null) {
            downloadState = 4100;
            downloadPath = finishedTask.getLocalPath();
        }
        return true;
    }

    /**
     * While an unfinished task exists, this redraws only when consumeNotify returns true, and it
     * takes its state from the task; otherwise it uses downloadState as it is. States 4100, 4103
     * and any unlisted state show the text button; 4097–4099, 4101 and 4102 show pause, delete and
     * the progress bar.
     */
    final void updateButtons() {

        DownloadTask task = DownloadManager.getInstance().getUnfinished(downloadKey);

        if (task != null) {
            // Returning here when nothing is reported keeps the one-second tick from repainting an
            // unchanged task.
            if (!task.consumeNotify()) {
                return;
            }
            downloadState = task.getState();
        }

        String titleString = null;
        boolean downloading = false;

        // Only 4098 counts as downloading: it shows the pause icon and a running bar. The other
        // progress states show the start icon and a stopped bar.
        switch (downloadState) {
            case 4097:
                break;
            case 4098:
                downloading = true;
                break;
            case 4099:
                break;
            case 4100:
                titleString = "安装";
                break;
            case 4101:
                break;
            case 4102:
                break;
            case 4103:
                titleString = "打开";
                break;
            default:
                titleString = "下载";
                break;
        }

        // No label means the download is under way, so the controls show its progress taken from
        // the unfinished task found above.
        if (titleString == null) {
            downloadButton.setVisibility(View.INVISIBLE);

            pauseButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            pauseButton.setImageDrawable(getResources().getDrawable(
                    (downloading) ? (R.drawable.icon_btn_pause) : (R.drawable.icon_btn_start)));

            progressBar.setStop(! downloading);
            progressBar.setMax(task.getTotalSize());
            progressBar.setProgress(task.getDownloaded());
        }
        else {
            downloadButton.setText(titleString);
            downloadButton.setVisibility(View.VISIBLE);

            pauseButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.AppInfoClose:
                finish();
                break;

            case R.id.AppInfoRefreshButton:
                showLoading(true);
                // Retries after a failed load; the result comes back to the handler as message 2.
                new Thread(loadTask).start();
                break;

            case R.id.AppInfoDownPause:
                pauseDownload();
                break;

            case R.id.AppInfoDownDelete:
                confirmDelete();
                break;

            case R.id.AppInfoDownload:
                handleDownloadClick();
                break;
        }
    }

    /**
     * Does nothing when there is no unfinished task. Otherwise it flips the task between running
     * and paused and redraws at once instead of waiting for the tick.
     */
    private void pauseDownload(){

        DownloadTask task = DownloadManager.getInstance().getUnfinished(downloadKey);
        if (task == null) {
            return;
        }

        task.toggle();
        updateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);

        // Only close and refresh are wired here; the download controls are wired after they are
        // looked up below.
        findViewById(R.id.AppInfoClose).setOnClickListener(this);
        findViewById(R.id.AppInfoRefreshButton).setOnClickListener(this);

        // Extras expected: size, name, pack, icon, down, info and type.
        Bundle reqBundle = getIntent().getExtras();
        appSize = reqBundle.getInt("size");
        appName = reqBundle.getString("name");
        packageName = reqBundle.getString("pack");
        iconUrl = reqBundle.getString("icon");
        downloadKey = reqBundle.getString("down");
        infoUrl = reqBundle.getString("info");

        String szDisplay = FormatUtils.formatSize(appSize, false);
        ((TextView) findViewById(R.id.AppInfoGameSize)).setText("大小：" + szDisplay);
        ((TextView) findViewById(R.id.AppInfoTitleName)).setText(appName);
        ((TextView) findViewById(R.id.AppInfoGameType)).setText("类型：" + reqBundle.getString("type"));

        NetImageView netImage = ((NetImageView) findViewById(R.id.AppInfoTitleImage));
        netImage.setDefaultRes(R.drawable.img_default_apk);
        netImage.loadImage(iconUrl);

        pauseButton = (ImageView) findViewById(R.id.AppInfoDownPause);
        deleteButton = (ImageView) findViewById(R.id.AppInfoDownDelete);
        downloadButton = (TextView) findViewById(R.id.AppInfoDownload);
        progressBar = (ProgressBarRect) findViewById(R.id.AppInfoProgress);
        progressBar.setTextSize(35);

        pauseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The spinner shows until the loader's message 2 arrives.
        showLoading(true);
        new Thread(loadTask).start();
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches an install that finished while the page was in the background, and switches the
        // button to open.
        if (AppUtil.isPackageInstalled(packageName)) {
            downloadState = 4103;
            updateButtons();
        }
    }
}
