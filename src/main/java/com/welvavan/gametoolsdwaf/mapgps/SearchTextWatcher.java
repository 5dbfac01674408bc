package com.welvavan.gametoolsdwaf.mapgps;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button while the input holds text, and hides it when the input is empty.
 */
class SearchTextWatcher implements TextWatcher {
	final MapSearchActivity activity;

	SearchTextWatcher(MapSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.sendButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
