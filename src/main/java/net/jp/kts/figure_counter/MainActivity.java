/*
 * Hosts a two-page ViewPager, an SDK page and a passenger page, and relays data between their
 * fragments. Edits on the passenger page arrive through the OnChangeListener methods: OnChanged
 * hands each change to SdkFragment, and SetSdkView keeps the latest value per key in
 * passengerArray and rebuilds a summary line for the SDK page. The options menu resets the counts,
 * or the counts and the time. It does so at once or through a cached confirmation dialog,
 * depending on the reset_switch preference. Both fragments are looked up by tag before each use
 * and skipped when not found.
 */
package net.jp.kts.figure_counter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity
implements OnChangeListener, OnNotificationSender{

    // メニューの項目
    public static final int MENU_SELECT_reset = 0; // リセット
    /**
     * These ids and the reset id above are given to menu.add and matched in onOptionsItemSelected,
     * so they must stay distinct.
     */
    public static final int MENU_SELECT_resetCount = 1; // カウントリセット
    public static final int MENU_SELECT_settings = 2; // 設定

    /**
     * These are re-read from the fragment manager at the start of each handler, and may be null
     * when no fragment carries the tag.
     */
    private SdkFragment sdkFragment;
    /**
     * Confirmation dialogs are built on first use in showDialog and reused afterwards: timeDiag
     * for the full reset, countDiag for the count-only reset.
     */
    private AlertDialog countDiag , timeDiag;
    private PassengerFragment passengerFragment;
    /**
     * Holds the latest absolute value per passenger key given to SetSdkView: 0 to 100 for pickers,
     * 1 or -1 for checkboxes. It is cleared on every reset.
     */
    private Map<String, Integer> passengerArray = new HashMap<String, Integer>();
    protected SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // With readAgain false, defaults are applied only if they have not been applied before, so
        // sp returns them for keys the user never set.
        PreferenceManager.setDefaultValues(this, R.layout.settings, false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        //テーマの設定
        if(sp.getString("theme_list", "0").equals("1")){
            // A theme_list of "1" selects the light theme, and any other value, the default "0"
            // included, the dark one. It is set before super.onCreate and setContentView so the
            // inflated views use it.
            setTheme(android.R.style.Theme_Holo_Light);

        }else{
            setTheme(android.R.style.Theme_Holo);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // ページャーのROOT項目を取得
        ViewPager pager =(ViewPager)findViewById(R.id.pager_layout);
        PagerTabStrip strip = (PagerTabStrip)findViewById(R.id.pager_strip);

        strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        strip.setTextColor(0xff3d9fc9);
        strip.setTextSpacing(50);
        strip.setNonPrimaryAlpha(0.3f);
        strip.setDrawFullUnderline(true);
        strip.setTabIndicatorColor(0xff33b5e5);

        // ページャーに追加するアダプタの設定
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        //SDKページの設定
        PageItem SDKpage = new PageItem();
        // Pages are added SDK first, then passenger, matching PageItem.SDK = 0 and PASSENGER = 1.
        // The tag lookups below append these same constants, so the add order and the constants
        // must stay in step.
        SDKpage.title = getString(R.string.page_SDK);
        SDKpage.fragmentKind = PageItem.SDK;
        adapter.addItem(SDKpage);

        //乗客ページの設定
        PageItem passengerPage = new PageItem();
        passengerPage.title = getString(R.string.page_PASSENGER);
        passengerPage.fragmentKind = PageItem.PASSENGER;
        adapter.addItem(passengerPage);

        // ページャーにアダプタをセット
        pager.setAdapter(adapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_SELECT_reset, 0, "リセット");
        menu.add(0, MENU_SELECT_resetCount, 0, R.string.menu_resetCount);
        menu.add(0, MENU_SELECT_settings,0,R.string.menu_settings);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Both fragments are found by the tag "android:switcher:<pager id>:<page constant>".
        // findFragmentByTag returns null when no fragment has that tag, so the direct resets act
        // only when both exist.
        sdkFragment = (SdkFragment)getSupportFragmentManager().findFragmentByTag
                ("android:switcher:" + R.id.pager_layout + ":" + PageItem.SDK);
        passengerFragment = (PassengerFragment)getSupportFragmentManager().findFragmentByTag
                ("android:switcher:" + R.id.pager_layout + ":" + PageItem.PASSENGER);

        switch (item.getItemId()) {
        // リセット選択時：時間リセット、カウントリセット
        case MENU_SELECT_reset:
            // reset_switch, true by default, sends the reset through a confirmation dialog; when
            // it is off, counts and time reset immediately. passengerArray is cleared with the
            // counts so the next SetSdkView summary starts empty instead of repeating old values.
            if(sp.getBoolean("reset_switch",true)){
                showDialog("リセット");
            }else if (passengerFragment != null && sdkFragment != null) {
                passengerFragment.countReset();
                passengerArray.clear();
                sdkFragment.countReset();
                sdkFragment.timeReset();
            }
            break;

            // カウントリセット選択時：カウントリセット
        case MENU_SELECT_resetCount:
            // Leaves the time alone: only the counts and the summary map are reset.
            if(sp.getBoolean("reset_switch",true)){
                showDialog("カウントリセット");
            }else if (passengerFragment != null && sdkFragment != null) {
                passengerFragment.countReset();
                passengerArray.clear();
                sdkFragment.countReset();
            }
            break;

            // 設定ボタン選択時：設定画面のActivityを呼び出す
        case MENU_SELECT_settings:
            Intent intent = new Intent();
            intent.setClassName("net.jp.kts.figure_counter",
            "net.jp.kts.figure_counter.Settings");
            startActivity(intent);
            break;

        default:
            // Unknown ids return false so normal menu handling continues.
            result = false;
            break;
        }
        return result;
    }

    /**
     * value is the change as sent by PassengerFragment: the picker step, where 3 to 5 gives "2",
     * or "1"/"-1" for a checkbox. It is passed unchanged to SdkFragment.Passenger, and dropped if
     * that fragment is not found.
     */
    public void OnChanged(String key, String value) {
        sdkFragment = (SdkFragment)getSupportFragmentManager().findFragmentByTag
        ("android:switcher:" + R.id.pager_layout + ":" + PageItem.SDK);
        if(sdkFragment != null){
            sdkFragment.Passenger(key,value);
        }
    }

    /**
     * Stores the absolute value for key, then rebuilds the whole summary from passengerArray.
     * Nothing is stored when the SDK fragment is missing.
     */
    public void SetSdkView(String key, int num) {
        sdkFragment = (SdkFragment)getSupportFragmentManager().findFragmentByTag
        ("android:switcher:" + R.id.pager_layout + ":" + PageItem.SDK);
        if(sdkFragment != null){
            String str = "";
            passengerArray.put(key,num);
            // Counted items appear only when non-zero, each as a space, a label and the count. For
            // example, Stall 2 and SP 1 give " エンスト: 2 SP".
            if (passengerArray.get("Stall") != null && passengerArray.get("Stall") != 0) {
                str = str + " エンスト: " + passengerArray.get("Stall");
            }
            if (passengerArray.get("SafeCheck") != null && passengerArray.get("SafeCheck") != 0) {
                str = str + " 安全確認: " + passengerArray.get("SafeCheck");
            }
            if (passengerArray.get("Gear") != null && passengerArray.get("Gear") != 0) {
                str = str + " ギア鳴り: " + passengerArray.get("Gear");
            }
            if (passengerArray.get("Tire") != null && passengerArray.get("Tire") != 0) {
                str = str + " タイヤ鳴り: " + passengerArray.get("Tire");
            }
            // Checkbox keys show only when stored as 1; an unchecked box stores -1 and is left
            // out.
            if (passengerArray.get("SP") != null && passengerArray.get("SP") == 1) {
                str = str + " SP";
            }
            if (passengerArray.get("GP") != null && passengerArray.get("GP") == 1) {
                str = str + " GP";
            }
            if (passengerArray.get("Konoji") != null && passengerArray.get("Konoji") == 1) {
                str = str + " コの字規制";
            }
            if (passengerArray.get("OneHand") != null && passengerArray.get("OneHand") == 1) {
                str = str + " 片手ハンドル";
            }
            if (passengerArray.get("Other") != null && passengerArray.get("Other") != 0) {
                str = str + " その他: " + passengerArray.get("Other");
            }
            sdkFragment.setPassengerText(str);
        }
    }

    /**
     * リセットダイアログ表示
     * 引数（mode）によってリセットダイアログの内容を変更
     * リセットダイアログ
     */
    protected void showDialog(String mode) {
        // The fragments are re-read here. The cached dialogs' click handlers read these fields at
        // click time, so a reused dialog acts on the current fragments.
        sdkFragment = (SdkFragment)getSupportFragmentManager().findFragmentByTag
        ("android:switcher:" + R.id.pager_layout + ":" + PageItem.SDK);
        passengerFragment = (PassengerFragment)getSupportFragmentManager().findFragmentByTag
                ("android:switcher:" + R.id.pager_layout + ":" + PageItem.PASSENGER);
        // Only the exact mode "リセット" picks the full-reset dialog; any other mode, null included,
        // picks the count-only one. The title comes from mode only when a dialog is first built.
        if (mode != null && mode.equals("リセット")) {
            if (timeDiag == null) {
                timeDiag = new AlertDialog.Builder(MainActivity.this)
                .setTitle(mode)
                .setMessage("リセットしますか？")
                .setPositiveButton("リセット",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // カウントと時間をリセット
                        if (passengerFragment != null && sdkFragment != null) {
                            passengerFragment.countReset();
                            passengerArray.clear();
                            sdkFragment.countReset();
                            sdkFragment.timeReset();
                        }
                    }
                })
                .setNegativeButton("キャンセル",
                        new DialogInterface.OnClickListener() {
                    // Cancel only shows a toast; nothing is reset.
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // toastを表示
                        Toast.makeText(getApplicationContext(),
                                "キャンセルしました。", Toast.LENGTH_SHORT)
                                .show();
                    }
                }).create();
            }
            timeDiag.show();
        } else {
            if (countDiag == null) {
                countDiag = new AlertDialog.Builder(MainActivity.this)
                .setTitle(mode)
                .setMessage("リセットしますか？")
                .setPositiveButton("リセット",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // カウントリセット
                        if (passengerFragment != null && sdkFragment != null) {
                            passengerFragment.countReset();
                            passengerArray.clear();
                            sdkFragment.countReset();
                        }
                    }
                })
                .setNegativeButton("キャンセル",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // toastを表示
                        Toast.makeText(getApplicationContext(),
                                "キャンセルしました。", Toast.LENGTH_SHORT)
                                .show();
                    }
                }).create();
            }
            countDiag.show();
        }
    }

    /**
     * Posts a notice that ntfTime minutes have passed, with default sound, vibration and lights;
     * it is dismissed when tapped.
     */
    public void OnNotificationSent(final int ntfTime){
        // ステータスバーに通知を表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setTicker("フィギュアカウンター");           // 通知ティッカー
        builder.setSmallIcon(R.drawable.icon);            // 通知アイコン
        builder.setContentTitle("フィギュアカウンター");     // 通知タイトル
        builder.setContentText(String.valueOf(ntfTime)+"分以上経過しています。");   // 通知テキスト
        builder.setWhen(System.currentTimeMillis());      // 通知時間を設定
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_VIBRATE|NotificationCompat.DEFAULT_LIGHTS);// 通知設定
        builder.setAutoCancel(true);
        // The BigTextStyle constructor attaches the style to builder, so the expanded text and
        // summary are included in builder.build().
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        bigTextStyle.bigText("フィギュアカウンター");
        bigTextStyle.setBigContentTitle(String.valueOf(ntfTime)+"分以上経過しています。");
        bigTextStyle.setSummaryText("バッテリー消費を抑える為、ストップウォッチの停止を推奨します。");

        // The fixed id 0 makes each new notice replace the previous one instead of stacking.
        int NOTIFICATION_CLICK = 0;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_CLICK, builder.build()); // 通知を作成
    }
}
