package com.eltara.golemon;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int error_message=0x7f040001;
        public static final int screen_background=0x7f040000;
    }
    public static final class drawable {
        public static final int button_m=0x7f020000;
        public static final int close=0x7f020001;
        public static final int close_dialog=0x7f020002;
        public static final int fb_bar1=0x7f020003;
        public static final int fb_bar2=0x7f020004;
        public static final int fblogin=0x7f020005;
        public static final int friend_tab=0x7f020006;
        public static final int friend_tab_focus=0x7f020007;
        public static final int friend_tab_focuse=0x7f020008;
        public static final int friend_tabe=0x7f020009;
        public static final int heart=0x7f02000a;
        public static final int ic=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int inbox_bg=0x7f02000e;
        public static final int lb_left_bg=0x7f02000f;
        public static final int medal_bg=0x7f020010;
        public static final int rank_bar=0x7f020011;
        public static final int rankback=0x7f020012;
        public static final int request_tab=0x7f020013;
        public static final int request_tab_focus=0x7f020014;
        public static final int request_tab_focuse=0x7f020015;
        public static final int request_tabe=0x7f020016;
        public static final int reward_01=0x7f020017;
        public static final int reward_02=0x7f020018;
        public static final int reward_03=0x7f020019;
        public static final int send_heart=0x7f02001a;
        public static final int week_rank=0x7f02001b;
    }
    public static final class id {
        public static final int billing_supported=0x7f060005;
        public static final int buy_button=0x7f060006;
        public static final int description=0x7f060001;
        public static final int item_choices=0x7f060007;
        public static final int item_name=0x7f060003;
        public static final int item_quantity=0x7f060004;
        public static final int log=0x7f06000a;
        public static final int message=0x7f060000;
        public static final int owned_items=0x7f060009;
        public static final int payload_edit_button=0x7f060008;
        public static final int payload_text=0x7f060002;
    }
    public static final class layout {
        public static final int billing_not_supported=0x7f030000;
        public static final int border=0x7f030001;
        public static final int edit_payload=0x7f030002;
        public static final int item_row=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class string {
        public static final int GoLemon=0x7f050001;
        public static final int android_test_canceled=0x7f05001d;
        public static final int android_test_item_unavailable=0x7f05001f;
        public static final int android_test_purchased=0x7f05001e;
        public static final int android_test_refunded=0x7f050020;
        public static final int app_name=0x7f050000;
        public static final int billing_not_supported_message=0x7f050009;
        public static final int billing_not_supported_title=0x7f050008;
        public static final int buy=0x7f05000f;
        public static final int cannot_connect_message=0x7f05000b;
        public static final int cannot_connect_title=0x7f05000a;
        public static final int confirm_btn_cancel_en=0x7f050027;
        public static final int confirm_btn_cancel_kr=0x7f050028;
        public static final int confirm_btn_confirm_en=0x7f050025;
        public static final int confirm_btn_confirm_kr=0x7f050026;
        public static final int confirm_message_quit_en=0x7f050023;
        public static final int confirm_message_quit_kr=0x7f050024;
        public static final int confirm_title_quit_en=0x7f050021;
        public static final int confirm_title_quit_kr=0x7f050022;
        public static final int edit_payload=0x7f050011;
        public static final int edit_payload_accept=0x7f050013;
        public static final int edit_payload_clear=0x7f050014;
        public static final int edit_payload_title=0x7f050012;
        public static final int help_url=0x7f05000e;
        public static final int invite_friends=0x7f050005;
        public static final int item1=0x7f050018;
        public static final int item2=0x7f050019;
        public static final int item3=0x7f05001a;
        public static final int item4=0x7f05001b;
        public static final int item5=0x7f05001c;
        public static final int items_for_sale=0x7f050015;
        public static final int items_you_own=0x7f050016;
        public static final int kakao_invite_message_en=0x7f050029;
        public static final int kakao_invite_message_kr=0x7f05002a;
        public static final int kakao_invite_title_en=0x7f05002b;
        public static final int kakao_invite_title_kr=0x7f05002c;
        public static final int learn_more=0x7f05000d;
        public static final int please_wait_en=0x7f050003;
        public static final int please_wait_kr=0x7f050002;
        public static final int recent_transactions=0x7f050017;
        public static final int restoring_transactions=0x7f05000c;
        public static final int select_item=0x7f050010;
        public static final int send_heart_en=0x7f050006;
        public static final int send_heart_kr=0x7f050004;
        public static final int welcome=0x7f050007;
    }
}
