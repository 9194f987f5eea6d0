/*
 * Holds a SignUpActivity reference; onClick has an empty body, so attached views ignore clicks.
 */
package com.velrivel.android.consumer;

import android.view.View;

class SignUpActivityClickListener implements View.OnClickListener {
	final SignUpActivity activity;

	SignUpActivityClickListener(SignUpActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick (View view) {
	}
}
