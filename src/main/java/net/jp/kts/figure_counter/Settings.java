/*
 * Builds the app's settings screen from a preference resource and keeps each entry's summary in
 * step with the stored values. onCreate picks a light or dark theme from the stored choice, fills
 * the summaries and wires click handlers for a notification-time dialog, a web page, a version tap
 * counter and two HTTP POST checks. The server-check and login-check entries are kept in static
 * fields, so they can be removed from their groups and added back when the group text changes. A
 * shared-preference listener, registered in onResume and unregistered in onPause, refreshes the
 * summaries while the screen is visible.
 */
package net.jp.kts.figure_counter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

    protected AlertDialog ntfDiag; //通知で送るのコントロール用のダイアログ
    /**
     * Filled in onCreate. Read for the version summary and for the version parameter of the server
     * check POST.
     */
    protected PackageInfo packageInfo = null; //パッケージを読み込むパッケージインフォメーション
    /**
     * Static, and assigned in onCreate, so the change listener can put the entry back after it has
     * been removed from its group. Removing it does not drop this reference.
     */
    public static Preference servChk = null; //サーバーチェック用のボタン
    public static Preference loginChk = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //ShardPreferenceの読み込み
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        //テーマの変更
        if (sp.getString("theme_list", "0").equals("1")) {
            // Called before super.onCreate so that the theme applies to the views built
            // afterwards. Only the value "1" gives the light theme; the default "0" and any other
            // value give the dark one.
            setTheme(android.R.style.Theme_Holo_Light);
        } else {
            setTheme(android.R.style.Theme_Holo);
        }
        //各種設定
        super.onCreate(savedInstanceState);
        // Every key looked up with findPreference below is expected to come from this resource.
        addPreferencesFromResource(R.layout.settings);


        //パッケージ取得処理
        try {
            packageInfo = getPackageManager().getPackageInfo("net.jp.kts.figure_counter",
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //リセット時に通知するダイアログを表示するかの設定
        SwitchPreference resetDiagSwitch = (SwitchPreference) findPreference("reset_switch");
        if (resetDiagSwitch == null) {
            resetDiagSwitch.setChecked(true);
        }

        //リセット時に通知を送る定刻変更
        PreferenceScreen ntfTime = (PreferenceScreen) findPreference("ntf_time");
        // Returning true marks the click as handled. The dialog itself reads and saves the value.
        ntfTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog();
                return true;
            }
        });

        //スパン表示の変更
        final ListPreference baseTimeList = (ListPreference) getPreferenceScreen().findPreference("basetime_list");
        // The summary is the chosen entry's text followed by R.string.setAs. The listener repeats
        // the same format when the value changes.
        baseTimeList.setSummary(baseTimeList.getEntry() + getString(R.string.setAs));
        //テーマの変更
        ListPreference themeList = (ListPreference) getPreferenceScreen().findPreference("theme_list");
        themeList.setSummary(themeList.getEntry());
        // Returning true lets the new value be saved. The theme is only read in onCreate, so it
        // takes effect at the next start, which is what the toast says.
        themeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Toast.makeText(getApplicationContext(),"変更は再起動後に適用されます",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        //名前の変更
        final EditTextPreference name = (EditTextPreference) getPreferenceScreen().findPreference("name_edit");
        // The stored text is shown only when it is non-empty; otherwise the prompt string is
        // shown. The group entry below follows the same rule.
        if (name.getText() != null && !name.getText().equals("")) {
            name.setSummary(sp.getString("name_edit", getString(R.string.name_plz)));
        } else {
            name.setSummary(getString(R.string.name_plz));
        }
        //グループの変更
        final EditTextPreference group = (EditTextPreference) getPreferenceScreen().findPreference("group_edit");
        if (group.getText() != null && !group.getText().equals("")) {
            group.setSummary(sp.getString("group_edit", getString(R.string.group_plz)));
        } else {
            group.setSummary(getString(R.string.group_plz));
        }


        //WEBページに飛ぶ設定
        PreferenceScreen webpage = (PreferenceScreen) findPreference("gotoWebpage");
        webpage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the address held in R.string.webpagesum with whatever app handles
                // ACTION_VIEW.
                Uri weburl = Uri.parse(getString(R.string.webpagesum));
                Intent intent_web = new Intent(Intent.ACTION_VIEW, weburl);
                startActivity(intent_web);
                return true;
            }
        });

        //バージョン表示と連打で開く隠しメニュー
        PreferenceScreen version = (PreferenceScreen) findPreference("setting_version");
        // Shows the installed versionName taken from the package lookup above.
        version.setSummary(packageInfo.versionName);
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // These fields live in the anonymous listener, so the count survives between clicks
            // for as long as this screen exists.
            public int tapCount = 0; //此処で連打回数の数えが生成される　中は0で
            public int tapBase = 5; //連打数のベース　ここを変更すると連打数が変わる
            public long rstTime = 1000; //リセット時間のベース
            public long first; //連打の一発目の時間

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Example: taps at 0, 200, 400, 600 and 800 ms. The first tap records the time,
                // and the fifth sees last - first = 800, which is at most 1000, so the view opens
                // if the group matches. If the fifth tap comes at 1200 ms, nothing opens.
                tapCount++;
                if (tapCount == 1) {
                    //最初の時間を取得
                    first = System.currentTimeMillis();
                }

                // Read fresh on each click, so a group just edited on this screen is taken into
                // account.
                String gpPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("group_edit", "");
                //5回接続をタップしたかを判断
                if (tapCount >= tapBase) {
                    //最初からの時間を計算
                    long last = System.currentTimeMillis();
                    if (last - first <= rstTime && gpPref.equals(getString(R.string.keio))) {
                        Uri hidemenu = Uri.parse("http://media.example/files/image.jpg");
                        Intent hide_intent = new Intent(Intent.ACTION_VIEW, hidemenu);
                        startActivity(hide_intent);
                    }
                    // Resets after every fifth tap, whether or not the view was opened. A slow
                    // series therefore starts counting again from zero.
                    tapCount = 0;
                    first = 0;
                }
                return true;
            }
        });


        //サーバーのチェック処理
        PreferenceScreen servChkOnClick = (PreferenceScreen) findPreference("server_check");
        servChkOnClick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                serverCheckPost();
                return true;
            }
        });

        //会員IDのチェック処理
        findPreference("login_check").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                loginCheckPost();
                return true;
            }
        });

        // These static references are what the removal below and the listener's add and remove
        // calls work on.
        loginChk = findPreference("login_check");
        servChk = findPreference("server_check");

        //削除
        String groupName = sp.getString("group_edit", "");
        // The two check entries stay visible only when the stored group equals R.string.keio.
        // Otherwise they are taken out of their groups here.
        if (!groupName.equals(getString(R.string.keio))) {
            ((PreferenceGroup) findPreference("personal")).removePreference(loginChk);
            ((PreferenceGroup) findPreference("other")).removePreference(servChk);
        }
    }

    public void showDialog() {
        MainFragmentDialog dialog = new MainFragmentDialog();
        // Shows the dialog under the tag "span_setting_dialog" through the activity's fragment
        // manager.
        dialog.show(getFragmentManager(), "span_setting_dialog");
    }

    //サーバーチェック用Post処理
    private void serverCheckPost() {
        // The result of the check is written to this entry's summary and also shown as a toast.
        final PreferenceScreen ps = (PreferenceScreen) findPreference("server_check");
        HttpPostTask task = new HttpPostTask(this,
                "http://counter.example/figure/counter/androidFigureCounterTestServer.php", new HttpPostHandler() {
            @Override
            public void onPostCompleted(String response) {
                String txt ="サーバーは正常に動作しています";
                // The response is trimmed first. Only the exact text "true" gives the plain
                // message; any other reply gets the extra problem text appended.
                if(!response.trim().equals("true")){
                    txt += "がお使いのアプリに何か問題があるようです";
                }
                ps.setSummary(txt);
                Toast.makeText(getApplicationContext(),
                        txt, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPostFailed(String response) {
                // On failure, the summary shows the text passed to onPostFailed, while the toast
                // shows a fixed error message.
                ps.setSummary(response);
                Toast.makeText(getApplicationContext(),
                        "エラーが発生しました", Toast.LENGTH_LONG).show();
            }
        });
        // The dialog message and all parameters are set before execute starts the task.
        task.dialogMessage = "テスト中...";
        task.addPostParam("AndroidFigureCounter", "EXAMPLENET");
        task.addPostParam("Author", "ExampleAuthor");
        task.addPostParam("AndroidFigureCounterVersion", packageInfo.versionName);
        task.execute();
    }

    //会員IDチェック用Post処理
    private void loginCheckPost() {
        // The result text is written to the summary of the server_check entry, in the same way as
        // serverCheckPost.
        final PreferenceScreen ps = (PreferenceScreen) findPreference("server_check");
        HttpPostTask task = new HttpPostTask(this,
                "http://members.example/figure/counter/androidFigureCounterMemberIDVerifier.php",
                new HttpPostHandler() {
                    @Override
                    public void onPostCompleted(String response) {
                        String txt ="サーバーは正常に動作しています";
                        if(!response.trim().equals("true")){
                            txt += "がお使いのアプリに何か問題があるようです";
                        }
                        ps.setSummary(txt);
                        Toast.makeText(getApplicationContext(),
                                txt, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPostFailed(String response) {
                        ps.setSummary(response);
                        Toast.makeText(getApplicationContext(),
                                "エラーが発生しました", Toast.LENGTH_LONG).show();
                    }
                });
        task.dialogMessage = "テスト中...";
        task.addPostParam("AndroidFigureCounter", "EXAMPLENET");
        task.addPostParam("Author", "ExampleAuthor");
        // Sends the same two fixed parameters as the server check, but without the version
        // parameter.
        task.execute();
    }


    //設定変更時にサマリーを更新するリスナー
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Null keys are ignored, and keys not handled below cause no change.
            if (key != null) {
                if (key.equals("basetime_list")) {
                    ListPreference basetimeList = (ListPreference) getPreferenceScreen()
                            .findPreference("basetime_list");
                    basetimeList.setSummary(basetimeList.getEntry() + getString(R.string.setAs));
                } else if (key.equals("theme_list")) {
                    ListPreference themeList = (ListPreference) getPreferenceScreen().findPreference("theme_list");
                    themeList.setSummary(themeList.getEntry());
                } else if (key.equals("name_edit") || key.equals("group_edit")) {
                    // A change to either the name or the group refreshes both summaries, using the
                    // same empty-text rule as in onCreate.
                    EditTextPreference name = (EditTextPreference) getPreferenceScreen().findPreference("name_edit");
                    if (name.getText() != null && !name.getText().equals("")) {
                        name.setSummary(name.getText());
                    } else {
                        name.setSummary(getString(R.string.name_plz));
                    }
                    EditTextPreference group = (EditTextPreference) getPreferenceScreen().findPreference("group_edit");
                    if (group.getText() != null && !group.getText().equals("")) {
                        // A group matching R.string.keio adds both check entries back, and any
                        // other non-empty group removes them. An empty group only resets the
                        // summary and leaves the entries as they are.
                        if(group.getText().equals(getText(R.string.keio))){
                            ((PreferenceGroup) findPreference("other")).addPreference(servChk);
                            ((PreferenceGroup) findPreference("personal")).addPreference(loginChk);
                        }else{
                            ((PreferenceGroup) findPreference("other")).removePreference(servChk);
                            ((PreferenceGroup) findPreference("personal")).removePreference(loginChk);
                        }
                        group.setSummary(group.getText());
                    } else {
                        group.setSummary(getString(R.string.group_plz));
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only while the screen is resumed. onCreate sets the first
        // summaries, so changes made while paused show up when the screen is next created.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    //時間指定のダイアログ
    public static class MainFragmentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The layout must contain a NumberPicker with the id ntf_numPick.
            View view = getActivity().getLayoutInflater().inflate(R.layout.ntf_dialog, null, false);
            final SharedPreferences sPrefNtfTime = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final NumberPicker np = (NumberPicker) view.findViewById(R.id.ntf_numPick);
            // The picker offers minutes 10 to 40. If no value is stored, it starts at 20.
            np.setMaxValue(40);
            np.setMinValue(10);
            np.setValue(sPrefNtfTime.getInt("ntf_time", 20));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("通知するタイミング");
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves with commit under the key "ntf_time", which the picker reads again the
                    // next time the dialog opens.
                    sPrefNtfTime.edit().putInt("ntf_time", np.getValue()).commit();
                    Toast.makeText(getActivity(), String.valueOf(np.getValue()) + "分にセットしました", Toast.LENGTH_SHORT).show();
                }
            });
            // A null listener means Cancel just closes the dialog without writing anything.
            builder.setNegativeButton("キャンセル", null);
            builder.setView(view);
            return builder.create();
        }
    }
}
