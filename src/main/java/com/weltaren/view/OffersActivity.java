/*
 * Builds one frame container, puts the offer wall fragment in it on first creation, and toggles a
 * menu fragment over it. It starts whatever intent an offer returns, and tells the event listener
 * when the wall closes for good.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;

/**
 * Hosts the offer wall; its intent carries the extras OffersFragmentRecyclerView reads.
 */
public class OffersActivity extends FragmentActivity implements MenuFragment.MenuListener {

	static final int OPEN_OFFER_REQUEST_CODE = 20;
	private static final int CONTAINER_ID = 48529;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeltarenUtils setup runs on every creation, recreation included, before any view or
		// fragment is built.
		WeltarenUtils.initScaleFactor(this);
		WeltarenUtils.initActionBarHeight(this);
		WeltarenUtils.initMaxScreenPixelsForText(this);
		FrameLayout root = new FrameLayout(this);
		// A fixed container id lets the fragment manager put restored fragments back into the new
		// root after recreation.
		root.setId(CONTAINER_ID);
		setContentView(root);
		// After recreation the fragment manager has already restored the wall, so adding it only
		// on first creation avoids a second copy. The intent must carry extras here, since a null
		// Bundle would fail on the first read.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			OffersFragmentRecyclerView wall = OffersFragmentRecyclerView.newInstance(b.getString("APP_ID_EXTRA"),
					b.getString("CLIENT_ID_EXTRA"), b.getString("ADVERTISER_ID_EXTRA"), b.getString("CUSTOM_PARAMS_EXTRA"),
					b.getString("USR_STAT_EXTRA"), b.getString("LEVEL_EXTRA"));
			getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, wall, wall.getFragmentTag()).commit();
		}
	}

	@Override
	public void onClickedMenuIcon() {
		FragmentManager fm = getSupportFragmentManager();
		// The menu is added on the back stack, so popping removes it; this also lets Back close
		// the menu.
		if (fm.findFragmentByTag(MenuFragment.TAG) != null) {
			fm.popBackStack();
		} else {
			fm.beginTransaction().add(CONTAINER_ID, new MenuFragment(), MenuFragment.TAG).addToBackStack(null).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Checking isFinishing keeps rotations and other pauses from reporting a close.
		if (isFinishing() && Weltaren.getEventListener() != null) {
			Weltaren.getEventListener().onCloseOffers();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As in the popups: the followed offer's destination is opened.
		if (requestCode == OPEN_OFFER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			startActivity(data);
		}
	}
}
