/*
 * A settings entry whose bound layout carries three image buttons, each opening the store page for
 * one package name from CONSTANTS. onBindView looks the buttons up in the supplied view and wires
 * their click listeners each time the row is bound. Every listener goes through launchApp, which
 * tries the market scheme first and falls back to a web store link.
 */
package com.lanvoria.mountain.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.lanvoria.mountain.R;
import com.lanvoria.mountain.setting.CONSTANTS;

public class LanvoriaAppLinkPreference extends Preference {
	
	private ImageButton mNatureButton = null;
	private ImageButton mMirrorButton = null;
	private ImageButton mBibleButton = null;
	private Context mContext;
	
	public LanvoriaAppLinkPreference(Context context) {
		super(context);
		mContext = context;
	}
	
	public LanvoriaAppLinkPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LanvoriaAppLinkPreference (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	protected void onAttachedToActivity () {
		super.onAttachedToActivity();
	}
	
	@Override
	protected void onBindView (View view) {
		super.onBindView(view);
		// The layout bound to this preference must contain all three IDs, because the lookup
		// results are used without null checks.
		mNatureButton = (ImageButton)view.findViewById(R.id.nature_app);
		mMirrorButton = (ImageButton)view.findViewById(R.id.mirror_app);
		mBibleButton = (ImageButton)view.findViewById(R.id.bible_app);
		
		mNatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchApp(CONSTANTS.NATURE_APP_URL);
			}
		});
		mMirrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchApp(CONSTANTS.MIRROR_APP_URL);
			}
		});
		mBibleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchApp(CONSTANTS.BIBLE_APP_URL);
			}
		});
	}
	
	void launchApp (String appPackage) {
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
		} catch (ActivityNotFoundException anfe) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
		}
	}
}
