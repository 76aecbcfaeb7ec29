package com.eldatro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose RadioButtons may sit in nested layouts (for example several rows of buttons).
 * RadioGroup itself only links its direct RadioButton children; here a nested button that gets
 * checked is passed to check(id), which unchecks the previous one and updates
 * getCheckedRadioButtonId(). check(id) itself already finds nested buttons by id.
 */
public class CustomRadioGroup extends RadioGroup {

	private final CompoundButton.OnCheckedChangeListener mNestedListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						check(buttonView.getId());
					}
				}
			};

	public CustomRadioGroup(Context context) {
		super(context);
	}

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewGroup) {
				linkNestedButtons((ViewGroup) child);
			}
		}
	}

	private void linkNestedButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				button.setOnCheckedChangeListener(mNestedListener);
				if (button.isChecked()) {
					check(button.getId());
				}
			} else if (child instanceof ViewGroup) {
				linkNestedButtons((ViewGroup) child);
			}
		}
	}
}
