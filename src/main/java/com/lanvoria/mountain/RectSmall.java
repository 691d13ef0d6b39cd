/*
 * The same textured square as RectNormal, but with half-size 1 instead of 2.
 */
package com.lanvoria.mountain;

import android.content.Context;

public class RectSmall extends RectNormal {

	public RectSmall(Context context, String name) {
		super(context, name, 1.0f);
	}
}
