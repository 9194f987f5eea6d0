/*
 * Opens a bottom sheet for one user custom attribute when its view is clicked. The activity and
 * attribute are captured at construction, and each onSingleClick passes both to
 * UserCustomAttributesBottomFragment.newInstance.
 */
package com.velrivel.android.consumer;

import android.view.View;

import com.velrivel.android.consumer.helper.SingleClickListener;
import com.velrivel.android.consumer.helper.fragments.UserCustomAttributesBottomFragment;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

class SignUpActivityCustomAttributeClickListener extends SingleClickListener  {
	final SignUpActivity activity;
	final UserCustomAttribute userCustomAttribute;

	SignUpActivityCustomAttributeClickListener(SignUpActivity activity, UserCustomAttribute userCustomAttribute) {
		this.activity = activity;
		this.userCustomAttribute = userCustomAttribute;
	}

	@Override
	public void onSingleClick (View view) {
		new UserCustomAttributesBottomFragment();
		BottomSheetDialogFragment fragment = UserCustomAttributesBottomFragment.newInstance(activity, userCustomAttribute);
		// Shown through the activity's support fragment manager, using the fragment's own tag as
		// the transaction tag.
		fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
	}
}
