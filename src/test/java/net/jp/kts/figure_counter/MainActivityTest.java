/*
 * Drives MainActivity under Robolectric as a user would: start() launches it and finds the SDK and
 * passenger pages by their pager tags, and the helpers move pickers with their listener, click,
 * type times and advance the main looper's clock. Tests commit preferences before start(), before
 * a resume or during a run, and read the results back from the views.
 */
package net.jp.kts.figure_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SdkFragment sdk;
    private PassengerFragment passenger;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // FragmentPagerAdapter tags a page by pager id and position, so PageItem.SDK and
        // PageItem.PASSENGER serve here as page positions; if the pages swapped order, a cast
        // would fail.
        sdk = (SdkFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_layout + ":" + PageItem.SDK);
        passenger = (PassengerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_layout + ":" + PageItem.PASSENGER);
    }

    private String text(int id) {
        return ((TextView) sdk.v.findViewById(id)).getText().toString();
    }

    private String clock() {
        return text(R.id.minute_edit) + ":" + text(R.id.second_edit) + "." + text(R.id.mSecond_edit);
    }

    /** Moves a picker as the user's fling does, change listener included. */
    private static void pick(NumberPicker picker, int value) {
        // setValueInternal is private in NumberPicker; passing true is what makes it call the
        // OnValueChangedListener, which the public setValue does not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private void click(int id) {
        sdk.v.findViewById(id).performClick();
    }

    private static void pass(Duration time) {
        // Moves the main looper's clock forward and runs every task that falls due, so the
        // stopwatch sees that much time without the test really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    @Test
    public void launchShowsBothPagesUnderTheirTags() {
        start();
        assertTrue(sdk != null && passenger != null);
        FragmentAdapter adapter = (FragmentAdapter) ((android.support.v4.view.ViewPager)
                activity.findViewById(R.id.pager_layout)).getAdapter();
        assertEquals(activity.getString(R.string.page_SDK), adapter.getPageTitle(PageItem.SDK));
        assertEquals(activity.getString(R.string.page_PASSENGER), adapter.getPageTitle(PageItem.PASSENGER));
    }

    @Test
    public void sdkPickersScoreAndDisqualifyOverTwoHundred() {
        start();
        // The expected totals fit 10 per setsu, 20 per datsu and 20 per can: 10 + 20 + 2 × 20 =
        // 70, and with datsu back at 0, 10 + 40 = 50.
        pick((NumberPicker) sdk.v.findViewById(R.id.setsu_pic), 1);
        assertEquals("10", text(R.id.SDKExp_txt));
        assertEquals("10", text(R.id.totalExp_txt));
        pick((NumberPicker) sdk.v.findViewById(R.id.datsu_pic), 1);
        pick((NumberPicker) sdk.v.findViewById(R.id.can_pic), 2);
        assertEquals("70", text(R.id.SDKExp_txt));
        pick((NumberPicker) sdk.v.findViewById(R.id.datsu_pic), 0);
        assertEquals("50", text(R.id.totalExp_txt));
        assertEquals(" ", text(R.id.dsq_txt));
        // Ten cans give 10 + 10 × 20 = 210, over 200, and the damage disqualification text
        // replaces the single space.
        pick((NumberPicker) sdk.v.findViewById(R.id.can_pic), 10);
        assertEquals("210", text(R.id.SDKExp_txt));
        assertEquals("ダメージオーバーにより失格です。", text(R.id.dsq_txt));
    }

    @Test
    public void stopwatchResumesAfterStop() {
        start();
        click(R.id.start_btn);
        pass(Duration.ofMillis(5200));
        click(R.id.stop_btn);
        assertEquals("00:05.2", clock());
        // Thirty seconds pass while stopped and are not counted: restarting continues from 5.2 s,
        // and 60 more seconds give 1:05.2.
        pass(Duration.ofSeconds(30));
        click(R.id.start_btn);
        assertEquals("00:05.2", clock());
        pass(Duration.ofSeconds(60));
        assertEquals("01:05.2", clock());
    }

    /**
     * Fills minutes, seconds and tenths, then fires the DONE editor action on the tenths field
     * only, after all three texts are in place.
     */
    private void type(String minutes, String seconds, String tenths) {
        ((EditText) sdk.v.findViewById(R.id.minute_edit)).setText(minutes);
        ((EditText) sdk.v.findViewById(R.id.second_edit)).setText(seconds);
        ((EditText) sdk.v.findViewById(R.id.mSecond_edit)).setText(tenths);
        ((EditText) sdk.v.findViewById(R.id.mSecond_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void typedTimeSetsTheClockBeforeAndWhilePaused() {
        start();
        type("01", "10", "5");
        click(R.id.start_btn);
        assertEquals("01:10.5", clock());
        pass(Duration.ofSeconds(5));
        click(R.id.stop_btn);
        // The entry with a blank minute field is followed by a full one, and only the clock after
        // the full entry is checked.
        type("", "08", "0");
        type("00", "08", "0");
        click(R.id.start_btn);
        assertEquals("00:08.0", clock());
    }

    @Test
    public void timePastBaseAddsPenaltyAndLimitDisqualifies() {
        // Base-time choice "0" is a 2-minute base and 7-minute limit, as SettingsTest shows; it is
        // committed before start() so the launch reads it.
        prefs().putString("basetime_list", "0").commit();
        start();
        pick((NumberPicker) sdk.v.findViewById(R.id.setsu_pic), 1);
        type("02", "10", "0");
        click(R.id.start_btn);
        // 2:10.0 is 10 s past the 2-minute base, which raises the setsu's 10 to 15 with no
        // disqualification.
        assertEquals("15", text(R.id.totalExp_txt));
        assertEquals(" ", text(R.id.dsq_txt));
        click(R.id.stop_btn);
        type("06", "59", "9");
        click(R.id.start_btn);
        // 6:59.9 plus 0.2 s of running crosses the 7-minute limit.
        pass(Duration.ofMillis(200));
        assertEquals("タイムオーバーにより失格です。", text(R.id.dsq_txt));
    }

    @Test
    public void limitLineShowsBaseTimeAndNameOnResume() {
        start();
        // Defaults are a 3-minute base and 8-minute limit; the name preference shows only after
        // pause and resume, so the line is rebuilt on resume.
        assertEquals("( 基準3分 / 制限8分 )", text(R.id.limitTime_txt));
        prefs().putString("name_edit", "山田").commit();
        controller.pause().resume();
        assertEquals("( 基準3分 / 制限8分 / 山田 )", text(R.id.limitTime_txt));
    }

    @Test
    public void notificationIsPostedOnceARunOnlyWithTheSwitchOn() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 11 minutes of running pass the 10-minute mark while the switch is still off, and nothing
        // is posted.
        prefs().putInt("ntf_time", 10).commit();
        start();
        click(R.id.start_btn);
        pass(Duration.ofMinutes(11));
        assertEquals(0, shadowOf(nm).size());
        // The switch is turned on during the run and one notification appears 50 ms later, so the
        // switch is read while the clock runs.
        prefs().putBoolean("ntf_switch", true).commit();
        pass(Duration.ofMillis(50));
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf(nm).getNotification(0).extras.getCharSequence("android.text")
                .toString().startsWith("10分"));
        // After cancelling, another minute posts nothing new, so one run notifies only once.
        nm.cancelAll();
        pass(Duration.ofMinutes(1));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void passengerCountsReachTotalAndSummary() {
        start();
        NumberPicker[] pickers = new NumberPicker[] {passenger.stall, passenger.safe, passenger.gear,
                passenger.tire, passenger.other};
        for (NumberPicker picker : pickers) {
            pick(picker, 1);
        }
        assertEquals("18", text(R.id.totalExp_txt));
        passenger.SP.performClick();
        passenger.GP.performClick();
        passenger.Konoji.performClick();
        passenger.OneHand.performClick();
        // The four toggles together add 113, taking 18 to 131; the summary lists counted items
        // with their numbers and toggled ones by name.
        assertEquals("131", text(R.id.totalExp_txt));
        assertEquals(" エンスト: 1 安全確認: 1 ギア鳴り: 1 タイヤ鳴り: 1 SP GP コの字規制 片手ハンドル その他: 1",
                text(R.id.passenger_txt));
        passenger.SP.performClick();
        // Turning SP off again takes 30 away and drops it from the summary.
        assertEquals("101", text(R.id.totalExp_txt));
        assertEquals(" エンスト: 1 安全確認: 1 ギア鳴り: 1 タイヤ鳴り: 1 GP コの字規制 片手ハンドル その他: 1",
                text(R.id.passenger_txt));
    }

    /**
     * Leaves 18 points, the setsu's 10 plus 8 for one stall, and a stopped clock at 3.5 s, well
     * under the default 3-minute base.
     */
    private void countAndRun() {
        pick((NumberPicker) sdk.v.findViewById(R.id.setsu_pic), 1);
        pick(passenger.stall, 1);
        click(R.id.start_btn);
        pass(Duration.ofMillis(3500));
        click(R.id.stop_btn);
    }

    /**
     * Presses a button of the newest dialog, then runs the main looper so work the click posts is
     * done before the assertions.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetAsksFirstThenClearsCountsAndTime() {
        start();
        countAndRun();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SELECT_reset);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("キャンセルしました。", ShadowToast.getTextOfLatestToast());
        assertEquals("18", text(R.id.totalExp_txt));
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SELECT_reset);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.totalExp_txt));
        assertEquals(0, passenger.stall.getValue());
        assertEquals("00:00.0", clock());

        // With reset_switch off the reset item acts without a dialog, so no answer is given; the
        // gear pick afterwards shows the stall count left the summary too.
        prefs().putBoolean("reset_switch", false).commit();
        countAndRun();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SELECT_reset);
        assertEquals("0", text(R.id.SDKExp_txt));
        assertEquals("00:00.0", clock());
        pick(passenger.gear, 1);
        assertEquals(" ギア鳴り: 1", text(R.id.passenger_txt));
    }

    @Test
    public void countResetKeepsTheTime() {
        start();
        countAndRun();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SELECT_resetCount);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.totalExp_txt));
        assertEquals(0, ((NumberPicker) sdk.v.findViewById(R.id.setsu_pic)).getValue());
        // The count reset leaves the stopped time, 00:03.5, in place while the setsu count and the
        // summary start over.
        assertEquals("03", text(R.id.second_edit));
        pick(passenger.gear, 1);
        assertEquals(" ギア鳴り: 1", text(R.id.passenger_txt));
    }

    @Test
    public void settingsItemOpensSettings() {
        start();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SELECT_settings);
        assertEquals(Settings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
