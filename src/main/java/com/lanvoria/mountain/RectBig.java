/*
 * The same textured square as RectNormal, but with half-size 8 instead of 2.
 */
package com.lanvoria.mountain;

import android.content.Context;

public class RectBig extends RectNormal {

	public RectBig(Context context, String name) {
		super(context, name, 8.0f);
	}
}
