/*
 * Shows reveal_test_layout as a screen, with both BaseActivity hooks left empty, so no views are
 * bound and no data is loaded.
 */
package com.galrotix.activity.home;

import android.os.Bundle;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;

public class RevealTestActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reveal_test_layout);
	}

	@Override
	protected void initializeView() {

	}

	@Override
	protected void initializeData() {

	}
}
