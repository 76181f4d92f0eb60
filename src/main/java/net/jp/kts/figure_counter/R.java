package net.jp.kts.figure_counter;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int basetime_array_entry=0x7f060000;
        public static final int basetime_array_val=0x7f060001;
        public static final int theme_entry=0x7f060002;
        public static final int theme_val=0x7f060003;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int button_blue=0x7f020000;
        public static final int divider_item=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class id {
        public static final int GP_chk=0x7f09000e;
        public static final int Passenger_Layout=0x7f090004;
        public static final int SDKExp_txt=0x7f090024;
        public static final int SDK_txt=0x7f090023;
        public static final int SP_chk=0x7f09000d;
        public static final int ScrollView01=0x7f090003;
        public static final int action_settings=0x7f090027;
        public static final int can_pic=0x7f090018;
        public static final int can_txt=0x7f090017;
        public static final int colon_txt=0x7f09001b;
        public static final int datsu_pic=0x7f090016;
        public static final int datsu_txt=0x7f090015;
        public static final int dot_txt=0x7f09001d;
        public static final int dsq_txt=0x7f090022;
        public static final int gear_pick=0x7f09000a;
        public static final int gear_txt=0x7f090009;
        public static final int konoji_chk=0x7f09000f;
        public static final int limitTime_txt=0x7f09001f;
        public static final int mSecond_edit=0x7f09001e;
        public static final int minute_edit=0x7f09001a;
        public static final int ntf_numPick=0x7f090002;
        public static final int oneHand_chk=0x7f090010;
        public static final int other_pick=0x7f090012;
        public static final int other_txt=0x7f090011;
        public static final int pager_layout=0x7f090000;
        public static final int pager_strip=0x7f090001;
        public static final int passenger_txt=0x7f090019;
        public static final int safeChk_pick=0x7f090008;
        public static final int safeChk_txt=0x7f090007;
        public static final int second_edit=0x7f09001c;
        public static final int setsu_pic=0x7f090014;
        public static final int setsu_txt=0x7f090013;
        public static final int stall_pick=0x7f090006;
        public static final int stall_txt=0x7f090005;
        public static final int start_btn=0x7f090020;
        public static final int stop_btn=0x7f090021;
        public static final int tire_pick=0x7f09000c;
        public static final int tire_txt=0x7f09000b;
        public static final int totalExp_txt=0x7f090026;
        public static final int total_txt=0x7f090025;
    }
    public static final class layout {
        public static final int divider=0x7f030000;
        public static final int main=0x7f030001;
        public static final int ntf_dialog=0x7f030002;
        public static final int passenger=0x7f030003;
        public static final int sdk=0x7f030004;
        public static final int settings=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f080000;
        public static final int settings=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int allclear=0x7f070001;
        public static final int app_name=0x7f070002;
        public static final int basetime=0x7f070003;
        public static final int bt_plz=0x7f070004;
        public static final int calc=0x7f070005;
        public static final int can=0x7f070006;
        public static final int clear=0x7f070007;
        public static final int clear_dialog=0x7f070008;
        public static final int colon=0x7f070009;
        public static final int datsu=0x7f07000a;
        public static final int dialog_canceled=0x7f07000b;
        public static final int dialog_no=0x7f07000c;
        public static final int dialog_yes=0x7f07000d;
        public static final int dot=0x7f07000e;
        public static final int expl_basetime=0x7f07000f;
        public static final int gear=0x7f070010;
        public static final int gp=0x7f070011;
        public static final int group=0x7f070012;
        public static final int group_changed=0x7f070013;
        public static final int group_plz=0x7f070014;
        public static final int keio=0x7f070015;
        public static final int menu_recalc=0x7f070016;
        public static final int menu_resetCount=0x7f070017;
        public static final int menu_resetTime=0x7f070018;
        public static final int menu_settings=0x7f070019;
        public static final int minus=0x7f07001a;
        public static final int name=0x7f07001b;
        public static final int name_changed=0x7f07001c;
        public static final int name_plz=0x7f07001d;
        public static final int nogroup=0x7f07001e;
        public static final int noname=0x7f07001f;
        public static final int oneHand=0x7f070020;
        public static final int page_PASSENGER=0x7f070021;
        public static final int page_SDK=0x7f070022;
        public static final int plus=0x7f070023;
        public static final int reset=0x7f070024;
        public static final int safecheck=0x7f070025;
        public static final int sdk=0x7f070026;
        public static final int setAs=0x7f070027;
        public static final int setsu=0x7f070028;
        public static final int settings=0x7f070029;
        public static final int sp=0x7f07002a;
        public static final int space=0x7f07002b;
        public static final int spinner_prompt=0x7f07002c;
        public static final int stall=0x7f07002d;
        public static final int start=0x7f07002e;
        public static final int stop=0x7f07002f;
        public static final int time_colon=0x7f070030;
        public static final int time_zero=0x7f070031;
        public static final int tire=0x7f070032;
        public static final int title=0x7f070033;
        public static final int total=0x7f070034;
        public static final int version=0x7f070035;
        public static final int webpage=0x7f070036;
        public static final int webpagesum=0x7f070037;
        public static final int zero=0x7f070038;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        /** Application theme */
        public static final int AppTheme=0x7f050001;
    }
}
