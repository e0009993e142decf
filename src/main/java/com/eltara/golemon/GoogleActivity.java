/*
 * Runs one Google Play purchase per launch. onCreate looks up the item's name through
 * PurchaseInfo; when PlayBilling.purchase succeeds it reports 0 to native code and closes at once,
 * and otherwise it shows a dialog whose dismissal reports 1 and closes.
 */
package com.eltara.golemon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.vending.billing.PlayBilling;

/**
 * Buys the item that PurchaseInfo holds through Google Play and tells the game the outcome, as
 * LemanIAPActivity does for T-Store. An unpaid answer is shown until the user dismisses it.
 */
public class GoogleActivity extends Activity {
	/**
	 * Indexed by PurchaseInfo.getItemID(), so ids 0 to 4 are valid; id 1, for example, buys the
	 * product named by R.string.item2.
	 */
	private static final int[] ITEMS = { R.string.item1, R.string.item2, R.string.item3, R.string.item4, R.string.item5 };

	static {
		// Loads the native library before any nativeFinishPayProcess call can run.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PlayBilling.purchase(getString(ITEMS[PurchaseInfo.getItemID()]))) {
			nativeFinishPayProcess(0);
			finish();
			return;
		}
		// Both the OK button and any other way of closing the dialog go through the dismiss
		// listener, so the game hears 1 however it closes.
		new AlertDialog.Builder(this)
			.setTitle(R.string.billing_not_supported_title)
			.setMessage(R.string.billing_not_supported_message)
			.setPositiveButton(android.R.string.ok, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					nativeFinishPayProcess(1);
					finish();
				}
			})
			.show();
	}

	// C 로 결과 전달
	private static native void nativeFinishPayProcess(int result);  // 0 : 결제성공,  1 : 결제실패
}
