/*
 * Checks both payment paths the engine starts: T-Store through LemanIAPActivity and Google Play
 * through GoogleActivity. Purchases end unpaid unless payNextPurchase is set first, and the game
 * learns the outcome as nativeFinishPayProcess 0 for paid or 1 for unpaid.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.feelingk.iap.IAPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends GameTest {

	/**
	 * onPurchase starts the purchase screen, and started brings it up so the purchase runs.
	 */
	private LemanIAPActivity buyOnTStore(int item) {
		LemanRemix.onPurchase(item);
		return started(LemanIAPActivity.class);
	}

	@Test
	public void tStorePurchaseAsksForTheItemAndEndsUnpaid() {
		List<String> products = new ArrayList<String>();
		// One purchase for each item index 0 to 4, collecting in order the product id each one
		// asks for.
		for (int item = 0; item < 5; item++) {
			buyOnTStore(item);
			products.add(IAPActivity.lastProductId());
		}
		assertEquals(Arrays.asList("0900655742", "0900681855", "0900681869", "0900656604", "0900656625"), products);

		// An unpaid purchase must tell the game 1 and start nothing further.
		buyOnTStore(2);
		assertEquals(game.getString(R.string.item3), IAPActivity.lastProductName());
		assertTrue(game().contains("game: nativeFinishPayProcess 1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void paidTStorePurchaseTellsTheGame() {
		IAPActivity.payNextPurchase();
		buyOnTStore(0);
		assertTrue(game().contains("game: nativeFinishPayProcess 0"));
	}

	@Test
	public void closeFinishesThePurchaseScreen() {
		LemanIAPActivity purchase = buyOnTStore(1);
		// onClose is static and is expected to finish the screen through the main looper, hence
		// the idle.
		LemanIAPActivity.onClose();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void googlePurchaseShowsTheUnpaidAnswer() {
		// Item 1 maps to R.string.item2 through GoogleActivity's item table.
		LemanRemix.onGooglePurchase(1);
		GoogleActivity purchase = started(GoogleActivity.class);
		assertEquals(game.getString(R.string.item2), PlayBilling.lastItem());
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.billing_not_supported_title), shadowOf(answer).getTitle().toString());
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(purchase.isFinishing());
		assertTrue(game().contains("game: nativeFinishPayProcess 1"));
	}

	@Test
	public void paidGooglePurchaseTellsTheGame() {
		PlayBilling.payNextPurchase();
		LemanRemix.onGooglePurchase(4);
		// A paid purchase finishes during onCreate without any dialog.
		assertTrue(started(GoogleActivity.class).isFinishing());
		assertTrue(game().contains("game: nativeFinishPayProcess 0"));
	}
}
