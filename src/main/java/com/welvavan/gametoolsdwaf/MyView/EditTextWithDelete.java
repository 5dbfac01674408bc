package com.welvavan.gametoolsdwaf.MyView;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welvavan.gametoolsdwaf.R;

/**
 * EditText that shows a clear icon at the right end while it holds text; tapping near that edge
 * empties it.
 */
public class EditTextWithDelete extends EditText {
	private TextWatcher textWatcher  = new ClearTextWatcher(this);
    /**
     * Puts the clear icon in the right compound-drawable slot only when there is text; the other
     * three slots are always cleared.
     */
    final void updateClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                length() > 0? getResources().getDrawable(R.drawable.btn_icon_clear): null,
                null);
    }
    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(textWatcher);
    }
	
	public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    public EditTextWithDelete(Context context) {
        super(context);
        addTextChangedListener(textWatcher);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing is only checked when there is text to clear and the field is enabled.
        if (length()!=0)
            if (super.isEnabled()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //判断你点击的x坐标大于控件宽度减去距离右边的宽度
                    int x = (int) event.getRawX();
                    Rect rect = new Rect();
                    //获取相对于绝对屏幕位置的对象在可见部分矩形,矩形位置的坐标
                    getGlobalVisibleRect(rect);
                    //点击位置距离右侧边框120px以内时清空文本
                    if (rect.right - x <= 120) {
                        setText("");
                    }
                }
            }
        // Always passed on, so focus and cursor handling still run after a clear.
        return super.onTouchEvent(event);
    }
}
