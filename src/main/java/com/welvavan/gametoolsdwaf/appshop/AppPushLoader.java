/*
 * Fetches the app list in the background and turns its JSON into AppPushItems in the host's items.
 * load sets host.loading, shows the progress state and starts the request. onResult clears the
 * flag, parses the reply and shows either the list or the refresh button, depending on whether any
 * items came out. An empty reply falls back to the cached copy of the last reply that parsed
 * fully.
 */
package com.welvavan.gametoolsdwaf.appshop;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.BackgroundTask;
import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppPushLoader extends BackgroundTask
{

    AppPushLoader(AppPushView pushView)
    {
        host = pushView;
    }

    private void parseAppList(String response)
    {
        host.items.clear();
        String cachePath = FileUtil.getPath("apppush.txt");
        // With neither a reply nor a cache file, items stays empty and onResult shows the refresh
        // button.
        if(response == null || response.length() == 0)
        {
            byte cachedBytes[] = FileUtil.readBytes(cachePath);
            if(cachedBytes != null)
                response = new String(cachedBytes);
        }
        if(response != null && response.length() != 0)
        {
            try
            {
                JSONArray appList = (new JSONObject(response)).getJSONArray("applist");
                int i = 0;
                do
                {
                    // Any missing key or non-integer size throws JSONException, which empties the
                    // whole list rather than keeping a partial one.
                    if(i >= appList.length())
                        break;
                    JSONObject appJson = (JSONObject)appList.opt(i);
                    AppPushItem item = new AppPushItem(host);
                    item.name = appJson.getString("name");
                    item.description = appJson.getString("desc");
                    item.type = appJson.getString("type");
                    item.packageName = appJson.getString("pack");
                    item.size = appJson.getInt("size");
                    item.iconUrl = appJson.getString("icon");
                    item.apkUrl = appJson.getString("apk");
                    item.info = appJson.getString("info");
                    item.installed = AppUtil.isPackageInstalled(item.packageName);
                    host.items.add(item);
                    i++;
                } while(true);
                // The cache is rewritten only after every entry parsed, so a reply that fails
                // never replaces the last good copy.
                FileUtil.writeBytes(cachePath, response.getBytes());
            }
            catch(JSONException e)
            {
                host.items.clear();
            }
        }
    }

    public void load()
    {
        // host.loading blocks a second request while one is running; onResult resets it.
        if(!host.loading)
        {
            host.loading = true;
            host.setLoadingState(false, true);
            execute("https://www.gamebox.example/appshop/apppush.txt");
        }
    }

    @Override
    protected List buildItems()
    {
        return null;
    }

    @Override
    protected void onResult(String response)
    {
        host.loading = false;
        parseAppList(response);
        if(host.items.size() == 0)
            host.setLoadingState(false, false);
        else
        {
            host.setLoadingState(true, false);
            host.adapter.notifyDataSetInvalidated();
        }
    }

    final AppPushView host;
}
