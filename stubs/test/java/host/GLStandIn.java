// Host stand-in for the GPU: a GL10, GL11 and GL11Ext that hands out texture ids, keeps the colour
// at the centre of each uploaded texture, and records which textures a frame draws.
package host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GLStandIn implements InvocationHandler {

	private final GL10 gl = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);
	private final Map<Integer, Integer> textureColours = new HashMap<>();
	private final List<Integer> drawn = new ArrayList<>();
	private int nextTexture = 1;
	private int boundTexture = 0;

	public GL10 gl() {
		return gl;
	}

	/** The colour that a texture made from this drawable keeps, decoded unscaled as the app loads it. */
	public static int colour(Resources resources, int drawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, drawable, options);
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		return centre(pixels, bitmap.getWidth(), bitmap.getHeight());
	}

	/** The centre colour (RGBA bytes as an int) of tightly packed RGBA pixels. */
	private static int centre(ByteBuffer pixels, int width, int height) {
		int i = ((height / 2) * width + width / 2) * 4;
		return (pixels.get(i) & 0xff) << 24 | (pixels.get(i + 1) & 0xff) << 16
				| (pixels.get(i + 2) & 0xff) << 8 | (pixels.get(i + 3) & 0xff);
	}

	/** The centre colours of the textures drawn since the last call of newFrame. */
	public List<Integer> drawn() {
		return drawn;
	}

	public void newFrame() {
		drawn.clear();
	}

	/** How many textures GL holds now. */
	public int textures() {
		return textureColours.size();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			int[] ids = (int[]) args[1];
			for (int k = 0; k < (int) args[0]; k++) {
				ids[(int) args[2] + k] = nextTexture++;
			}
			break;
		case "glBindTexture":
			boundTexture = (int) args[1];
			break;
		case "glTexImage2D":
			ByteBuffer pixels = (ByteBuffer) ((Buffer) args[8]).duplicate().rewind();
			textureColours.put(boundTexture, centre(pixels, (int) args[3], (int) args[4]));
			break;
		case "glDeleteTextures":
			int[] deleted = (int[]) args[1];
			for (int k = 0; k < (int) args[0]; k++) {
				textureColours.remove(deleted[(int) args[2] + k]);
			}
			break;
		// Only glDrawArrays counts as drawing; glDrawElements and others draw nothing here.
		case "glDrawArrays":
			drawn.add(textureColours.get(boundTexture));
			break;
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "GLStandIn";
		default:
			break;
		}
		// Other calls do nothing; those that answer get false, 0 or null, so glGetError reports no
		// error.
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
