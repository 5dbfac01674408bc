/*
 * Checks a fixed update file and updates the popup with the outcome. checkForUpdate starts at most
 * one request at a time. onResult runs on the handler's thread, parses the response into version
 * fields, then shows the tips or a status. currentVersion must be set before checking, because the
 * parse compares the file's version code against it.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.BackgroundTask;

class UpdateChecker extends BackgroundTask {
	final UpdateTipsPopup owner;
	public int currentVersion = 0;
	public String currentVersionName = null;
	public String latestVersion = null;
	public String updateInfo = null;
	public String apkPath = null;
	private boolean checking = false;
	private boolean requested = false;

	UpdateChecker(UpdateTipsPopup owner) {
		this.owner = owner;
	}

	@Override
	protected List buildItems() {
		// Returning null makes the request carry only the url.
		return null;
	}

	@Override
	protected void onResult(String content) {
		int state = parseResponse(content);
		// State 4 means a newer version was found: the status is hidden, the tips are shown and
		// the app is notified.
		if (state == 4) {
			this.owner.setStatusShown(false);
			this.owner.setTipsShown(true);
			AppUtil.sendMessageWithArgs(513, 0, 0);
		} else {
			this.owner.showStatus(state);
		}
		// Clearing requested lets the next checkForUpdate call start a new request.
		requested = false;
	}

	// Returns 2 when no usable update info, 3 when up to date, 4 when a newer version exists.
	private int parseResponse(String content) {
		int state = 2;
		if ((content == null) || (content.length() == 0)) {
			return state;
		}

		// The push flag is set from the raw text whether or not the update data parses.
		if (content.contains("apppush")) {
			AppUtil.setPushEnabled();
		}

		// JSON is parsed only when the marker text is present. Otherwise the result stays 2.
		if (content.contains("gametool update info")) {
			try {
				JSONObject root = new JSONObject(content);
				int newCode = root.getInt("vercode");
				this.apkPath = root.getString("verpath");
				if (this.apkPath.length() == 0) {
					return 2;
				}
				// For example, currentVersion 5 with vercode 5 returns 3, and vercode 6 goes on to
				// build the update text and returns 4.
				if (this.currentVersion >= newCode) {
					return 3;
				}

				this.latestVersion = root.getString("version");
				this.updateInfo = "最新版本：" + root.getString("version") + " \n";
				this.updateInfo = (this.updateInfo + "文件大小："
						+ root.getString("versize") + " \n");
				this.updateInfo = (this.updateInfo + "发布日期："
						+ root.getString("verdate") + " \n");
				this.updateInfo = (this.updateInfo + "更新内容："
						+ root.getString("verinfo") + " \n");
				state = 4;
			} catch (JSONException e) {
				return state;
			}
		}

		return state;
	}

	public boolean checkForUpdate() {
		// While checking is set, this returns true without starting a request.
		if (this.checking) {
			return true;
		}

		// A repeated call before the result arrives starts no second request and returns false.
		if (!this.requested) {
			this.requested = true;
			execute("https://cdn.toolsite.example/files/tool_update.txt");
		}

		return false;
	}
}
