// Host stand-in for Android's Filter: Robolectric's own shadow filters synchronously on the calling
// thread; this empty shadow, registered in robolectric.properties, leaves Android's filter as it is,
// filtering on its worker thread and publishing the results on the main thread.
package host;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

@Implements(Filter.class)
public class ShadowAsyncFilter {
}
