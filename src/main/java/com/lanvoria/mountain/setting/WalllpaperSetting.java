/*
 * Settings screen for a live wallpaper. It loads preferences from an XML resource and wires click
 * and change listeners that write the user's choices into static fields of WallpaperService and
 * into a private SharedPreferences file. Scene-changing choices raise a static refresh flag, which
 * isRefreshNeeded() exposes. Picker dialogs list resource arrays, and in the free version rows
 * past a limit start billing instead of applying. A search bar queries addresses through
 * SearchListAdapter with Handler-based debouncing; picking one stores its coordinates, fetches
 * weather on a worker thread and shows it in a dialog that can save the condition. onCreate must
 * run before the static save methods, because they use the preferences it opens.
 */
package com.lanvoria.mountain.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvoria.mountain.OceanApplication;
import com.lanvoria.mountain.R;
import com.lanvoria.mountain.WallpaperService;
import com.lanvoria.mountain.utility.CustomListAdapter;
import com.lanvoria.mountain.utility.PlusOnePreference;
import com.lanvoria.mountain.utility.SearchListAdapter;
import com.lanvoria.mountain.utility.Weather;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sbstrm.appirater.Appirater;

import java.io.File;

public class WalllpaperSetting extends PreferenceActivity implements CONSTANTS,
		View.OnClickListener, View.OnLongClickListener {

	public static final int AD_REQUEST_SUCCEEDED 						= 101;
	/**
	 * Handler message that ends the typing state and runs the adapter filter. Each keystroke
	 * removes the pending one and posts a new one 800 ms later, so filtering runs once typing
	 * pauses.
	 */
	public static final int MSG_END_TEXT_TYPING = 8;
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	/**
	 * Static and assigned only in onCreate. saveCurrentBG and saveCurrentWeather dereference it,
	 * so calling them before any onCreate throws NullPointerException.
	 */
	private static SharedPreferences mPref = null;
	public static final int SEARCH_MODE = 10;
	/**
	 * Passed as the spotlightX and spotlightY extras of the crop request in
	 * startSelectingApplicationForImage.
	 */
	private static float mWidthScale = 0.5f;
	private static float mHeightScale = 0.9f;
	public static String[] bgOption = null;
	public static String[] bgOptionDes = null;

	/**
	 * Set true by any choice that changes the scene. onActivityResult sets it false when a result
	 * matches neither handled case.
	 */
	private static boolean isRefreshNeeded = false;
	
	private static int themeSelected = 0;
	
	private static boolean soundEnabled = true;
	
	public static int getThemeSelected() {
		return themeSelected;
	}

	public static void setBGImageSelected(int bgSelected) {
		saveCurrentBG(bgSelected);
	}

	public static void setThemeSelected(int themeSelected) {
		// theme 8 is stored as 9
		themeSelected = (themeSelected == 8 ) ? 9 : themeSelected ;
		// Persists the mapped value under last_weather_conditon_num and sets last_updated_result,
		// both in the one commit.
		saveCurrentWeather(themeSelected);
	}
	
	/**
	 * Rows 0 to 9 are free. In the free version, row 10 and above start billing and change
	 * nothing. Example: row 7 becomes condition 8, which is stored as 9; row 12 in the free
	 * version opens billing.
	 */
	public void setWeatherConditionSelected(int position) {		
		if (!WallpaperService.isFullversionSupported && position >= 10) {
			StartBillingProcess();
		} else {
			// weather condtion start from 1
			setThemeSelected(position + 1);
			setRefreshNeeded(true);
		}
	}
	
	/**
	 * Maps a dialog row to two WallpaperService flags: row 0 selects day, row 1 selects night, and
	 * row 2 clears both. In the free version only rows 0 and 1 apply. A full-version row above 2
	 * matches no case but still raises the refresh flag.
	 */
	public void setDayNightSelected(int position) {		
		if (!WallpaperService.isFullversionSupported && position >= 2) {
			StartBillingProcess();
		} else {
		    switch(position) {
	            case 0: 
	                WallpaperService.isUserSelectNight=false;
	                WallpaperService.isUserSelectDay=true;
	                break;
	            case 1:
	                WallpaperService.isUserSelectNight=true;
	                WallpaperService.isUserSelectDay=false;
	                break;
	            case 2:
	                WallpaperService.isUserSelectNight=false;
	                WallpaperService.isUserSelectDay=false;
	                break;
		    }
			setRefreshNeeded(true);
		}
	}


	public static boolean isRefreshNeeded() {
		return isRefreshNeeded;
	}

	public static void setRefreshNeeded(boolean isRefreshNeeded) {
		WalllpaperSetting.isRefreshNeeded = isRefreshNeeded;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Asks the application whether the full version is owned. If so, it hides the purchase button
	 * and sets the static flag. This method only ever sets the flag to true.
	 */
	@Override
	protected void onResume() {
		boolean b = ((OceanApplication) getApplicationContext())
				.ismFullVersionSupported();
		if (b) {
			mFAButton.setVisibility(View.INVISIBLE);
			WallpaperService.isFullversionSupported = true;
		}
		super.onResume();
		// The plus-one preference gets its own resume call after the activity's super call.
		mPlusOnePreference.onResume();
	}

	private void StartBillingProcess() {
		((OceanApplication) getApplicationContext()).startBillingProcess();
	}

	private PreferenceScreen mPref_imageloader = null;
	private ImageView mFAButton = null;
	private PlusOnePreference mPlusOnePreference = null;
	private PreferenceScreen mWeatherpreference = null;
	private PreferenceScreen mPref_performance = null;
	private PreferenceScreen mPref_socialShare = null;
	private PreferenceScreen mPref_selectTheme = null;
	private CheckBoxPreference mPref_DoubleTabcheckBox = null;
	private CheckBoxPreference mPref_AutoWeathercheckBox = null;
    private CheckBoxPreference mPref_Refresh_checkBox = null;
    private CheckBoxPreference mPref_Sun_checkBox = null;
	
	private AlertDialog dialog;

	/**
	 * Step order matters. The window feature comes before content is set, setSearchMode needs the
	 * activity_main views, and findPreference works only after addPreferencesFromResource.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before content is added; otherwise it
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_main);
		// Lifts the thread policy so blocking work on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
				
		// Runs before the preferences are added because it only binds views from the layout just
		// set.
		setSearchMode();						
		addPreferencesFromResource(R.xml.preferences);
		mPref_imageloader = (PreferenceScreen) findPreference("pref_imageloader");
		mPref_performance = (PreferenceScreen) findPreference("performanceList");
		mFAButton = (ImageView) findViewById(R.id.fab);
		mPref_socialShare = (PreferenceScreen) findPreference("socialShare");
		mPlusOnePreference =  (PlusOnePreference) findPreference("rate");		
		mWeatherpreference = (PreferenceScreen) findPreference("weather_condition");
		// Assigning the static field here is what makes the static save methods usable.
		mPref = getSharedPreferences(PREF_KEY_NAME, Context.MODE_PRIVATE);
		// The key checkbox_enableSound is fetched as a PreferenceScreen, and a click on it opens
		// the day/night picker below.
		mPref_selectTheme = (PreferenceScreen) findPreference("checkbox_enableSound");
		mPref_DoubleTabcheckBox = (CheckBoxPreference) findPreference("checkbox_EnableDoubleTAB");
		mPref_AutoWeathercheckBox = (CheckBoxPreference) findPreference("checkbox_EnableAutoUpdate");
		
		
		// Both checkboxes take the full-version flag as it stands at creation, so they are
		// disabled in the free version.
		mPref_DoubleTabcheckBox.setEnabled(WallpaperService.isFullversionSupported);
		mPref_AutoWeathercheckBox.setEnabled(WallpaperService.isFullversionSupported);
		// The auto-update box is shown checked on every creation. The double-tap box mirrors the
		// service's current flag.
		mPref_AutoWeathercheckBox.setChecked(true);
		mPref_DoubleTabcheckBox.setChecked(WallpaperService.isEnableDoubleTab);
        mPref_Refresh_checkBox = (CheckBoxPreference) findPreference("checkbox_showrefresh_button");
        mPref_Sun_checkBox = (CheckBoxPreference) findPreference("checkbox_sun");
		
		showAds();
		
		// Builds a dialog with the header layout as title and a ListView over R.array.listentries.
		// The dialog is kept in the shared field so the row listener can dismiss it.
		mWeatherpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WalllpaperSetting.this);
				View view = getLayoutInflater().inflate(R.layout.header, null ); 
				Button txt = (Button) view.findViewById(R.id.header);
				txt.setText(R.string.pref_bg_custom);			    

				ListView list = new ListView(WalllpaperSetting.this);
				list.setDivider(new ColorDrawable(getResources().getColor(R.color.light_red)));
				list.setDividerHeight(2);
				list.setAdapter(new CustomListAdapter(WalllpaperSetting.this, null, R.array.listentries));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row index goes to setWeatherConditionSelected, which adds one before
						// storing.
						setWeatherConditionSelected(position);
						dialog.dismiss();
					}
				});

				builder.setView(list);
				builder.setCustomTitle(view);
				// Each picker overwrites the shared dialog field, and a row listener dismisses
				// whichever dialog that field holds when it fires.
				dialog = builder.create();
				dialog.show();
				return true;
			}
		});		
		
		mPref_selectTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WalllpaperSetting.this);				
				View view = getLayoutInflater().inflate(R.layout.header, null ); 
				Button txt = (Button) view.findViewById(R.id.header);
				txt.setText(R.string.select_theme);

				ListView list = new ListView(WalllpaperSetting.this);
				list.setDivider(new ColorDrawable(getResources().getColor(R.color.light_red)));
				list.setDividerHeight(2);
				list.setAdapter(new CustomListAdapter(WalllpaperSetting.this, null, R.array.dayThemevalues));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The choice is applied only while the dialog is still showing.
						if (dialog.isShowing()) {
							setDayNightSelected(position);
							dialog.dismiss();
						}
					}
				});
				builder.setView(list);
				builder.setCustomTitle(view);
				dialog = builder.create();
				dialog.show();
				return true;
			}
		});
		
		// Sends a plain-text ACTION_SEND with a subject and a store link, wrapped in a chooser so
		// the user picks the target app.
		mPref_socialShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
			   Intent sharingIntent = new Intent (Intent.ACTION_SEND);
		   	   sharingIntent.setType("text/plain");
     	   	   sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
     	   	   sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mountain live wallpaper");
     	   	   sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Best live wallpaper : " +"https://play.google.com/store/apps/details?id=com.lanvoria.mountain");
		   
		       startActivity(Intent.createChooser(sharingIntent, "Share via"));
			   return true;
			}
		});
		
		// Uses the same dialog pattern over R.array.performanceOptionvalues. A row click only
		// closes the dialog.
		mPref_performance.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WalllpaperSetting.this);				
				View view = getLayoutInflater().inflate(R.layout.header, null ); 
				Button txt = (Button) view.findViewById(R.id.header);
				txt.setText(R.string.power_management);
			   
				ListView list = new ListView(WalllpaperSetting.this);
				list.setDivider(new ColorDrawable(getResources().getColor(R.color.light_red)));
				list.setDividerHeight(2);
				list.setAdapter(new CustomListAdapter(WalllpaperSetting.this, null, R.array.performanceOptionvalues));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(dialog.isShowing()) {
							dialog.dismiss();							
						}
					}
				});		

				builder.setView(list);
				builder.setCustomTitle(view);
				dialog = builder.create();
				dialog.show();
				return true;
			}
		});						
		
		// Starts the purchase flow. onResume hides this button once the full version is owned.
		mFAButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				((OceanApplication) getApplicationContext()).startBillingProcess();
			}
		});
		
		// The main list uses the same light_red divider as the dialogs. setDividerHeight takes
		// pixels, so the line is 2 px.
		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.light_red)));
		getListView().setDividerHeight(2);
		
		// Raises the refresh flag before launching the gallery with request code 11.
		// onActivityResult then reads the chosen index from the result extra, or clears the flag
		// if nothing came back.
		mPref_imageloader
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(WalllpaperSetting.this,
								GalleryActivity.class);
						setRefreshNeeded(true);
						startActivityForResult(intent, 11);
						return true;
					}
				});

        // Returning true accepts the change, so the preference persists the new value. The
        // listener also copies it into the service's static field right away.
        mPref_Refresh_checkBox
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // A non-Boolean value leaves the service field untouched but is still
                        // accepted.
                        if (newValue instanceof Boolean) {
                            WallpaperService.isRefresh_displayed = (Boolean) newValue;
                        }
                        return true;
                    }
                });
        
        mPref_Sun_checkBox
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        if (newValue instanceof Boolean) {
                            WallpaperService.isSun_displayed = (Boolean) newValue;
                        }
                        return true;
                    }
                });

		mPref_DoubleTabcheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							WallpaperService.isEnableDoubleTab = (Boolean) newValue;
						}
						return true;
					}
				});

		// Turning auto-update on asks about GPS. Turning it off only stores the new value.
		mPref_AutoWeathercheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							Boolean b = (Boolean) newValue;
							if (b == true) {
								showGPSEnableAlertDialog();
							}							
						}
						return true;
					}
				});
	}

	 /**
	  * YES closes the dialog and opens the system location settings; NO just closes it. Neither
	  * answer changes the checkbox, whose change was already accepted.
	  */
	 private void showGPSEnableAlertDialog() {
	        new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert).setTitle("GPS")
	                .setMessage("GPS will be used to get location information. Continue?")
	                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        goToGPSSetting();                        
	                    }
	                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }).show();
	 }
	
	 /**
	  * Opens the system location source settings through the Settings action. No result is
	  * awaited.
	  */
	 private void goToGPSSetting()
     {                   
            Intent gpsOptionIntent = new Intent(
                          android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionIntent);                    
    }

	/**
	 * Stays null until showAds creates the banner. onDestroy releases it.
	 */
	private AdView adView;
	private AutoCompleteTextView searchEdit = null;
	private SearchListAdapter adapter = null;

	/**
	 * Ads are added only in the free version, one banner a screen.
	 */
	private void showAds() {
		// The null check keeps the activity to one banner however often this runs.
		if (!WallpaperService.isFullversionSupported && adView == null) {
			LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.adViewContainer);
			adView = new AdView(
					this,
					"YOUR_PLACEMENT_ID",
					AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.loadAd();		
		}
	}

	/**
	 * Request 0 comes from the image picker and request 11 from the gallery. Both count only when
	 * the result Intent has extras. Any other case, including backing out with no data, sets the
	 * flag false, even after the gallery click raised it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		if (requestCode == 0  && data != null && data.getExtras() != null){
			setRefreshNeeded(true);
		} else if (requestCode == 11 && data != null && data.getExtras() != null)
		{					
			setRefreshNeeded(true);
			// A missing result extra stores -1 as the background index.
			setBGImageSelected(data.getIntExtra("result", -1));	
			// showAds runs again after a gallery result; it adds no second banner.
			showAds();
		} else {			
			setRefreshNeeded(false);
		}		
		
	}

	/**
	 * Updates WallpaperService.mCurrent_BG in memory first, then commits current_bg and
	 * last_updated_result synchronously. An exception from the editor is swallowed, so the memory
	 * value can differ from the stored one.
	 */
	private static void saveCurrentBG(int nCurBG) {
		SharedPreferences.Editor editor = mPref.edit();
		WallpaperService.mCurrent_BG = nCurBG;
	
		try {
			editor.putInt("current_bg", nCurBG);
			editor.putBoolean("last_updated_result", true);
			editor.commit();
		} catch (Exception e) {};
	}

	/**
	 * Called by setThemeSelected after its 8-to-9 mapping and by the weather dialog without it. It
	 * writes last_updated_result as saveCurrentBG does.
	 */
	public static void saveCurrentWeather(int nCurWeather) {
		SharedPreferences.Editor editor = mPref.edit();
		
		try {
			editor.putInt("last_weather_conditon_num", nCurWeather);
			editor.putBoolean("last_updated_result", true);
			editor.commit();
		} catch (Exception e) {};
	}

	// handler message for edittext changes
	private final int TEXT_CHANGED = 9000;

	/**
	 * Releases the banner before the activity tears down.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Back presses are passed to Appirater.appLaunched in place of the default handling.
	 */
	@Override
	public void onBackPressed() {
		Appirater.appLaunched(this);
	}	

	/**
	 * Returning false leaves the long click unconsumed, so normal handling continues.
	 */
	@Override
	public boolean onLongClick(View view) {
		return false;

	}

	private LinearLayout searchIcon = null;
	private ImageView searchText_alldelete = null;
	private ImageView search_icon_hint = null;
	/**
	 * The keyboard's search key runs the same SearchAction as the search icon. Returning false
	 * lets the editor's default handling still run.
	 */
	TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(final TextView view,
				final int actionId, final KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				SearchAction();
				break;
			}

			return false;
		}
	};
	
	/**
	 * Created during construction on the main thread, so its messages run there. The adapter is
	 * given the same handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case TEXT_CHANGED:
				textChangedUpdate();
				break;
			case MSG_END_TEXT_TYPING:
				// Filtering runs only while the search bar is open and the adapter and field
				// exist.
				if (visibleSearch == View.VISIBLE && adapter != null
						&& searchEdit != null)
				{
					adapter.SetTyping(false);
					adapter.getFilter().filter(searchEdit.getText());
				}
				break;
			}
		} //end of handleMessage

		// When there is text, it shows the clear button, links focus from the field to it, hides
		// the hint icon and pads the right side so text stays clear of the button. When the text
		// is empty, it reverses all of this and returns focus to the field.
		private void textChangedUpdate() {
			if (searchEdit != null && searchLayout != null
					&& searchLayout.getVisibility() == View.VISIBLE) {
				if (searchEdit.getText().length() > 0) {
					if (searchText_alldelete != null) {
						searchText_alldelete.setFocusable(true);
						searchText_alldelete.setVisibility(View.VISIBLE);
						searchEdit.setNextFocusRightId(R.id.alldelete_txt);
						
						searchText_alldelete.setNextFocusRightId(R.id.alldelete_txt);
						searchText_alldelete.setNextFocusLeftId(R.id.searchEdit_imagelist);
						searchText_alldelete
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										searchEdit.setText("");
										// Padding is in dp scaled by density. For example, 4 dp at
										// density 2.0 is 8 px.
										searchEdit.setPadding((int) (4 * fDensity), 0, 0, 0);
										if (imm != null) {
											imm.showSoftInput(searchEdit,
													InputMethodManager.SHOW_FORCED);
										}
									}
								});
					}
					search_icon_hint.setVisibility(View.GONE);
					// The 40 dp right padding is the room for the clear button; at density 3.0
					// that is 120 px.
					searchEdit.setPadding((int) (4* fDensity), 0, (int)(40 * fDensity), 0);
				} else {
					if (searchText_alldelete != null) {
						searchText_alldelete.setVisibility(View.GONE);
						searchText_alldelete.setOnClickListener(null);
						searchText_alldelete.setFocusable(false);
						searchEdit.setNextFocusRightId(R.id.searchEdit_imagelist);
						searchEdit.requestFocus();
					}
					search_icon_hint.setVisibility(View.VISIBLE);
					searchEdit.setPadding((int) (4* fDensity), 0, 0, 0);
				}
			}
			// Runs even when the bar is hidden. It records the text that SearchAction restores
			// when the bar reopens.
			searchText = searchEdit.getText().toString();
		} //end of textChangedUpdate
	}; //end of handler

	private LinearLayout searchLayout = null;
	/**
	 * Tracks whether the search bar is open. It starts INVISIBLE, so setSearchMode hides the bar
	 * at first.
	 */
	private int visibleSearch = View.INVISIBLE;
	/**
	 * The dp-to-pixel factor from the display metrics. It is set first in setSearchMode, before
	 * any padding uses it.
	 */
	private float fDensity;

	/**
	 * Binds the search views, listeners and adapter, then restores any remembered text. imm is
	 * assigned last; the code above only registers listeners that use it later.
	 */
	private void setSearchMode() {
		fDensity = getResources().getDisplayMetrics().density;
		searchIcon = (LinearLayout) findViewById(R.id.searchIcon_imagelist);
		searchIcon.setOnClickListener(this);
		searchIcon.setOnLongClickListener(this);
		searchIcon.setFocusable(true);

		searchText_alldelete = (ImageView) findViewById(R.id.alldelete_txt);

		search_icon_hint = (ImageView) findViewById(R.id.search_icon_hint);

		searchEdit = (AutoCompleteTextView) findViewById(R.id.searchEdit_imagelist);
		searchEdit.setOnEditorActionListener(editListener);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke posts TEXT_CHANGED at once and restarts the typing timer.
				// Example: keys at 0, 300 and 500 ms yield one end-of-typing message at about 1300
				// ms.
				if (null != mHandler) {
					mHandler.sendEmptyMessage(TEXT_CHANGED);
					if (adapter != null) {
						mHandler.removeMessages(MSG_END_TEXT_TYPING);
						adapter.SetTyping(true);
						mHandler.sendEmptyMessageDelayed(MSG_END_TEXT_TYPING,
								800);
					}
				}
			}
		});

		// selection action mode without menu items
		searchEdit.setLongClickable(true);
		searchEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});

		SpannableStringBuilder ssb = new SpannableStringBuilder("       ");
		ssb.append(getResources().getString(R.string.search_hint));
		searchEdit.setHint(ssb);

		searchLayout = (LinearLayout) findViewById(R.id.searchLayout_imagelist);
		searchLayout.setVisibility(visibleSearch);

		searchBackKey = (ImageView) findViewById(R.id.searchBackKey);
		searchBackKeyLayout = (LinearLayout) findViewById(R.id.searchBackKeyLayout);
		searchBackKeyLayout.setOnClickListener(this);
		// The back area stays unclickable until SearchAction opens the bar.
		searchBackKeyLayout.setClickable(false);

		searchEdit.setPadding((int) (4 * fDensity), 0, 0, 0);

		if (visibleSearch == View.VISIBLE) {
			searchEdit.requestFocus();
			searchEdit.setFocusable(true);

			searchBackKey.setVisibility(View.VISIBLE);
			searchBackKeyLayout.setClickable(true);
			searchBackKeyLayout.setVisibility(View.VISIBLE);

		}

		// Picking a suggestion closes the bar, converts the address to coordinates, stores them
		// and fetches weather for the dialog.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// close the soft keyboard
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.INVISIBLE);
					searchEdit.setText("");
					searchBackKey.setVisibility(View.GONE);
					searchBackKeyLayout.setClickable(false);
					searchBackKeyLayout.setVisibility(View.GONE);
				}

				// The adapter returns coordinates as integer millionths of a degree. Dividing by
				// 1E6 gives degrees; for example, 37774900 becomes 37.7749.
				int nlat = adapter.GetLatitudeE6((Address) adapter
						.getItem(position));
				int nlng = adapter.GetLongitudeE6((Address) adapter
						.getItem(position));

				// A zero in either coordinate is treated as no location, and nothing is saved or
				// fetched.
				if (nlat == 0 || nlng == 0) {
					return;
				}

				SharedPreferences.Editor editor = mPref.edit();
				editor.putFloat("current_latitude", (float) (nlat / 1E6));
				editor.putFloat("current_longitude", (float) (nlng / 1E6));
				editor.commit();
				// the weather is fetched off the main thread and shown on it
				new Thread(new Runnable() {
					public void run() {
						try {
							final Weather weather = 
									WallpaperService.getWeatherText();
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										showDialog(weather);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		};
		searchEdit.setOnItemClickListener(itemClickListener);
		// The adapter gets the same handler, so its messages run on the main thread beside the
		// search messages.
		adapter = new SearchListAdapter(this);
		adapter.setHandler(mHandler);
		searchEdit.setAdapter(adapter);

		// searchText holds text recorded by textChangedUpdate. A saved cursor index is used only
		// if it lies within the text; otherwise the cursor goes to the end. Example: for Paris
		// with index 7, the cursor goes to 5.
		if (searchText != null) {
			searchEdit.setText(searchText);
			Editable e = searchEdit.getText();
			if (e.length() > 0) {
				if (searchCursorIndex > -1 && searchCursorIndex < e.length()) {
					Log.e("test", "searchCusrIndex = " + searchCursorIndex);
					Log.e("test", "e.lenth = " + e.length());
					Selection.setSelection(e, searchCursorIndex);

				} else {
					Selection.setSelection(e, e.length());
				}

			}
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}
	
	/**
	 * Fills the weather layout with city and state, coordinates, uppercased text with humidity,
	 * and temperature in °F. A null weather puts ERROR in the city field only. The button saves
	 * the condition and closes the dialog.
	 */
	private void showDialog(Weather weather) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle("Weather Condition");

		LinearLayout res = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weather, null);
		  
		if(weather !=null) {
			TextView tvCity = (TextView) res.findViewById(R.id.city_field);
			tvCity.setText(weather.city + ", " + weather.state);
			TextView tvUpdated_field = (TextView) res.findViewById(R.id.updated_field);
			tvUpdated_field.setText("lat:" + weather.lat  + " Long:" + weather.lng);
			TextView tvDetails_field = (TextView) res.findViewById(R.id.details_field);
			tvDetails_field.setText(weather.weathertext.toUpperCase() + "\n" + "Humidity: " + weather.humidity);
			TextView tvCurrent_temperature_field = (TextView) res.findViewById(R.id.current_temperature_field);
			tvCurrent_temperature_field.setText(weather.temperature+ " \u00b0F");
		} 
		else {
			TextView tvCity = (TextView) res.findViewById(R.id.city_field);
			tvCity.setText("ERROR");
		}		

		Button button = (Button) res.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (weather != null) {
			        setRefreshNeeded(true);
			        // The condition is saved directly, so the 8-to-9 mapping of setThemeSelected
			        // does not apply. A non-numeric weatherCnd makes parseInt throw
			        // NumberFormatException inside the click.
			        saveCurrentWeather(Integer.parseInt(weather.weatherCnd));
			    }
				dialog.dismiss();
			}
		});

		dialog.setContentView(res);
		dialog.show();

	}

	/**
	 * Returns a flag that starts true and is not assigned anywhere in this class.
	 */
	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Opens an image picker through ACTION_GET_CONTENT with crop extras for a 1:1 aspect and JPEG
	 * output. The output goes to a file in the external cache directory named by
	 * BACKGROUND_IMAGE_KEY. The request code 0 is what onActivityResult checks for this result.
	 */
	@SuppressLint("NewApi")
	private void startSelectingApplicationForImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("SkipDualSimSelection", true);

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("spotlightX", mWidthScale);
		intent.putExtra("spotlightY", mHeightScale);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// getExternalCacheDir returns null when shared storage is unavailable, and the path lookup
		// then throws.
		Uri croppedUri = Uri
				.fromFile(new File(getExternalCacheDir().getAbsolutePath(),
						BACKGROUND_IMAGE_KEY));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());

		startActivityForResult(intent, 0);
	}

	public void startRevMobSession() {
	}

	/**
	 * Safe to call from any thread because the toast is posted to the UI thread.
	 */
	void toastOnUiThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WalllpaperSetting.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchIcon_imagelist:
			SearchAction();
			break;
		// Closing clears the field. The TEXT_CHANGED this posts later sets searchText to empty, so
		// reopening starts blank.
		case R.id.searchBackKeyLayout: {
			if (visibleSearch == View.VISIBLE) {
				if (searchEdit != null) {
					searchEdit.setText("");
					searchEdit.setPadding((int) (4 * fDensity), 0, 0, 0);
				}
				if ((imm != null) && (searchEdit != null)) {
					imm.hideSoftInputFromWindow(
							searchEdit.getApplicationWindowToken(), 0);
				}
				visibleSearch = View.INVISIBLE;
				searchLayout.setVisibility(visibleSearch);
				searchBackKey.setVisibility(View.GONE);
				searchBackKeyLayout.setClickable(false);
				searchBackKeyLayout.setVisibility(View.GONE);
			}
		}// end of back button handle
			break;
		}
	}

	/**
	 * A value of -1 means no saved cursor, and restoring then puts the cursor at the end.
	 */
	private int searchCursorIndex = -1;
	private String searchText = null;
	private ImageView searchBackKey = null;
	private LinearLayout searchBackKeyLayout = null;
	private InputMethodManager imm = null;

	/**
	 * If the bar is open, it cancels the pending end-of-typing message and filters at once. With
	 * text present, it also hides the keyboard and shows the dropdown. If the bar is closed, it
	 * opens it and restores the remembered text.
	 */
	private void SearchAction() {
		if (null == searchEdit) {
			return;
		}

		if (searchLayout.getVisibility() == View.VISIBLE) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_END_TEXT_TYPING);
			}
			if (adapter != null) {
				adapter.SetTyping(false);
				adapter.getFilter().filter(searchEdit.getText());
			}

			if (searchEdit.getText().length() > 0) {
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				searchEdit.showDropDown();
			}
		} else {
			// open the search box and the soft keyboard
			visibleSearch = View.VISIBLE;
			searchLayout.setVisibility(visibleSearch);
			searchEdit.requestFocus();
			searchEdit.setFocusable(true);

			searchBackKey.setVisibility(View.VISIBLE);
			searchBackKeyLayout.setClickable(true);
			searchBackKeyLayout.setVisibility(View.VISIBLE);
			// SHOW_FORCED opens the keyboard even though focus was just requested programmatically
			// rather than by a tap.
			imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);

			if (searchText == null) {
				searchEdit.setText("");
			} else {
				searchEdit.setText(searchText);
				Editable e = searchEdit.getText();
				if (e.length() > 0) {
					if (searchCursorIndex > -1 && searchCursorIndex < e.length()) {
						Log.e("test", "searchCusrIndex = " + searchCursorIndex);
						Log.e("test", "e.lenth = " + e.length());
						Selection.setSelection(e, searchCursorIndex);
					} else {
						Selection.setSelection(e, e.length());
					}
				}
			}
		}
	}

}
