/*
 * Drives LemanRemix's static entry points the way the engine does and checks what follows: the
 * confirm dialogs and their language, music resumes against screen and lifecycle state, the
 * language code, the KakaoTalk invite and the record backup.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class EngineCallsTest extends GameTest {

	/**
	 * onConfirm leaves the dialog to the main looper, so the looper is idled before the latest
	 * dialog is read.
	 */
	private AlertDialog confirm(int type) {
		LemanRemix.onConfirm(type);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void quitConfirmIsLocalizedAndCancelDismisses() {
		AlertDialog dialog = confirm(0);
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Confirm", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// Changing the default locale between two confirms shows that the dialog's texts are
		// picked on each call.
		Locale.setDefault(Locale.KOREAN);
		dialog = confirm(0);
		assertEquals("종료", shadowOf(dialog).getTitle().toString());
		assertEquals("취소", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void otherConfirmTypesGoBackToTheGame() {
		AlertDialog dialog = confirm(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game().contains("game: nativeConfirmProcess 3"));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Counts occurrences by splitting. Limit -1 keeps a trailing empty piece, so text that ends
	 * with the marker still counts: two markers give three pieces, hence 2.
	 */
	private int musicResumes() {
		return game().split("nativeMusicResume 0", -1).length - 1;
	}

	@Test
	public void musicResumesOnlyWhileRunningWithTheScreenOn() {
		// The count is expected at 2 after this call. Screen off must then block the resume from
		// pause and resume, and a stopped activity must block callMusicResume.
		LemanRemix.callMusicResume();
		assertEquals(2, musicResumes());
		LemanRemix.callScreenOff();
		controller.pause().resume();
		assertEquals(2, musicResumes());
		LemanRemix.callScreenOn();
		controller.pause().stop();
		LemanRemix.callMusicResume();
		assertEquals(2, musicResumes());
		// Restarting with the screen on and the activity running is the only step expected to add
		// a resume, giving 3.
		controller.restart().resume();
		assertEquals(3, musicResumes());
	}

	@Test
	public void languageFollowsTheLocale() {
		assertEquals(0, LemanRemix.getLocalization());
		Locale.setDefault(Locale.KOREA);
		assertEquals(1, LemanRemix.getLocalization());
		assertEquals(1, InboxActivity.getLocalization());
	}

	@Test
	public void kakaoInviteCarriesTheLocalizedLink() {
		// The filter matches ACTION_VIEW, CATEGORY_DEFAULT and the kakaolink scheme, which is what
		// KakaoLink.isAvailableIntent queries, so the invite goes to this activity instead of the
		// alert.
		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.LinkActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(talk);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(talk, filter);

		LemanRemix.sendInviteOnKakao();
		shadowOf(Looper.getMainLooper()).idle();
		Uri link = shadowOf(game).getNextStartedActivity().getData();
		assertEquals("kakaolink", link.getScheme());
		assertEquals("Let's play Go Lemon together!", link.getQueryParameter("msg"));
		assertEquals("Go Lemon", link.getQueryParameter("appname"));
		assertEquals("com.eltara.golemon", link.getQueryParameter("appid"));
		assertEquals("1.0", link.getQueryParameter("appver"));
		assertTrue(link.getQueryParameter("metainfo").contains("\"os\":\"ios\""));
	}

	@Test
	public void withoutKakaoTalkTheAlertShows() {
		// No activity is registered for the kakaolink scheme here, so the invite falls back to the
		// alert.
		LemanRemix.sendInviteOnKakao();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not installed KakaoTalk.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void recordIsBackedUpAndReadBack() {
		// Storage is mounted first, since FileRecord throws otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidDelegate.callAndroidSaveRecord("a");
		assertEquals("a", AndroidDelegate.callAndroidGetRecord());
		AndroidDelegate.callAndroidSaveRecord("level 2");
		assertEquals("level 2", AndroidDelegate.callAndroidGetRecord());
	}

	@Test
	public void withoutStorageNoRecordIsRead() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidDelegate.callAndroidSaveRecord("a");
		// With storage removed, the second save cannot write and the read cannot reach the file,
		// so the game is expected to get an empty string rather than the earlier a.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AndroidDelegate.callAndroidSaveRecord("b");
		assertEquals("", AndroidDelegate.callAndroidGetRecord());
	}
}
