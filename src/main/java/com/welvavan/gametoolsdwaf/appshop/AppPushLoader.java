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

    private void parseAppList(String s)
    {
        host.items.clear();
        String s1 = FileUtil.getPath("apppush.txt");
        if(s == null || s.length() == 0)
        {
            byte abyte0[] = FileUtil.readBytes(s1);
            if(abyte0 != null)
                s = new String(abyte0);
        }
        if(s != null && s.length() != 0)
        {
            try
            {
                JSONArray jsonarray = (new JSONObject(s)).getJSONArray("applist");
                int i = 0;
                do
                {
                    if(i >= jsonarray.length())
                        break;
                    JSONObject jsonobject2 = (JSONObject)jsonarray.opt(i);
                    AppPushItem apppushitem = new AppPushItem(host);
                    apppushitem.name = jsonobject2.getString("name");
                    apppushitem.description = jsonobject2.getString("desc");
                    apppushitem.type = jsonobject2.getString("type");
                    apppushitem.packageName = jsonobject2.getString("pack");
                    apppushitem.size = jsonobject2.getInt("size");
                    apppushitem.iconUrl = jsonobject2.getString("icon");
                    apppushitem.apkUrl = jsonobject2.getString("apk");
                    apppushitem.info = jsonobject2.getString("info");
                    apppushitem.installed = AppUtil.isPackageInstalled(apppushitem.packageName);
                    host.items.add(apppushitem);
                    i++;
                } while(true);
                FileUtil.writeBytes(s1, s.getBytes());
            }
            catch(JSONException jsonexception)
            {
                host.items.clear();
            }
        }
    }

    public void load()
    {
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
    protected void onResult(String s)
    {
        host.loading = false;
        parseAppList(s);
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
