/*
 * Holds one textured quad for fixed-function GL ES 1.x drawing. The constructor fills direct
 * buffers with four corners and their texture coordinates. loadGLTexture decodes a resource into
 * one GL texture, and draw binds it and paints the quad tinted by a colour. mTextureLoaded and
 * mLoadedResId record which resource the texture holds. As a result, loading the same resource
 * again is skipped, and draw does nothing before the first load.
 */
package com.lanvoria.mountain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square centred on the origin. RectBig and RectSmall differ from it only in size.
 */
public class RectNormal {

	/**
	 * Texture coordinates follow the vertex order. The top-left vertex gets (0,0), and GL takes
	 * the bitmap's first row as t=0, so the image's top row lands at the top of the square.
	 */
	private static final float texture[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int[] textures = new int[1];
	private boolean mTextureLoaded = false;
	private int mLoadedResId = 0;

	public RectNormal(Context context, String name) {
		this(context, name, 2.0f);
	}

	protected RectNormal(Context context, String name, float halfSize) {
		// Four corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
		// With halfSize 2 the square spans -2 to 2 on x and y, at z 0.
		float vertices[] = { -halfSize, -halfSize, 0.0f, halfSize, -halfSize, 0.0f,
				-halfSize, halfSize, 0.0f, halfSize, halfSize, 0.0f };
		vertexBuffer = toBuffer(vertices);
		textureBuffer = toBuffer(texture);
	}

	private static FloatBuffer toBuffer(float[] values) {
		// Four bytes per float. The buffer is direct and in native byte order so GL can read it in
		// place.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		// Rewinds after put. Otherwise GL would start reading at the buffer's end.
		buffer.position(0);
		return buffer;
	}

	/**
	 * Loading the resource that is already loaded is skipped unless bForce is set.
	 */
	public void loadGLTexture(GL10 gl, Context context, int resId, boolean bForce) {
		if (mTextureLoaded && mLoadedResId == resId && !bForce) {
			return;
		}
		// Frees any earlier texture first, so a reload does not leave the old one allocated in GL.
		deleteGLTexture(gl, context);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the file's pixel size instead of scaling it by screen density.
		options.inScaled = false;
		// ARGB_8888 gives four bytes per pixel, the size that GL_RGBA with GL_UNSIGNED_BYTE reads.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// For ARGB_8888 the byte count is width times height times 4; a 256 by 256 bitmap needs
		// 262,144 bytes. The copy leaves the position at the end, which is why it is rewound.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		// The pixels now live in the GL texture, so the bitmap's memory is released here.
		bitmap.recycle();

		mTextureLoaded = true;
		mLoadedResId = resId;
	}

	/**
	 * The texture is forgotten; GL is asked to delete it only when a GL is given.
	 */
	public void deleteGLTexture(GL10 gl, Context context) {
		if (mTextureLoaded && gl != null) {
			gl.glDeleteTextures(1, textures, 0);
		}
		mTextureLoaded = false;
		mLoadedResId = 0;
	}

	public void draw(GL10 gl, float r, float g, float b, float a) {
		if (!mTextureLoaded) {
			return;
		}
		// The two client arrays are enabled only for this draw and disabled afterwards, so other
		// drawing does not inherit them.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Under GL's default GL_MODULATE texture environment, this colour multiplies the texture's
		// colour and alpha.
		gl.glColor4f(r, g, b, a);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Four strip vertices make two triangles that cover the whole square.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public boolean getTextureLoaded() {
		return mTextureLoaded;
	}
}
