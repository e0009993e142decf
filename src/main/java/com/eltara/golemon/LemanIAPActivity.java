/*
 * Runs one in-app purchase for a single item and reports the outcome to native code. The static
 * initializer loads the "game" library. onCreate then sets up the purchase client library with
 * mClientListener and opens the purchase dialog for the item index in PurchaseInfo. A success
 * sends 0 to nativeFinishPayProcess and a cancel sends 1, and both then call
 * LemanRemix.removeTStoreIAP. The static OFHandler lets the static onClose finish the instance
 * that was created last, so onClose must only run after some onCreate has assigned it.
 */
package com.eltara.golemon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class LemanIAPActivity extends IAPActivity{
	/**
	 * This handler is shared by all instances, and each onCreate replaces it, so onClose always
	 * finishes the activity whose onCreate ran most recently.
	 */
	private static Handler OFHandler; 
	String AppID = "YOUR_TSTORE_APP_ID"; // 앱을 구별하기 위한 식별자( 개발자 수정 )
	String PID	 = "";			 // 구입 또는 조회할 아이템의 ID          ( 개발자 수정 )
	
	// 결제 구동 정보
	String BP_IP = null; 
	/**
	 * These values are copied into IAPLibSetting in onCreate exactly as they are here.
	 */
	int    BP_Port = 0;
	
	// 플로우 결과 복사용 변수 
	String pName = null;
	/**
	 * pTid and pBpinfo are passed unchanged to popPurchaseDlg, and no code in this class assigns
	 * them, so they keep their initial null.
	 */
	String pTid   = null;
	String pBpinfo = null;
	
	private static int _itemID = 0;
	
	static{
		// The library is loaded once, when the class loads, which is before nativeFinishPayProcess
		// can be called.
		System.loadLibrary("game");
	}
	
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	
	public static void onClose()
	{
		// The message is empty because the handler reads nothing from it. The Handler delivers it
		// on the thread that created it, so onClose can be called from any thread.
		Message message = new Message();
		OFHandler.sendMessage(message);
	}
	
	
	
	
	
	
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// The handler is built with no arguments inside onCreate, so it binds to the UI thread's
		// looper, where finish() has to run.
		OFHandler = new Handler() {
			public void handleMessage(Message msg) {
				finish();
			}
		};
		
		// client library 초기화
		IAPLibSetting setting = new IAPLibSetting();
		setting.AppID      = AppID;
		setting.BP_IP      = BP_IP;
		setting.BP_Port    = BP_Port;
		setting.ClientListener = mClientListener;

		// An init failure is only printed, and the purchase dialog below still opens.
		try {
			IAPLibInit(setting);
		} catch (Exception e) {
			e.printStackTrace();
		}


		
		// 처음 플로우 시작
		switch(PurchaseInfo.getItemID()){
		// The item index 0 to 4 picks a product ID and the name resource item1 to item5. For
		// example, index 2 opens the third product with R.string.item3. Any other index opens no
		// dialog and leaves the activity open.
		case 0:
			popPurchaseDlg("0900655742", getString(R.string.item1), pTid, pBpinfo);			
			break;
		case 1:
			popPurchaseDlg("0900681855", getString(R.string.item2), pTid, pBpinfo);
			break;
		case 2:
			popPurchaseDlg("0900681869", getString(R.string.item3), pTid, pBpinfo);
			break;
		case 3:
			popPurchaseDlg("0900656604", getString(R.string.item4), pTid, pBpinfo);
			break;
		case 4:
			popPurchaseDlg("0900656625", getString(R.string.item5), pTid, pBpinfo);
			break;
		}
		
	}
	
	// 사용자 메시지 출력 toast 메시지사용
	public void ShowToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	// onClientListener 는 작업이 성공했을 때의 결과를 응용프로그램으로 전달 한다.
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		// 최근 결제한 내역을 요청하여 받은 결과
		public Boolean onItemQueryComplete() {
			// Always returns true, whatever the query result is.
			return true;

		}

		public void onItemPurchaseComplete() {			
			// 0 reports success to native code before the purchase screen is removed.
			nativeFinishPayProcess(0); // 성공적으로 끝
			LemanRemix.removeTStoreIAP();
		}

		public void onWholeQuery(ItemAuth[] items) {
			String strOut = "";
			// Builds one "pId : pName" line per item, and an empty array gives an empty toast.
			for (int i = 0, n = items.length; i < n; i++) {
				strOut += items[i].pId + " : " + items[i].pName + "\n";
			}

			ShowToast(getApplicationContext(), strOut);

		}

		public void onItemUseQuery(ItemUse item) {
			String strOut = "";

			strOut += item.pId + " : " + item.pName + " : " + item.pCount;

			ShowToast(getApplicationContext(), strOut);
		}

		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			String strOut = "";

			// pExpireDate is bytes turned into text with the platform default charset, and PID is
			// this class's field.
			strOut += PID + " : " + itemAuth.pCount + " : "
					+ new String(itemAuth.pExpireDate);

			ShowToast(getApplicationContext(), strOut);
			// The token is logged only when the library supplied one.
			if (itemAuth.pToken != null) {
				Log.i("Sample", new String(itemAuth.pToken));
			}
		}

		public void onError(int errorCode, int errorDetail) {
			switch (errorCode) {
			}
		}
		
		public void onDlgError() {
			Toast toast = Toast.makeText(LemanIAPActivity.this, "onDlgError!!!", Toast.LENGTH_LONG);
			toast.show();
			
			// This path removes the purchase screen without calling nativeFinishPayProcess, so
			// native code gets no result here.
			LemanRemix.removeTStoreIAP();
		}

		@Override
		public void onDlgPurchaseCancel() {
			// 1 reports a cancel to native code.
			nativeFinishPayProcess(1);    // 취소
			LemanRemix.removeTStoreIAP();
		}

		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			// This is only logged, so no result reaches native code and the screen stays.
			Log.d("android_debug", "onDlgAutoPurchaseInfoCancel");
		}

		@Override
		public void onPurchaseDismiss() {
			Log.d("android_debug", "onPurchaseDismiss");
		}

		@Override
		public void onJoinDialogCancel() {
			Toast toast = Toast.makeText(LemanIAPActivity.this, "onJoinDialogCancel!!!", Toast.LENGTH_LONG);
			toast.show();
			// A cancelled join is reported to native code as a cancel, the same as a cancelled
			// purchase.
			nativeFinishPayProcess(1); // 취소
			LemanRemix.removeTStoreIAP();
		}
	};
	
	// C 로 결과 전달
	private static native void nativeFinishPayProcess(int result);  // 0 : 결제성공,  1 : 결제실패
	
}
