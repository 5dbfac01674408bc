/*
 * Opens one group at a time in a list, collapsing the group opened before it; the open group's
 * index is kept in the list's tag, with -1 for none.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final DownloadTab owner;
    GroupClickListener(DownloadTab owner) {
        this.owner = owner;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // The tag is an Integer set by DownloadTab or by this listener, and it unboxes to the
        // index.
        int groupid = (int) parent.getTag();
        boolean bOpened = false;

        if (!parent.isGroupExpanded(groupPosition)) {
            if (groupid >= 0) {
                parent.collapseGroup(groupid); // 关闭之前展开的
            }
            parent.setTag(groupPosition);
            parent.expandGroup(groupPosition); // 展开制定的group
            bOpened = true;
        }
        else {
            parent.setTag(-1);
        }

        // Returning true after expanding marks the click as handled; returning false for an open
        // group lets the list collapse it the usual way.
        return bOpened;
    }
}
