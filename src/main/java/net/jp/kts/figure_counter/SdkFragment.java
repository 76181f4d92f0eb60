/*
 * Runs a stopwatch and keeps a score on one screen. Three pickers add scaled damage to SDK and
 * total, and public methods add passenger points or reset the counts. The Start and Stop buttons
 * drive a Handler loop that calls update every 50 ms. Each tick writes the elapsed time into the
 * editable minute, second and tenth fields, adds a time penalty to the shown total and refreshes
 * the disqualification text. The fields startDate, startDateBackUp, stopDate, ms, isContinued and
 * isEdited link pause, resume and hand edits, and sp must be set in onCreateView before any tick
 * reads it.
 */
package net.jp.kts.figure_counter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

public class SdkFragment extends Fragment implements TextView.OnEditorActionListener{

	/**
	 * Set only in onCreateView, so update, damageChk and time need the view to exist before they
	 * run.
	 */
	protected SharedPreferences sp = null;
	
	/**
	 * SDK holds only picker damage, while total adds passenger points to it; the time penalty is
	 * shown on screen but never stored in total.
	 */
	public int SDK;
	public int total;
	private int minutes;
	private int seconds;
	private int milisecs;

	protected View v;

	private NumberPicker setsu;
	private NumberPicker datsu;
	private NumberPicker can;
	
	private EditText minute;
	private EditText second;
	private EditText mSecond;
	
	private LoopEngine loopEngine = new LoopEngine(); 

	/**
	 * The clock shows now minus startDate; Stop saves startDate and the stop moment so that the
	 * next Start can resume from the same reading.
	 */
	private long startDate; 
	private long startDateBackUp; 
	private long stopDate; 
	private long ms;
	
	/**
	 * isContinued stays true from the first Start until timeReset, isEdited marks a hand edit made
	 * before any Start, and msgSent lets the notice fire once per run.
	 */
	private boolean isContinued = false;
	private boolean isEdited = false;
	private boolean msgSent = false;
	
	private TextView TOTAL;
	private TextView PASSENGER;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		v = inflater.inflate(R.layout.sdk, container, false);
		
		// 接のNumberPickerの設定
		setsu = (NumberPicker)v.findViewById(R.id.setsu_pic);
		setsu.setMaxValue(50);
		setsu.setMinValue(0);
		
		setsu.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only the change is passed on, so scrolling from 3 to 5 adds 2 × 10 = 20.
				changeSDK(newVal, oldVal, "Setsu");
			}
		});

		// 脱のNumberPickerの設定
		// Number Pickerオブジェクトへの参照を取得
		datsu = (NumberPicker)v.findViewById(R.id.datsu_pic);
		// 最大値の設定
		datsu.setMaxValue(50);
		// 最小値の設定
		datsu.setMinValue(0);
		
		datsu.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				changeSDK(newVal, oldVal, "Datsu");
			}
		});
		
		// 缶のNumberPickerの設定
		can = (NumberPicker)v.findViewById(R.id.can_pic);
		// 最大値の設定
		can.setMaxValue(50);
		// 最小値の設定
		can.setMinValue(0);
				
		can.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				changeSDK(newVal, oldVal, "Can");
			}
		});
		
		// time editの設定
		minute = (EditText)v.findViewById(R.id.minute_edit);
		minute.setText("00");
		minute.setOnEditorActionListener(this);

		second = (EditText)v.findViewById(R.id.second_edit);
		second.setText("00");
		second.setOnEditorActionListener(this);
		
		mSecond = (EditText)v.findViewById(R.id.mSecond_edit);
		mSecond.setText("0");
		mSecond.setOnEditorActionListener(this);
		
		// 制限時間
		TextView limitTime = (TextView)v.findViewById(R.id.limitTime_txt);
		// The preference holds an index as a string; damageChk and time turn the same index into
		// minute and second limits, and the default is "1".
		int limitTimeVal = Integer.parseInt(sp.getString("basetime_list", "1"));
		String limitTimeEntry = getResources().getStringArray(R.array.basetime_array_entry)[limitTimeVal];
		String inpecName = sp.getString("name_edit", null);
		String limitTimeTxt = "( " + limitTimeEntry + " )";
		// The name is added only when it is stored and not empty.
		if(inpecName != null && inpecName.length() > 0){
			limitTimeTxt = "( " + limitTimeEntry + " / " + inpecName + " )"; 
		}else{
			limitTimeTxt = "( " + limitTimeEntry + " )";
		}
		limitTime.setText(limitTimeTxt);
		
		// start_btn(Button)の設定
		Button start = (Button)v.findViewById(R.id.start_btn);

		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDate = System.currentTimeMillis();
				
				// Pulling startDate back by ms makes the first run start at the typed time.
				if(isEdited){
					startDate -= ms;
					isEdited = false;
				}
				
				if(isContinued){
					// backup minus stopDate is minus the elapsed time at the pause, so after a
					// stop at 5000 ms the new startDate is now − 5000 and the clock goes on from 5
					// s.
					startDate += (startDateBackUp - stopDate);
				}
				
				// start calls handleMessage directly, so the first tick comes at once instead of
				// 50 ms later.
				loopEngine.start();
				isContinued = true;
			}
		});

		// stop_btn(Button)の設定
		Button stop = (Button)v.findViewById(R.id.stop_btn);

		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loopEngine.stop();
				startDateBackUp = startDate;
				stopDate = System.currentTimeMillis();
			}
		});
		
		TOTAL = (TextView)v.findViewById(R.id.totalExp_txt);
		PASSENGER = (TextView)v.findViewById(R.id.passenger_txt);
		
		return v;
	}
	
	@Override
	public void onResume() {
        // Preferences may have changed while the screen was away, so the limit text is built
        // again.
        super.onResume();
        
		// 制限時間
		TextView limitTime = (TextView)v.findViewById(R.id.limitTime_txt);
		int limitTimeVal = Integer.parseInt(sp.getString("basetime_list", "1"));
		String limitTimeEntry = getResources().getStringArray(R.array.basetime_array_entry)[limitTimeVal];
		String inpecName = sp.getString("name_edit", null);
		String limitTimeTxt = "( " + limitTimeEntry + " )";
		if(inpecName != null && inpecName.length() > 0){
			limitTimeTxt = "( " + limitTimeEntry + " / " + inpecName + " )"; 
		}else{
			limitTimeTxt = "( " + limitTimeEntry + " )";
		}
		limitTime.setText(limitTimeTxt);
		
		// This shows the bare total without the time penalty until the next tick adds it back.
		TOTAL.setText(Integer.toString(total));
	}
	
	/**
	 * Any editor action in one of the three fields reads all three, so a single bad field blocks
	 * the whole edit.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
		
		// An empty or non-numeric field leaves the clock as it is.
		int int_m, int_s, int_ms;
		try{
			int_m = Integer.parseInt(minute.getText().toString());
			int_s = Integer.parseInt(second.getText().toString());
			int_ms = Integer.parseInt(mSecond.getText().toString());
		}catch(NumberFormatException e){
			return(false);
		}
		
		// The third field holds tenths of a second.
		ms = int_m * 60000 + int_s * 1000 + int_ms * 100;
		
		if(isContinued){
			long ts = startDateBackUp - stopDate;
			// While paused, an edit shifts the backup so that backup minus stopDate becomes -ms.
			// With 5000 ms elapsed and ms = 8000, ts is -5000 and the backup shrinks by 3000, so the
			// next start shows 8 s.
			startDateBackUp -= (ts + ms);	
		}else{
			// The Start button clears this flag after using ms.
			isEdited = true;				
			Log.v("Log",Long.toString(ms));
		}
		// Returning true marks the editor action as handled.
		return(true);
	}
	
	@Override
	public void onDestroy() {
		// The loop holds this fragment and its views, so it ends with them.
		loopEngine.stop();
		super.onDestroy();
	}
	
	/**
	 * Created along with the fragment, so its messages run on the looper of the thread that built
	 * the fragment.
	 */
	class LoopEngine extends Handler{
		private boolean isUpdate;
		
	    public void start(){
	    	isUpdate = true;
	       	handleMessage(new Message());
	    }
	    public void stop() {
	    	isUpdate = false;
	    }
	    @Override
	    public void handleMessage(Message msg) {
	      // Dropping any waiting tick first keeps a second start from running two tick chains side
	      // by side.
	      removeMessages(0);
	      if(isUpdate){
	    	  update();
	    	  sendMessageDelayed(obtainMessage(0),50);
	      }
	    }
	}

	
	/**
	 * At 125300 ms elapsed this gives 125300/60000 = 2 minutes, 125 % 60 = 5 seconds and 1253 % 10
	 * = 3 tenths.
	 */
	public void update(){

		minutes = (int)((System.currentTimeMillis() - startDate) / 1000 / 60);
		seconds = (int)(((System.currentTimeMillis() - startDate) / 1000) % 60);
		milisecs = (int)(((System.currentTimeMillis() - startDate) / 100) % 10);

		minute.setText(String.format("%1$02d", minutes));
		second.setText(String.format("%1$02d", seconds));
		mSecond.setText(String.format("%1$01d", milisecs));

		// time and damageChk both read the minutes and seconds set just above, so they must run
		// after them.
		time();
		TextView dsq= (TextView)v.findViewById(R.id.dsq_txt);
		dsq.setText(damageChk());
		
		// 通知機能
		int ntfTime = sp.getInt("ntf_time", 20);
		// The notice fires once minutes reaches ntf_time, which defaults to 20; only timeReset
		// clears msgSent.
		if(sp.getBoolean("ntf_switch", false) && minutes >= ntfTime && !msgSent){
			sendNotification(ntfTime);
			msgSent = true;
		}
	}
	
	/**
	 * Only the text changes, and startDate is left as it is.
	 */
	public void reset(){

		minute.setText("00");
		second.setText("00");
		mSecond.setText("0");
		
	}
	
	/**
	 * The minute threshold goes to the host activity through OnNotificationSender.
	 */
	private void sendNotification(int ntfTime){
		Activity a = getActivity();
		OnNotificationSender sender = (OnNotificationSender) getActivity();
		if(a instanceof OnNotificationSender){
			sender.OnNotificationSent(ntfTime);
		}
	}

	public void changeSDK(int newVal, int oldVal, String type){
		int num = newVal - oldVal;
		if(type != null && type.equals("Setsu")){
			// Setsu counts 10 per step, and Datsu and Can count 20.
			num *= 10;
		}else if(type != null && (type.equals("Datsu") || type.equals("Can")) ){
			num *= 20;
		}else{
			if(type == null){
				type = "null";
			}
			Toast.makeText(getActivity(), "不明なキー \"" + type + "\" が代入されました", Toast.LENGTH_SHORT).show();
		}

		// Turning a picker down gives a negative num, and this sum is not clamped at zero the way
		// Passenger clamps total.
		SDK += num;
		total += num;

		TextView sdkExp=(TextView)v.findViewById(R.id.SDKExp_txt);
		sdkExp.setText(String.valueOf(SDK));

		TextView totalExp= (TextView)v.findViewById(R.id.totalExp_txt);
		totalExp.setText(String.valueOf(total));
		
		TextView dsq= (TextView)v.findViewById(R.id.dsq_txt);
		dsq.setText(damageChk());
	}

	public String damageChk(){		
		// 表記と制限時間の紐付け
		int splt = Integer.parseInt(sp.getString("basetime_list", "1"));
		switch(splt){
		case 0:
			splt = 7;
			break;
		case 1:
			splt = 8;
			break;
		case 2:
			splt = 9;
			break;
		case 3:
			splt = 10;
			break;
		case 4:
			splt = 9;
			break;
		}
		
		String str;
		// The check uses whole minutes, so with index 1 the time message first shows at 8:00.0;
		// damage counts only above 200, not at 200.
		if (SDK > 200 && minutes >= splt){
			str = "タイムオーバー, ダメージオーバーにより失格です。";
		}else if (SDK > 200){
			str = "ダメージオーバーにより失格です。";
		}else if (minutes >= splt){
			str = "タイムオーバーにより失格です。";
		}else{
			str = " ";
		}
		
		return str;
	}

	public void time(){
		int secondss = minutes * 60 + seconds;

		// The base time in seconds for each index goes from 120 to 300, and any index not listed
		// keeps 180.
		int spbt = 180;

		switch (Integer.parseInt(sp.getString("basetime_list", "1"))){
		case 0:
			spbt = 120;
			break;
		case 1:
			spbt = 180;
			break;
		case 2:
			spbt = 240;
			break;
		case 3:
			spbt = 300;
			break;
		case 4:
			spbt = 180;
			break;
		}

		// 基準時間超過による減点
		int time_genten = ((secondss - spbt) +1)/2;

		// Under or at the base time the shown total is not touched here.
		if (spbt < secondss){
			TOTAL.setText(Integer.toString(total + time_genten));
		}
	}
	
	public void Passenger(String key, String value){
		// A value that is not a number throws a NumberFormatException, and a negative value takes
		// points away.
		int valueInt = Integer.parseInt(value);
		
		if(key != null && key.equals("Stall")){
			valueInt *= 8;
		}else if(key != null && (key.equals("SafeCheck") || key.equals("Gear") || key.equals("Tire") || key.equals("OneHand")) ){
			valueInt *= 3;
		}else if(key != null && key.equals("Other")){
			valueInt *= 1;		
		}else if(key != null && (key.equals("SP") || key.equals("Konoji")) ){
			valueInt *= 30;
		}else if(key != null && key.equals("GP")){
			valueInt *= 50;
		}else{
			if(key == null){
				key = "null";
			}
			valueInt = 0;
			Toast.makeText(getActivity(), "不明なキー \"" + key + "\" が代入されました", Toast.LENGTH_SHORT).show();
		}
	
		total += valueInt;
	
		// Only here is total kept from going below zero.
		if (total < 0){
			total = 0;
		}
	
		TextView totalExp= (TextView)v.findViewById(R.id.totalExp_txt);
		totalExp.setText(String.valueOf(total));
	}

	public void setPassengerText(String value){
		if(value != null)
		PASSENGER.setText(value);
	}
	
	public void timeReset(){

		// After the stop no more ticks come, so the zeroed fields stay as they are.
		loopEngine.stop();
		
		reset();
		
		// Clearing isContinued makes the next Start measure from zero instead of using the pause
		// shift; isEdited is left as it is.
		isContinued = false;
		msgSent = false;
		
		Toast.makeText(getActivity(), "リセットしました", Toast.LENGTH_SHORT).show();
	}
	
	public void countReset(){
		// Both counters go to zero before the pickers move, and then the labels and the
		// disqualification text are written again from the zeroed values.
		total = 0;
		SDK = 0;
		setsu.setValue(0);
		datsu.setValue(0);
		can.setValue(0);
		
		TextView sdkExp=(TextView)v.findViewById(R.id.SDKExp_txt);
		sdkExp.setText(String.valueOf(SDK));

		TextView totalExp= (TextView)v.findViewById(R.id.totalExp_txt);
		totalExp.setText(String.valueOf(total));
		
		TextView dsq= (TextView)v.findViewById(R.id.dsq_txt);
		dsq.setText(damageChk());
		
		PASSENGER.setText("");
	}
}
