/*
 * Builds a toast from a custom layout with a message, an optional icon and a placement, and keeps
 * only one such toast on screen at a time. Each Builder owns a new Toast. show passes it to a
 * CustomToast, which cancels the toast held in the shared static field, then shows and stores the
 * new one.
 */
package com.welrovan.smart.android.beta.wizard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.beta.widget.R;

public class CustomToast {
	/**
	 * Last shown toast, shared by every builder so the next show can cancel it.
	 */
	private static Toast _toast;
	
	private CustomToast() {}
	
	private void show(Builder builder) {
		if(_toast != null)
			_toast.cancel();
		_toast = builder.toast;
		_toast.show();
	}
	
	@SuppressWarnings("deprecation")
	public static class Builder {
		private final CustomToast custom;
		private final Toast toast;
		private final TextView msg;
		private final View divider;
		private final ImageView icon;
		
		public Builder(Context context) {
			custom = new CustomToast();
			
			toast = new Toast(context);
		    View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
		    toast.setView(layout);
		    toast.setDuration(Toast.LENGTH_SHORT);
		    
		    divider = layout.findViewById(R.id.devider_toast);
		    msg = layout.findViewById(R.id.message_toast);
		    // setIcon makes both the icon and the divider visible.
		    icon = layout.findViewById(R.id.icon_toast);
		}
		
		/**
		 * ORs FILL_HORIZONTAL into the current gravity and keeps the y offset, but resets x to 0.
		 */
		public Builder setFullWidth() {
			int gravity = toast.getGravity();
			int y = toast.getYOffset();
			toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, y);
			return this;
		}
		
		public Builder setDuration(int duration) {
			toast.setDuration(duration);
			return this;
		}
		
		public Builder setMessage(int message) {
			msg.setText(message);
			return this;
		}
		
		public Builder setMessage(String message) {
			msg.setText(message);
			return this;
		}

		public Builder setIcon(int iconRes) {
			icon.setImageResource(iconRes);
			icon.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			return this;
		}
		
		public Builder setIcon(Bitmap bitmap) {
			icon.setImageBitmap(bitmap);
			icon.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			return this;
		}
		
		/**
		 * Pins the toast's top to the anchor's screen position when either coordinate is positive;
		 * a view at (0, 0) keeps the default gravity. Either way the toast is then stretched to
		 * full width, which sets x back to 0.
		 */
		public Builder setAnchor(View anchor) {
			int[] loc = new int[2];
			anchor.getLocationOnScreen(loc);
			
			if(loc[0] > 0 || loc[1] > 0) {
				toast.setGravity(Gravity.TOP, loc[0], loc[1]);
			}
			setFullWidth();
			return this;
		}
		
		public Builder center() {
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
			return this;
		}
		
		/**
		 * Works like the view anchor but takes the coordinates directly, and a positioned toast
		 * also switches to the long duration.
		 */
		public Builder setAnchor(int[] anchor) {
			if(anchor[0] > 0 || anchor[1] > 0) {
				toast.setGravity(Gravity.TOP, anchor[0], anchor[1]);
				setDuration(Toast.LENGTH_LONG);
			}
			setFullWidth();
			return this;
		}
		
		public Builder setTop() {
			// Full width, 100 px below the top edge, shown for the long duration; setBottom
			// mirrors this at the bottom.
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 100);
			setDuration(Toast.LENGTH_LONG);
			return this;
		}
		
		public Builder setBottom() {
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 100);
			setDuration(Toast.LENGTH_LONG);
			return this;
		}
		
		public void show() {
			custom.show(this);
		}
	}
}
