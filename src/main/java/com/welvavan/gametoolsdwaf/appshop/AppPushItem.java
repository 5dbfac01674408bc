/*
 * Plain holder for one app entry filled by AppPushLoader; size starts at 0 and installed at false
 * until parsing sets them.
 */
package com.welvavan.gametoolsdwaf.appshop;

class AppPushItem
{

    AppPushItem(AppPushView apppushview)
    {
        owner = apppushview;
        size = 0;
        installed = false;
    }

    String name;
    String type;
    String description;
    String iconUrl;
    String packageName;
    String apkUrl;
    String info;
    int size;
    boolean installed;
    final AppPushView owner;
}
