/*
 * Builds the passenger page: five number pickers limited to 0 to 100, and four checkboxes. Each
 * edit is reported to the host activity twice through OnChangeListener: first as a change via
 * OnChanged (picker new minus old, or 1/-1 for a checkbox), then as the current value via
 * SetSdkView. countReset returns every control to zero or unchecked. It uses fields set in
 * onCreateView, so the view must already have been created.
 */
package net.jp.kts.figure_counter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

public class PassengerFragment extends Fragment {

    /**
     * These are set in onCreateView and are null until then.
     */
    NumberPicker stall, safe, gear, tire, other;
    CheckBox SP, GP, Konoji, OneHand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching, since the container adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.passenger, container, false);

        final Activity activity = getActivity();

        // The host is cast when the view is built, so this fragment must be attached to an
        // activity that implements OnChangeListener, as MainActivity does.
        final OnChangeListener listener = (OnChangeListener)getActivity();

        // ピッカーの範囲を設定
        stall = (NumberPicker) view.findViewById(R.id.stall_pick);
        // The range is 0 to 100, the same for every picker here.
        stall.setMaxValue(100);
        stall.setMinValue(0);
        
        stall.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // ピッカー編集時、値をArrayに格納
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity instanceof OnChangeListener) {
                    // OnChanged gets the step as a string: 4 to 7 sends "3", and 7 to 4 sends
                    // "-3". SetSdkView then gets the new value, 7 or 4.
                    listener.OnChanged("Stall", String.valueOf(newVal - oldVal));
                    listener.SetSdkView("Stall", newVal);
                }
            }
        });
        
        safe = (NumberPicker) view.findViewById(R.id.safeChk_pick);
        safe.setMaxValue(100);
        safe.setMinValue(0);
        safe.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // ピッカー編集時、値をArrayに格納
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("SafeCheck", String.valueOf(newVal - oldVal));
                    listener.SetSdkView("SafeCheck", newVal);
                }
            }
        });

        gear = (NumberPicker) view.findViewById(R.id.gear_pick);
        gear.setMaxValue(100);
        gear.setMinValue(0);
        gear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // ピッカー編集時、値をArrayに格納
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("Gear", String.valueOf(newVal - oldVal));
                    listener.SetSdkView("Gear", newVal);
                }
            }
        });
        
        tire = (NumberPicker) view.findViewById(R.id.tire_pick);
        tire.setMaxValue(100);
        tire.setMinValue(0);
        tire.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // ピッカー編集時、値をArrayに格納
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("Tire", String.valueOf(newVal - oldVal));
                    listener.SetSdkView("Tire", newVal);
                }
            }
        });
        
        SP = (CheckBox) view.findViewById(R.id.SP_chk);
        SP.setOnClickListener(new View.OnClickListener() {

            // チェックボックスが変更されたとき:Arrayに値を格納
            @Override
            public void onClick(View v) {
                // newVal ends as 1 when the click leaves the box checked and as -1 when it leaves
                // it unchecked, so the starting 0 is never sent. The same number is both the
                // change for OnChanged and the state for SetSdkView.
                int newVal = 0;
                if (((CheckBox) v).isChecked()) {
                    newVal = 1;
                } else if(!((CheckBox) v).isChecked()) {
                    newVal = -1;
                }
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("SP", String.valueOf(newVal));
                    listener.SetSdkView("SP", newVal);
                }
            }
        });
        
        // GP, Konoji and OneHand repeat the SP handler under their own keys.
        GP = (CheckBox) view.findViewById(R.id.GP_chk);
        GP.setOnClickListener(new View.OnClickListener() {

            // チェックボックスが変更されたとき:Arrayに値を格納
            @Override
            public void onClick(View v) {
                int newVal = 0;
                if (((CheckBox) v).isChecked()) {
                    newVal = 1;
                } else if(!((CheckBox) v).isChecked()) {
                    newVal = -1;
                }
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("GP", String.valueOf(newVal));
                    listener.SetSdkView("GP", newVal);
                }
            }
        });
        
        Konoji = (CheckBox) view.findViewById(R.id.konoji_chk);
        Konoji.setOnClickListener(new View.OnClickListener() {

            // チェックボックスが変更されたとき:Arrayに値を格納
            @Override
            public void onClick(View v) {
                int newVal = 0;
                if (((CheckBox) v).isChecked()) {
                    newVal = 1;
                } else if(!((CheckBox) v).isChecked()) {
                    newVal = -1;
                }
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("Konoji", String.valueOf(newVal));
                    listener.SetSdkView("Konoji", newVal);
                }
            }
        });
        
        OneHand = (CheckBox) view.findViewById(R.id.oneHand_chk);
        OneHand.setOnClickListener(new View.OnClickListener() {

            // チェックボックスが変更されたとき:Arrayに値を格納
            @Override
            public void onClick(View v) {
                int newVal = 0;
                if (((CheckBox) v).isChecked()) {
                    newVal = 1;
                } else if(!((CheckBox) v).isChecked()) {
                    newVal = -1;
                }
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("OneHand", String.valueOf(newVal));
                    listener.SetSdkView("OneHand", newVal);
                }
            }
        });
        
        other = (NumberPicker) view.findViewById(R.id.other_pick);
        other.setMaxValue(100);
        other.setMinValue(0);
        other.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // ピッカー編集時、値をArrayに格納
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity instanceof OnChangeListener) {
                    listener.OnChanged("Other", String.valueOf(newVal - oldVal));
                    listener.SetSdkView("Other", newVal);
                }
            }
        });
        // 乗客ページのレイアウトを返す
        return view;
    }

    /**
     * 本数/人数リセット
     * ピッカーの値をすべて0に初期化
     * チェックボックスのチェックもすべて外す
     */
    public void countReset(){
        // NumberPicker.setValue does not call the value-change listener, and setChecked does not
        // fire the click listener. No change reaches the host from here, so MainActivity clears
        // its passengerArray alongside this call.
        stall.setValue(0);
        safe.setValue(0);
        gear.setValue(0);
        tire.setValue(0);
        other.setValue(0);
        SP.setChecked(false);
        GP.setChecked(false);
        Konoji.setChecked(false);
        OneHand.setChecked(false);
    }

}
