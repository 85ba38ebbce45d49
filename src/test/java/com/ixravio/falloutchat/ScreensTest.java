/*
 * Drives the app's screens in Robolectric by clicking their views. It checks the outcome through
 * the shadow activity's record of started intents or through view state. Links are checked with
 * assertOpens, which expects an ACTION_VIEW with the given URL; screen buttons are checked with
 * assertStarts, which compares the started component's class. Animated and timed steps run by
 * advancing the main looper's clock with idleFor and idleUntil rather than waiting in real time.
 */
package com.ixravio.falloutchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs each main-looper task that falls due within the next millis, moving the clock forward
     * by that amount.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Animations run to their end when the looper idles and move the clock on, so wait for a time, not a span. */
    private static void idleUntil(long uptime) {
        // Math.max keeps the span from going negative once the clock has passed the target.
        // Example: a test starts at 1000 and an animation has moved the clock to 1200.
        // idleUntil(4000) then idles 2800 ms and lands on 4000, not 4200.
        idleFor(Math.max(0, uptime - SystemClock.uptimeMillis()));
    }

    private static void assertOpens(Activity activity, int id, String url) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked once. A
        // click that starts nothing yields null and fails with a NullPointerException on
        // getAction.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertStarts(Activity activity, int id, Class<?> started) {
        activity.findViewById(id).performClick();
        // Compares class names because the started intent holds a component name, not a class.
        assertEquals(started.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static APXHomeActivity startHome() throws Exception {
        // The result of AppTest.startHome() serves here only as a Context to reach the
        // preferences. commit writes synchronously, so the flag is stored before the home activity
        // below is built and set up.
        AppTest.startHome().getSharedPreferences("keys preference", Context.MODE_PRIVATE).edit().putBoolean("first", true).commit();
        return Robolectric.buildActivity(APXHomeActivity.class).setup().get();
    }

    @Test
    public void informationLinksOpenTheirPagesAndBackCloses() {
        APXLegalAgreementActivity activity = Robolectric.buildActivity(APXLegalAgreementActivity.class).setup().get();
        assertEquals("1", activity.findViewById(R.id.ea_privacy_text).getTag());
        assertOpens(activity, R.id.ea_privacy_text, activity.getString(R.string.privacy_policy_url));
        assertEquals("2", activity.findViewById(R.id.terms_of_service).getTag());
        assertOpens(activity, R.id.terms_of_service, activity.getString(R.string.terms_of_service_url));
        assertEquals("3", activity.findViewById(R.id.end_user_licenceText).getTag());
        assertOpens(activity, R.id.end_user_licenceText, activity.getString(R.string.eula_url));
        // With no browser on the device a link does nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // After checkActivities(true), Robolectric's startActivity throws
        // ActivityNotFoundException when no activity resolves the intent, and none is registered
        // for this URL. The test only goes on if that exception is handled.
        activity.findViewById(R.id.ea_privacy_text).performClick();
        // Back must still finish the screen after the failed link.
        activity.findViewById(R.id.actionbar_backbtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsItsStepsAndBackCloses() {
        APXInstructionsActivity activity = Robolectric.buildActivity(APXInstructionsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.txt_helpscreen_title),
                ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(activity.getString(R.string.help_type), ((TextView) activity.findViewById(R.id.txt_type)).getText().toString());
        assertEquals(activity.getString(R.string.help_tap_gif), ((TextView) activity.findViewById(R.id.tap_gif)).getText().toString());
        activity.findViewById(R.id.actionbar_backbtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The qualifiers fix the screen at 360 by 640 dp, so the slide distance measured below comes
     * from a known layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeButtonsOpenTheirScreensAndPagesAndMoreSlidesThePromos() throws Exception {
        APXHomeActivity activity = startHome();
        // Each assertStarts consumes the intent it checks, so the later assertOpens calls see only
        // their own intents.
        assertStarts(activity, R.id.logo_insructions, APXInstructionsActivity.class);
        assertStarts(activity, R.id.btn_new_communication, APXKeyboardActivity.class);
        assertStarts(activity, R.id.privacy_policy_content, APXLegalAgreementActivity.class);
        assertOpens(activity, R.id.btn_learn_more, activity.getString(R.string.learn_more_url));
        assertOpens(activity, R.id.btn_install_now, activity.getString(R.string.install_url));
        RecyclerView promos = (RecyclerView) activity.findViewById(R.id.promo_list);
        // findViewHolderForAdapterPosition returns null until the list has laid out that position,
        // which setup has done here.
        promos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_learn_more).performClick();
        assertEquals("https://example.com/shelter", shadowOf(activity).getNextStartedActivity().getDataString());

        View promo = activity.findViewById(R.id.promo_screen);
        View more = activity.findViewById(R.id.lin_promo);
        // The tap starts the slide, and idleFor(1000) runs it to its end.
        more.performClick();
        idleFor(1000);
        // The panel ends moved up by the home screen height less the bar's height. For example, a
        // height of 640 with a bar of 48 gives -592. The 0.5 tolerance absorbs rounding of the
        // animated float.
        assertEquals(-(activity.mHomeScreenHeight - more.getHeight()), promo.getTranslationY(), 0.5f);
        // The home screen must move by exactly the same offset as the panel.
        assertEquals(promo.getTranslationY(), activity.findViewById(R.id.home_screen).getTranslationY(), 0f);
        // The first back only slides the panel back to 0 and leaves the activity open. The second
        // back then finishes it.
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(0f, promo.getTranslationY(), 0f);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingTheAgreementPlaysTheVideoThenTheIntroThenHome() {
        // Built without the preference write that startHome does, unlike the test above.
        APXHomeActivity activity = Robolectric.buildActivity(APXHomeActivity.class).setup().get();
        Uri video = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.splash_video);
        // Gives the splash video's data source a length of 3000 ms and no preparation delay, so
        // playback completes 3000 ms after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.legal_checkbox).performClick();
        activity.findViewById(R.id.continue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Times below count from here, after the queued start-up work has run, so the 3000 ms of
        // video start at this point.
        long start = SystemClock.uptimeMillis();
        assertTrue(activity.mSplashVideoView.isPlaying());
        assertEquals(View.VISIBLE, activity.mSplashVideoView.getVisibility());

        // Once the video has completed, the intro replaces it.
        idleUntil(start + 3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_layout).getVisibility());
        assertEquals(View.GONE, activity.mSplashVideoView.getVisibility());
        // One millisecond before the intro's 4000 ms mark the home screen must still be hidden,
        // which pins the delay at 4000 and not earlier.
        idleUntil(start + 3000 + 3999);
        assertEquals(View.GONE, activity.findViewById(R.id.home_screen).getVisibility());
        idleUntil(start + 3000 + 4000 + 50); // the intro's fade-in starts a frame before the timer is set
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_screen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.intro_layout).getVisibility());
    }
}
