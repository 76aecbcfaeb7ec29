/*
 * Hosts three tabs (messages, mail list and found) that share one fragment container. initView
 * builds one instance of each fragment, shows the first, and wires the three image buttons to
 * onClick. onClick swaps the button icons and replaces the container content with the matching
 * fragment. The same fragment instances are reused on every switch, so they keep their fields
 * across tab changes.
 */
package com.eldatro.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.eldatro.app.R;
import com.eldatro.app.fragment.FoundFragment;
import com.eldatro.app.fragment.MailListFragment;
import com.eldatro.app.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 车友消息
 * @ClassName: FriendsCircleActivity 
 */
public class FriendsCircleActivity extends FragmentActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.img_message)
	private ImageButton btnMessage;

	@ViewInject(id = R.id.img_mail_list)
	private ImageButton btnMailList;

	@ViewInject(id = R.id.img_found)
	private ImageButton btnFound;

	private List<Fragment> fragments;

	private FragmentManager fragmentManager;

	private Fragment newFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_circle);
		// 注入view
		FinalActivity.initInjectedView(this);

		initView();
	}

	private void initView() {
		
		// List order fixes the tab mapping: index 0 is messages, 1 is the mail list and 2 is
		// found; onClick depends on these indexes.
		fragments = new ArrayList<Fragment>();
		fragments.add(new MessageFragment());
		fragments.add(new MailListFragment());
		fragments.add(new FoundFragment());
		fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		newFragment = fragments.get(0);
		transaction.replace(R.id.fragment_container, newFragment);
		transaction.commit();

		btnMessage.setOnClickListener(this);
		btnMailList.setOnClickListener(this);
		btnFound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// A new transaction is begun on each click because a committed transaction cannot be
		// committed again.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.img_message:
			// Each case sets the tapped button to its pressed icon and the other two to normal, so
			// exactly one tab looks selected.
			btnMessage.setImageResource(R.drawable.ico_message_pressed);
			btnMailList.setImageResource(R.drawable.ico_mail_list);
			btnFound.setImageResource(R.drawable.ico_found);
			newFragment = fragments.get(0);
			break;
		case R.id.img_mail_list:
			btnMessage.setImageResource(R.drawable.ico_message);
			btnMailList.setImageResource(R.drawable.ico_mail_list_pressed);
			btnFound.setImageResource(R.drawable.ico_found);
			newFragment = fragments.get(1);
			break;
		case R.id.img_found:
			btnMessage.setImageResource(R.drawable.ico_message);
			btnMailList.setImageResource(R.drawable.ico_mail_list);
			btnFound.setImageResource(R.drawable.ico_found_pressed);
			newFragment = fragments.get(2);
			break;
		}
		
		// An id outside the three cases leaves newFragment at the last chosen tab, which is then
		// put into the container again.
		if (newFragment != null) {
			transaction.replace(R.id.fragment_container, newFragment);
			transaction.commit();
		}
	}
}
