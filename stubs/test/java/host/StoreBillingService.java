// Host stand-in for the store's billing service, which the billing library binds: billing is
// supported, owned products are those it has sold, and its purchase screen answers "cancelled"
// unless a test's own call has set the purchase to go through.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class StoreBillingService extends IInAppBillingService.Stub {

	private static final int OK = 0, USER_CANCELED = 1, UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7;
	private static final int PURCHASE_SCREEN = 1;
	private static boolean purchaseGoesThrough = false;

	private final Context context;
	private final Map<String, String> owned = new LinkedHashMap<>();
	private Intent screen;

	private StoreBillingService(Context context) {
		this.context = context;
	}

	/** Binds the store for the billing library's bind intent, as an installed store would be. */
	public static StoreBillingService install(Application application) {
		StoreBillingService store = new StoreBillingService(application);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), store);
		purchaseGoesThrough = false;
		return store;
	}

	/** For a test's own call only: the purchase screen's buyer pays. */
	public static void setPurchaseGoesThrough(boolean paid) {
		purchaseGoesThrough = paid;
	}

	/**
	 * The purchase screen that an activity started from a buy intent: it ends, and its result goes
	 * back to that activity.
	 */
	public void finishPurchaseScreen(Activity activity) throws JSONException {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent result = new Intent();
		if (!purchaseGoesThrough) {
			result.putExtra("RESPONSE_CODE", USER_CANCELED);
			shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, result);
			return;
		}
		String productId = screen.getStringExtra("productId");
		String data = new JSONObject().put("productId", productId)
				.put("developerPayload", screen.getStringExtra("developerPayload"))
				.put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
				.put("packageName", screen.getStringExtra("packageName"))
				.put("purchaseTime", System.currentTimeMillis()).toString();
		owned.put(productId, data);
		result.putExtra("RESPONSE_CODE", OK);
		result.putExtra("INAPP_PURCHASE_DATA", data);
		result.putExtra("INAPP_DATA_SIGNATURE", "");
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (owned.containsKey(sku)) {
			return response(ITEM_ALREADY_OWNED);
		}
		screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
				.putExtra("developerPayload", developerPayload).putExtra("packageName", packageName);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, PURCHASE_SCREEN, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(OK);
		List<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		if ("inapp".equals(type)) {
			for (Map.Entry<String, String> product : owned.entrySet()) {
				items.add(product.getKey());
				data.add(product.getValue());
				signatures.add("");
			}
		}
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(items));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(data));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Consuming always fails here with code 3, where the store would answer 0 and drop the
		// product from those owned.
		return UNAVAILABLE;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
			String newSku, String type, String developerPayload) {
		return response(UNAVAILABLE);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
			String developerPayload, Bundle extraParams) {
		return response(UNAVAILABLE);
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
			Bundle extraParams) {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
