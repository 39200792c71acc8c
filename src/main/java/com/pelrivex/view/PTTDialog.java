/*
 * Builds a dialog from the ptt_dialog layout using the recorder dialog theme, with the builder's
 * title as its only set content.
 */
package com.pelrivex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivex.R;

public class PTTDialog extends Dialog {
	public PTTDialog(Context context) {
		super(context);
	}

	public PTTDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}


		/**
		 * Each call inflates a fresh layout and returns a new dialog; the title is applied here,
		 * so setTitle calls made after create do not change an existing dialog.
		 */
		public PTTDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.ptt_dialog, null);
			PTTDialog dialog = new PTTDialog(context,R.style.Theme_RecorderDialog);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.pttTitle)).setText(title);
			
			return dialog;
		}
	}
}
