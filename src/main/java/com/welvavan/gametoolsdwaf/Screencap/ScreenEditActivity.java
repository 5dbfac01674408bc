package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.AppChooserDialog;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.DownloadDatabase;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.BitmapUtil;
import com.welvavan.gametoolsdwaf.files.FileUtil;

/**
 * Shows one screenshot with the label of the app it was taken from. Flag 0 is a new capture, which
 * save copies into the screenshot folder; any other flag is a file already there.
 */
public class ScreenEditActivity extends Activity
{
	String imagePath = null;
	String label = null;
	int flag = 0;

	private View.OnClickListener clickListener = new EditBarClickListener(this);

	public static void open(String file, String label, int flag)
	{
		Context context = AppUtil.getContext();
		Intent intent = new Intent(context, ScreenEditActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("file", file);
		intent.putExtra("label", label);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenedit);
		imagePath = getIntent().getStringExtra("file");
		label = getIntent().getStringExtra("label");
		flag = getIntent().getIntExtra("flag", 0);
		((ImageView) findViewById(R.id.ScreenEditImageView)).setImageBitmap(BitmapUtil.decodeFile(imagePath));
		((TextView) findViewById(R.id.ScreenEditLabel)).setText(label);
		findViewById(R.id.ScreenEditClose).setOnClickListener(clickListener);
		findViewById(R.id.ScreenEditSaveImage).setOnClickListener(clickListener);
		findViewById(R.id.ScreenEditShareImage).setOnClickListener(clickListener);
	}

	/** Saves a new capture once, under its time, with its label; share then offers the saved file. */
	void saveImage(boolean share)
	{
		if (flag == 0)
		{
			String path = FileUtil.getScreenPath(System.currentTimeMillis() + ".png");
			FileUtil.writeBytes(path, FileUtil.readBytes(imagePath));
			DownloadDatabase.getInstance().insertScreenImage(label, path);
			imagePath = path;
			flag = 1;
		}
		if (share)
			new AppChooserDialog(this, new ScreenEditShareListener(this, this, imagePath));
	}
}
