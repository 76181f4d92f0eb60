/*
 * Drives the Settings screen under Robolectric: tap() clicks a preference as its row would,
 * choose() then picks an item in the dialog that opens, and summary() reads the row's text. The
 * network checks route HttpURLConnection through proxy properties to a local port, either empty or
 * served by stubs/StandInServer.java, and wait until HttpPostTask's progress dialog is gone.
 */
package net.jp.kts.figure_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Settings settings;

    private void start() {
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /** Taps the preference as its row in the list does. */
    private void tap(String key) {
        // Preference.performClick(PreferenceScreen) is hidden from apps, so it is reached by
        // reflection; idling afterwards lets posted dialog and click work finish.
        ReflectionHelpers.callInstanceMethod(settings.findPreference(key), "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String key, int index) {
        tap(key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(String key) {
        // String.valueOf turns a missing summary into "null" instead of throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    private static void setKeioGroup() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so a screen started afterwards already sees the group.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("group_edit", context.getString(R.string.keio)).commit();
    }

    @Test
    public void themeChoiceIsShownToastedAndUsedOnTheNextStart() {
        start();
        // Choosing index 1 changes the summary, toasts a restart notice, and the next MainActivity
        // uses Theme_Holo_Light.
        assertEquals("ダーク", summary("theme_list"));
        choose("theme_list", 1);
        assertEquals("ライト", summary("theme_list"));
        assertEquals("変更は再起動後に適用されます", ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.R.style.Theme_Holo_Light, (int) shadowOf(main).callGetThemeResId());
    }

    @Test
    public void baseTimeChoiceReachesSummaryAndSdkPage() {
        start();
        choose("basetime_list", 0);
        // Choice 0 is the 2-minute base and 7-minute limit; the summary appends R.string.setAs and
        // the SDK page shows the pair in parentheses.
        assertEquals("基準2分 / 制限7分" + settings.getString(R.string.setAs), summary("basetime_list"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("( 基準2分 / 制限7分 )", ((TextView) main.findViewById(R.id.limitTime_txt)).getText().toString());
    }

    @Test
    public void nameAndGroupSummariesAndTheKeioChecks() {
        start();
        EditTextPreference name = (EditTextPreference) settings.findPreference("name_edit");
        EditTextPreference group = (EditTextPreference) settings.findPreference("group_edit");
        assertEquals(settings.getString(R.string.name_plz), summary("name_edit"));
        // The two network checks exist only while the group equals R.string.keio: setting it adds
        // both, another group removes both.
        assertNull(settings.findPreference("server_check"));
        name.setText("山田");
        assertEquals("山田", summary("name_edit"));
        group.setText(settings.getString(R.string.keio));
        assertEquals(settings.getString(R.string.keio), summary("group_edit"));
        assertNotNull(settings.findPreference("server_check"));
        assertNotNull(settings.findPreference("login_check"));
        group.setText("東京");
        assertNull(settings.findPreference("server_check"));
        assertNull(settings.findPreference("login_check"));
        name.setText("");
        assertEquals(settings.getString(R.string.name_plz), summary("name_edit"));

        // With the group stored before the screen starts, login_check is there from the start, not
        // only after a change.
        setKeioGroup();
        start();
        assertNotNull(settings.findPreference("login_check"));
    }

    @Test
    public void notificationTimeDialogSavesOnlyOnSave() {
        start();
        tap("ntf_time");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.ntf_numPick);
        // The picker spans 10 to 40 and opens on 20 while ntf_time is unset.
        assertEquals(10, picker.getMinValue());
        assertEquals(40, picker.getMaxValue());
        assertEquals(20, picker.getValue());
        // Plain setValue, without the change listener, is enough: what is saved is the value the
        // picker holds when Save is pressed.
        picker.setValue(33);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, PreferenceManager.getDefaultSharedPreferences(settings).getInt("ntf_time", 0));
        assertEquals("33分にセットしました", ShadowToast.getTextOfLatestToast());

        tap("ntf_time");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        picker = (NumberPicker) dialog.findViewById(R.id.ntf_numPick);
        assertEquals(33, picker.getValue());
        picker.setValue(15);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, PreferenceManager.getDefaultSharedPreferences(settings).getInt("ntf_time", 0));
    }

    @Test
    public void webPageOpensInTheBrowser() {
        start();
        tap("gotoWebpage");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(settings.getString(R.string.webpagesum), intent.getDataString());
    }

    @Test
    public void versionShowsAndFiveQuickTapsOpenTheHiddenImage() {
        start();
        assertEquals("1.0", summary("setting_version"));
        setKeioGroup();
        // Taps 300 ms of looper time apart do not count as quick, so no activity starts; five taps
        // with no time between them open the image URL.
        for (int i = 0; i < 5; i++) {
            tap("setting_version");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        for (int i = 0; i < 5; i++) {
            tap("setting_version");
        }
        assertEquals("http://media.example/files/image.jpg", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    private static int freePort() throws IOException {
        // Port 0 asks the system for any free port, which is closed again on return so the caller
        // can bind it or leave it empty.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the stand-in server of stubs/ the way README does, and runs the check through it. */
    private void checkThroughStandIn(String key) throws Exception {
        int port = freePort();
        // Runs the server file directly with this JVM's java launcher, resolved from the working
        // directory, and shares the test's console output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StandInServer.java", String.valueOf(port)).inheritIO().start();
        try {
            // Retries a connect every 100 ms until the server listens, giving up after about 30 s
            // by rethrowing the last failure.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    if (i == 300) {
                        throw notYet;
                    }
                    Thread.sleep(100);
                }
            }
            useProxy(port);
            check(key);
        } finally {
            server.destroy();
        }
    }

    /** Taps the check and waits for HttpPostTask's reply to reach the summary. */
    private void check(String key) throws InterruptedException {
        tap(key);
        assertEquals("テスト中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // HttpPostTask dismisses the dialog before calling its handler, so once the dialog stops
        // showing the summary holds the result; idling runs onPostExecute, and the loop gives up
        // after 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void serverCheckReportsTheStandInsAnswerOrTheError() throws Exception {
        setKeioGroup();
        start();
        // Nothing listens on the free port, so the connection is refused and its exception message
        // becomes the failure text in the summary.
        useProxy(freePort());
        check("server_check");
        assertTrue(summary("server_check").contains("Connection refused"));
        assertEquals("エラーが発生しました", ShadowToast.getTextOfLatestToast());

        // The server answers true when AndroidFigureCounter and Author match and, for the test
        // path, AndroidFigureCounterVersion is non-empty, which gives the success text.
        checkThroughStandIn("server_check");
        assertEquals("サーバーは正常に動作しています", summary("server_check"));
        assertEquals("サーバーは正常に動作しています", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberCheckPostsToTheVerifier() throws Exception {
        setKeioGroup();
        start();
        checkThroughStandIn("login_check");
        assertEquals("サーバーは正常に動作しています", summary("server_check"));
    }
}
