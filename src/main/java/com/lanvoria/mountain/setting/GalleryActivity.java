/*
 * Shows the four backgrounds, each with a name from a string array. A tap returns RESULT_OK with
 * the tapped position and closes the list. Backing out leaves Activity's default RESULT_CANCELED
 * with no data.
 */
package com.lanvoria.mountain.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvoria.mountain.R;
import com.lanvoria.mountain.utility.CustomListAdapter;

/**
 * Lists the backgrounds in the order the renderer draws them; the chosen position comes back as
 * the extra "result".
 */
public class GalleryActivity extends Activity {

	/**
	 * The returned position indexes this array. For example, a tap on the third row returns 2,
	 * which is bg7.
	 */
	private static final int backgrounds[] = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg7,
			R.drawable.bg9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new CustomListAdapter(this, backgrounds, R.array.backgroundNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position goes back as a plain int; it is not a resource id.
				data.putExtra("result", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(list);
	}
}
