package com.welvavan.gametoolsdwaf.MyView;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows or hides the clear icon as the field fills or empties.
 */
class ClearTextWatcher implements TextWatcher {
	final EditTextWithDelete owner;

	ClearTextWatcher(EditTextWithDelete owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.updateClearIcon();
	}
}
