package com.welvoto.mir.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose background shows a pressed look by itself: any background set on it is wrapped
 * so that it darkens while pressed and fades while disabled.
 */
public class AutoBgButton extends Button {

	public AutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background == null ? null : new AutoBgDrawable(background));
	}

	/** Holds one background and tints it from the view's state. */
	public static class AutoBgDrawable extends LayerDrawable {
		private static final ColorFilter PRESSED_FILTER = new LightingColorFilter(Color.LTGRAY, 1);
		private static final int DISABLED_ALPHA = 100;

		public AutoBgDrawable(Drawable background) {
			super(new Drawable[] { background });
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;
			for (int state : states) {
				if (state == android.R.attr.state_enabled) {
					enabled = true;
				} else if (state == android.R.attr.state_pressed) {
					pressed = true;
				}
			}
			mutate();
			setColorFilter(pressed ? PRESSED_FILTER : null);
			setAlpha(enabled ? 255 : DISABLED_ALPHA);
			invalidateSelf();
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			return true;
		}
	}
}
