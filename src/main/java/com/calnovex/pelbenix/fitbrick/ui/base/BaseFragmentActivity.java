/*
 * Hosts one fragment at a time in the shared container layout and switches between fragments by
 * tag. A switch hides the shown fragment, then either shows an already added target or replaces
 * the container content with it. The fragment manager is captured in onCreate, so any switch must
 * come after that. Back presses go first to the shown fragment when it is a BaseFragment, and
 * reach the default handling only when that fragment declines.
 */
package com.calnovex.pelbenix.fitbrick.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;

public abstract class BaseFragmentActivity extends BaseDataActivity
{
	protected FragmentManager mFragmentManager;
	/**
	 * When true, each switch fades the outgoing fragment out and the incoming one in; the default
	 * false switches without animation.
	 */
	protected boolean isAnim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_container);
		mFragmentManager = getSupportFragmentManager();
	}

	public void replaceNewFragment(Fragment target, String tag) {
		newFragment(target, tag);
	}

	private void newFragment(Fragment target, String tag) {
		// 1.获取当前fragment
		Fragment current = mFragmentManager.findFragmentById(R.id.fragment_container);
		// 2.获取等換fragment
		Fragment next = mFragmentManager.findFragmentByTag(tag);

		if (current != null) {
			// 3. 如果需要添加跳转的Fragment已经被添加和现实状态, 忽略.
			if (current == next) return;
		}

		// 添加fragment
		if (next == null) next = target;

		// A fragment already registered under the tag wins over target, so passing a new instance
		// with an existing tag reuses the old fragment and drops the new one.
		switchContent(mFragmentManager, current, next, tag);
	}

	private void switchContent(FragmentManager fm, Fragment current, Fragment next, String tag) {
		FragmentTransaction transaction = fm.beginTransaction();
		if (isAnim) transaction.setCustomAnimations(
				android.R.anim.fade_in, android.R.anim.fade_out);

		if (current != null) transaction.hide(current);
		if (next.isAdded()) transaction.show(next).commit();
		else transaction.replace(R.id.fragment_container, next, tag).commit();
	}

	/**
	 * Unlike replaceNewFragment, this always puts target in the container, even when the shown
	 * fragment carries the same tag.
	 */
	void replaceFragment(Fragment target, String tag) {
		Fragment oldFrag = mFragmentManager.findFragmentById(R.id.fragment_container);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (isAnim) transaction.setCustomAnimations(
				android.R.anim.fade_in, android.R.anim.fade_out);

		if (oldFrag != null) transaction.hide(oldFrag);
		transaction.replace(R.id.fragment_container, target, tag).commit();
	}

	@Override
	public void onBackPressed() {
		// 当前fragment可先处理返回键
		Fragment fragment = mFragmentManager.findFragmentById(R.id.fragment_container);
		if (fragment instanceof BaseFragment) {
			if (((BaseFragment<?>) fragment).onBackPressed()) return;
		}
		super.onBackPressed();
	}
}
