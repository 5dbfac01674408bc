/*
 * Pager page that lists unfinished downloads and download history in two expandable lists, each
 * under a count header. A note is shown when both lists are empty. Its adapters, click listeners
 * and clear-all dialog handler are separate classes that reach back into this page's fields.
 * refresh, called on each tick, recounts on the first call and after that only when
 * DownloadManager reports a change, while selecting the page recounts at once.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;

public class DownloadTab extends LinearLayout implements TabPage {

    private View downloadLayout = null;
    private TextView downloadCountText = null;
    /**
     * Package-visible so ItemClickListener can reset its tag and collapse a row.
     */
    ExpandableListView downloadList = null;

    private View finishLayout = null;
    private TextView finishCountText = null;
    ExpandableListView finishList = null;

    private TextView emptyText = null;

    private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);
    /**
     * False until the first updateCounts, so the first refresh always paints.
     */
    private boolean loaded = false;

    /**
     * Reads the row index from the clicked view's tag to find the task.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    BaseExpandableListAdapter downloadAdapter = new DownloadListAdapter(this);
    View.OnClickListener clearListener = new DownloadListClickListener(this);
    BaseExpandableListAdapter finishAdapter = new InstalledListAdapter(this);

    public DownloadTab(Context context) {
        super(context);

        final View layout = LayoutInflater.from(context).inflate(R.layout.viewpage_appdown, this);

        downloadLayout = layout.findViewById(R.id.AppDownloadLayout);
        downloadCountText = (TextView) layout.findViewById(R.id.AppDownloadCount);
        downloadList = (ExpandableListView) layout.findViewById(R.id.AppDownloadListView);
        // The tag holds the index of the open group, with -1 meaning none; GroupClickListener
        // reads and updates it.
        downloadList.setTag(-1);
        downloadList.setAdapter(downloadAdapter);
        downloadList.setOnGroupClickListener(groupClickListener);

        finishLayout = layout.findViewById(R.id.AppDownFinishLayout);
        finishCountText = (TextView) layout.findViewById(R.id.AppDownFinishCount);
        finishList = (ExpandableListView) layout.findViewById(R.id.AppDownFinishListView);
        finishList.setTag(-1);
        finishList.setAdapter(finishAdapter);
        finishList.setOnGroupClickListener(groupClickListener);
        // The clear button goes to DownloadListClickListener.
        layout.findViewById(R.id.AppDownFinishClear).setOnClickListener(clearListener);

        emptyText = (TextView) layout.findViewById(R.id.AppDownNothingText);
    }

    /**
     * Reuses the given view when there is one. It hides the left button and sets the right button
     * up as delete, tagged with the row index so the listener can find the group; for example,
     * index 2 gives tag 2, then getGroup(2).
     */
    final View createItemView(View view, int index, OnClickListener clk) {
        if (view == null) {
            view = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_expant, null);
        }

        final View leftButton = view.findViewById(R.id.ListItemExpantLeft);
        leftButton.setVisibility(View.GONE);

        final Button rightButton = (Button) view.findViewById(R.id.ListItemExpantRight);
        rightButton.setTag(index);
        rightButton.setOnClickListener(clk);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.image_down_delete), null, null);
        rightButton.setText("删除");
        return view;
    }

    /**
     * Hides each section whose adapter has no groups; otherwise it shows the section with its
     * count and notifies the adapter. Example: 3 downloads and 0 finished shows "下载任务(3)", hides
     * the history and hides the empty note.
     */
    final void updateCounts() {
        loaded = true;

        final int downCount = downloadAdapter.getGroupCount();
        if (downCount <= 0) {
            downloadLayout.setVisibility(GONE);
        }
        else {
            downloadLayout.setVisibility(VISIBLE);
            downloadCountText.setText("下载任务(" + downCount + ")");
            downloadAdapter.notifyDataSetChanged();
        }

        final int finishCount = finishAdapter.getGroupCount();
        if (finishCount <= 0) {
            finishLayout.setVisibility(GONE);
        }
        else {
            finishLayout.setVisibility(VISIBLE);
            finishCountText.setText("下载历史(" + finishCount + ")");
            finishAdapter.notifyDataSetChanged();
        }

        // The empty note shows only when both counts are zero.
        final int nothingVis = ((downCount + finishCount) == 0) ? VISIBLE : GONE;
        emptyText.setVisibility(nothingVis);
    }

    /**
     * The yes button goes to ClearDialogClickListener; the no button only closes the dialog.
     */
    final void confirmClearAll() {
        ClearDialogClickListener listener = new ClearDialogClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("所有下载的文件将被删除");
        builder.setMessage("是否确认继续操作?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("是", listener);
        builder.setNegativeButton("否", null);
        builder.show();
    }

    @Override
    public void refresh() {
        if (! loaded) {
            updateCounts();
        }
        else if (DownloadManager.getInstance().consumeChanged()) {
            updateCounts();
        }
    }

    @Override
    public void onSelected() {
        updateCounts();
    }

    @Override
    public String getTitle() {
        return "下载列表";
    }

    @Override
    public View getView() {
        return this;
    }
}
