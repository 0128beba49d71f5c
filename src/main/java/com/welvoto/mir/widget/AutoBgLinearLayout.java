package com.welvoto.mir.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose background shows a pressed look by itself, as AutoBgButton's does.
 */
public class AutoBgLinearLayout extends LinearLayout {

	public AutoBgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background == null ? null
				: new AutoBgButton.AutoBgDrawable(background));
	}
}
