/*
 * Lets the user search places by text and returns the chosen name and coordinates to the caller as
 * a result. Typed text goes to an Inputtips request, and its callback fills resultItems. Tapping a
 * result starts a one-item POI search, whose callback records the place in history and calls
 * returnResult. Up to five recent picks are kept as maps in historyItems; they are loaded in
 * onCreate and written back in onDestroy, but only when historyDirty is set. The helper listeners
 * read and write the package-private fields, so onCreate must build the lists and searchers before
 * any callback fires.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.device.NamedLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSearchActivity extends Activity {

	Context context = null;
	TextView sendButton = null;
	private EditText inputEdit = null;
	private View historyLayout = null;
	private ListView historyList = null;
	private SimpleAdapter historyAdapter = null;
	List<Map<String, Object>> historyItems = null;
	/**
	 * Counts tip-request retries after a failure. The send button resets it to zero before each
	 * new search.
	 */
	int searchRetryCount = 0;
	ListView resultList = null;
	private Inputtips tipSearch = null;
	int poiRetryCount = 0;
	/**
	 * The "title-subtitle" label of the tapped result, used both as the history name and as the
	 * returned name.
	 */
	String selectedName = null; 
	PoiSearch poiSearch = null;
	PoiSearch.Query poiQuery = null;

	private View.OnClickListener clickListener = new MapSearchClickListener(this);
	List<TipItem> resultItems = null;
	BaseAdapter resultAdapter = new SearchResultAdapter(this);
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	private Inputtips.InputtipsListener tipListener = new TipSearchCallback(this);
	private AdapterView.OnItemClickListener resultClickListener = new ResultItemClickListener(this);
	private PoiSearch.OnPoiSearchListener poiListener = new PoiSearchCallback(this);
	/**
	 * Set by any change to historyItems, so saveHistory writes only when something changed.
	 */
	private boolean historyDirty = false;

	private AdapterView.OnItemClickListener historyClickListener = new HistoryItemClickListener(this);
	
	/**
	 * Uses the same extras keys that MapViewActivity.onActivityResult reads, then ends this screen
	 * with RESULT_OK.
	 */
	final void returnResult(String name, double lat, double lon) {
		Intent result = new Intent(); 
		Bundle bundle = new Bundle(); 
		bundle.putString("name", name);
		bundle.putDouble("latitude", lat);
		bundle.putDouble("longitude", lon);
		result.putExtras(bundle); 
		setResult(RESULT_OK, result);
		finish();
	}						

	/**
	 * Marks the list dirty so the emptied list is saved; saveHistory then stores a count of zero.
	 */
	final void clearHistory()
	{
		historyDirty = true;
		historyItems.clear();
		historyAdapter.notifyDataSetChanged();
		historyLayout.setVisibility(View.GONE);
	}
	
	final void addHistory(String name, double latitude, double longitude)
	{
		historyDirty = true;
		// Removes an earlier entry with the same exact name, so a repeated place moves to the top
		// instead of appearing twice. Only the first match is removed.
		for (int i = 0; i < historyItems.size(); i++)
		{
			if (((String) historyItems.get(i).get("name")).equals(name))
			{
				historyItems.remove(i);
				break;
			}
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", name);
		item.put("img", Integer.valueOf(R.drawable.icon_search_history));
		item.put("latitude", Double.valueOf(latitude));
		item.put("longitude", Double.valueOf(longitude));
		// Adds newest first. The list can grow past five here; saveHistory keeps only the first
		// five.
		historyItems.add(0, item);
	}
	
	private void loadHistory()
	{
		// Loads at most five stored entries by index. For example, a stored count of 8 loads
		// indexes 0 to 4.
		int historyCount = AppUtil.getHistoryCount();
		if (historyCount == 0)
		{
			historyLayout.setVisibility(View.GONE);
		}
		else
		{
			if (historyCount > 5)
			{
				historyCount = 5;
			}
			for (int i = 0; i < historyCount; i++)
			{
				NamedLocation loc = AppUtil.loadLocation(i);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", loc.name);
				item.put("img", Integer.valueOf(R.drawable.icon_search_history));
				item.put("latitude", loc.latitude);
				item.put("longitude", loc.longitude);
				historyItems.add(item);
			}

			historyAdapter.notifyDataSetInvalidated();
			historyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveHistory()
	{
		if (historyDirty)
		{
			historyDirty = false;
			// Caps the save at five, like loadHistory. For example, six items store a count of 5
			// and indexes 0 to 4, dropping the oldest.
			int historyCount = historyItems.size();
			if (historyCount > 5)
			{
				historyCount = 5;
			}
			AppUtil.saveHistoryCount(historyCount);
			for (int i = 0; i < historyCount; i++)
			{
				Map<String, Object> item = historyItems.get(i);
				if (item != null)
				{
					AppUtil.saveLocation(i, (String) item.get("name"), (Double) item.get("latitude"), (Double) item.get("longitude"));
				}
			}
		}
	}
	
	void startSearch() {
		String text = ((EditText) findViewById(R.id.MapSearchInputEdit)).getText().toString();
		if (text.length() == 0) {
			return;
		}
		try {
			// The request is asynchronous. The button is disabled only after the request is
			// accepted, and the tip callback enables it again; if the call throws, the button
			// stays enabled.
			tipSearch.requestInputtips(text, null);
		} catch (AMapException e) {
			return;
		}
		sendButton.setEnabled(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapsearch);

		resultItems = new ArrayList<TipItem>();
		resultList = (ListView) findViewById(R.id.MapSearchListResult);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(resultClickListener);

		historyItems = new ArrayList<Map<String, Object>>();
		// SimpleAdapter binds each map's "img" and "name" values to the row image and text, so
		// history maps must keep both keys.
		historyAdapter = new SimpleAdapter(this, historyItems,
				R.layout.item_listview_imgtext, new String[] { "img", "name" },
				new int[] { R.id.ListViewItemImageView, R.id.ListViewItemImageName });
		historyList = (ListView) findViewById(R.id.MapSearchListHistory);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(historyClickListener);

		historyLayout = findViewById(R.id.MapSearchHistoryLayout);
		inputEdit = (EditText) findViewById(R.id.MapSearchInputEdit);
		inputEdit.addTextChangedListener(textWatcher);

		sendButton = (TextView) findViewById(R.id.MapSearchInputSendBtn);
		sendButton.setVisibility(View.GONE);

		findViewById(R.id.MapSearchButtonClose).setOnClickListener(
				clickListener);
		findViewById(R.id.MapSearchInputSendBtn).setOnClickListener(
				clickListener);
		findViewById(R.id.MapSearchClearHistory).setOnClickListener(
				clickListener);

		tipSearch = new Inputtips(this, tipListener);
		poiSearch = new PoiSearch(context, null);
		poiSearch.setOnPoiSearchListener(poiListener);
		
		// Must run after historyLayout and historyAdapter are set, since loadHistory uses both.
		loadHistory();
	}		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs after returnResult finishes the activity, so a place picked through the POI
		// search is saved.
		saveHistory();
	}
}
