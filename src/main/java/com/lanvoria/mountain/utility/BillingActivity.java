package com.lanvoria.mountain.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lanvoria.mountain.OceanApplication;
import com.lanvoria.mountain.setting.CONSTANTS;

/**
 * Runs the in-app purchase of PRODUCT_ID. The billing processor reports back to this activity
 * through IBillingHandler.
 */
public class BillingActivity extends Activity implements CONSTANTS, BillingProcessor.IBillingHandler{

	BillingProcessor bp;
	private boolean readyToPurchase = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The processor signals readiness later through onBillingInitialized, and that callback
		// starts the purchase.
		bp = new BillingProcessor(this, null, this);
		
	    finish();
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
        showToast("onBillingError: " + Integer.toString(errorCode));
	}

	@Override
	public void onBillingInitialized() {
		readyToPurchase = true;
        /*
         * Called when BillingProcessor was initialized and it's ready to purchase 
         */
		bp.purchase(this, PRODUCT_ID);
	}

	/**
	 * A completed purchase is recorded application-wide, so the app's Application class must be
	 * OceanApplication or this cast fails.
	 */
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
        // get the application context
        OceanApplication app = (OceanApplication) getApplicationContext();

        // call the additional functionality in the modified Application class
        app.setFullVesionSupport();
	}

	@Override
	public void onPurchaseHistoryRestored() {
		/*
		 * Called when purchase history was restored and the list of all owned PRODUCT ID's 
		 * was loaded from Google Play
		 */
	}
	
    /**
     * Purchase results arrive here. Anything the processor does not consume goes to the default
     * handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data); 
    } 

    private void showToast ( int messageID) {
        Toast.makeText( this , getResources().getString(messageID), Toast. LENGTH_LONG). show();
    }

    private void showToast ( String message) {
        Toast.makeText( this , message, Toast. LENGTH_LONG). show();
    }

}
