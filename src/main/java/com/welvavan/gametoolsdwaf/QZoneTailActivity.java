package com.welvavan.gametoolsdwaf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;

/**
 * 空间尾巴: QZone shows the phone model (ro.product.model) under a post. Sets it as root, and
 * restores the model read when the screen opened.
 */
public class QZoneTailActivity extends Activity implements View.OnClickListener {

    private String oldModel = null;
    private TextView modelText = null;
    private EditText modelEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzonetail);
        modelText = (TextView) findViewById(R.id.QZoneTailModelText);
        modelEdit = (EditText) findViewById(R.id.QZoneTailModelEdit);
        findViewById(R.id.QZoneTailApplyButton).setOnClickListener(this);
        findViewById(R.id.QZoneTailRestoreButton).setOnClickListener(this);
        oldModel = AppUtil.getSystemProperty("ro.product.model");
        modelText.setText("当前机型：" + oldModel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.QZoneTailRestoreButton) {
            setModel(oldModel, false);
            return;
        }
        String model = modelEdit.getText().toString().trim();
        if (model.length() == 0) {
            AppUtil.showToast("请输入机型");
            return;
        }
        setModel(model, true);
    }

    private void setModel(String model, boolean applied) {
        new Thread(new QZoneTailTask(this, model, applied)).start();
    }

    /** The read-back tells if the model took. */
    void showModel(String model, String now, boolean applied) {
        boolean ok = model.equals(now);
        if (ok) AppConfig.qzoneTailApplied = applied;
        modelText.setText("当前机型：" + now);
        AppUtil.showToast(ok ? (applied ? "设置成功" : "已还原") : "设置失败，请确认已授予ROOT权限");
    }
}
