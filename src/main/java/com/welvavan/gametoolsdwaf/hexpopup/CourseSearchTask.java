/*
 * Fetches a course list from the search endpoint and fills CourseTopView.results with name/url
 * maps for its adapter. buildItems supplies the request parameters and adds the keyword only for a
 * user search. onResult re-enables the controls that CourseTopView.search disabled, parses the
 * JSON and refreshes the list. A user search is logged to AppPushStats when sent and again with
 * whether it found anything. The default list logs nothing and never shows the no-results message.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.files.BackgroundTask;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CourseSearchTask extends BackgroundTask {
	
	final CourseTopView owner;
	private String keyword = null;
	/**
	 * True for the initial list that show() loads, which is requested without a keyword.
	 */
	private boolean defaultList = false;
	
	CourseSearchTask(CourseTopView owner, String keyword, boolean defaultList) {
		this.owner = owner;
		this.keyword =keyword;
		this.defaultList = defaultList;
	}

	@Override
	protected List buildItems() {
		List items = new ArrayList();
		items.add(new BasicNameValuePair("count", "10"));
		items.add(new BasicNameValuePair("platform", "2"));
		items.add(new BasicNameValuePair("app_version", "1.6"));
		items.add(new BasicNameValuePair("cat_id", "17"));
		
		if (!defaultList) {
			items.add(new BasicNameValuePair("keyword", keyword));
			AppPushStats.getInstance().record(keyword, "csb");
		}
		
		return items;
	}

    private void parseResults(String json) {
    	// The list is cleared first, so bad JSON gives an empty list rather than stale entries. A
    	// JSONException partway through keeps the courses added before it.
    	owner.results.clear();
        try { 
            JSONObject root = new JSONObject(json);
            JSONArray courses = root.getJSONArray("datas");
            for (int i = 0; i < courses.length(); ++i) {
            	JSONObject course = (JSONObject)courses.opt(i);
            	Map map = new HashMap();
            	map.put("name", course.getString("title"));
            	map.put("url", course.getString("url"));
            	owner.results.add(map);
            }
        } catch (JSONException e) {}
    }

	@Override
	protected void onResult(String result) {
		owner.searchButton.setEnabled(true);
        owner.inputEdit.setEnabled(true);
		
		parseResults(result);
		
		if (!defaultList) {
			String resultStr = (owner.results.size() > 0 ? "csok" : "csno");
			AppPushStats.getInstance().record(keyword, resultStr);
		}
		
		owner.resultAdapter.notifyDataSetInvalidated();
		// The error text embeds the input box contents in colour through Html.fromHtml. search()
		// hid this layout before sending, so a stale message never stays over new results.
		if (owner.results.size() == 0 && !defaultList) {
			String searchStr = FormatUtils.colorText("#cc3300", owner.inputEdit.getText().toString());
			String errMsg = String.format("“%s”暂时无法找到攻略，我们会尽快收录！游戏助手精心制作了为广大粉丝准备的游戏讨论应用，很多游戏大神解答问题。欢迎使用，让您从菜鸟到专家.", searchStr);

			((TextView)owner.contentView.findViewById(R.id.TopViewSearchErrText)).setText(Html.fromHtml(errMsg));
			owner.contentView.findViewById(R.id.TopViewSearchErrLayout).setVisibility(View.VISIBLE);
		}
	}

}
