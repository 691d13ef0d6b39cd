// Stand-in for the ad banner's size (an ad service, not rebuilt).
package com.facebook.ads;

public class AdSize {

	public static final AdSize BANNER_320_50 = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
