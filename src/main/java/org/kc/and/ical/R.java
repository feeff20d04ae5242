package org.kc.and.ical;

public final class R {
    public static final class array {
        public static final int availability=0x7f09000a;
        public static final int availabilityValues=0x7f09000b;
        public static final int calendarTypes=0x7f090000;
        public static final int calendarTypesValues=0x7f090001;
        public static final int sourceTypes=0x7f090002;
        public static final int sourceTypesValues=0x7f090003;
        public static final int urlTypes=0x7f090004;
        public static final int urlTypesValues=0x7f090005;
        public static final int syncDirections=0x7f090006;
        public static final int syncDirectionsValues=0x7f090007;
        /** Status
         */
        public static final int status=0x7f090008;
        public static final int statusValues=0x7f090009;
        public static final int reminderTimes=0x7f09000c;
        public static final int reminderTimesValues=0x7f09000d;
        public static final int timezones=0x7f09000e;
        public static final int timezonesValues=0x7f09000f;
    }
    public static final class attr {
    }
    public static final class bool {
        /** Enable automatic activity tracking.
         */
        public static final int ga_autoActivityTracking=0x7f060000;
        /** Enable reporting uncaught exceptions using Google Analytics.
         */
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int black=0x7f080000;
        public static final int file_dialog_gray=0x7f080001;
    }
    public static final class drawable {
        public static final int bug=0x7f020000;
        public static final int dummy=0x7f020001;
        public static final int facebook=0x7f020002;
        public static final int file=0x7f020003;
        public static final int folder=0x7f020004;
        public static final int help=0x7f020005;
        public static final int hint_background=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int notify_icon=0x7f020008;
        public static final int timepicker_down_btn=0x7f020009;
        public static final int timepicker_down_disabled=0x7f02000a;
        public static final int timepicker_down_disabled_focused=0x7f02000b;
        public static final int timepicker_down_normal=0x7f02000c;
        public static final int timepicker_down_pressed=0x7f02000d;
        public static final int timepicker_down_selected=0x7f02000e;
        public static final int timepicker_input=0x7f02000f;
        public static final int timepicker_input_disabled=0x7f020010;
        public static final int timepicker_input_normal=0x7f020011;
        public static final int timepicker_input_pressed=0x7f020012;
        public static final int timepicker_input_selected=0x7f020013;
        public static final int timepicker_up_btn=0x7f020014;
        public static final int timepicker_up_disabled=0x7f020015;
        public static final int timepicker_up_disabled_focused=0x7f020016;
        public static final int timepicker_up_normal=0x7f020017;
        public static final int timepicker_up_pressed=0x7f020018;
        public static final int timepicker_up_selected=0x7f020019;
    }
    public static final class id {
        public static final int allday=0x7f0c0041;
        public static final int apptitle=0x7f0c0023;
        public static final int availability=0x7f0c0049;
        public static final int btnClose=0x7f0c000d;
        public static final int btnReport=0x7f0c000c;
        public static final int caldav_info=0x7f0c0001;
        public static final int caldav_info_head=0x7f0c0000;
        public static final int cancle=0x7f0c000a;
        public static final int close_preview=0x7f0c001f;
        public static final int color=0x7f0c0031;
        public static final int day=0x7f0c0002;
        public static final int day_label=0x7f0c0003;
        public static final int decrement=0x7f0c0030;
        public static final int description=0x7f0c0037;
        public static final int dtend=0x7f0c003d;
        public static final int dtstart=0x7f0c003b;
        public static final int duration=0x7f0c003f;
        public static final int exdate=0x7f0c0051;
        public static final int export_preferences=0x7f0c0056;
        public static final int exrule=0x7f0c004f;
        public static final int fdButtonCancel=0x7f0c0019;
        public static final int fdButtonCreate=0x7f0c001a;
        public static final int fdButtonNew=0x7f0c0014;
        public static final int fdButtonSelect=0x7f0c0015;
        public static final int fdEditTextFile=0x7f0c0018;
        public static final int fdLinearLayoutCreate=0x7f0c0016;
        public static final int fdLinearLayoutList=0x7f0c0012;
        public static final int fdLinearLayoutSelect=0x7f0c0013;
        public static final int fdrowimage=0x7f0c001c;
        public static final int fdrowtext=0x7f0c001d;
        public static final int help_text=0x7f0c001e;
        public static final int hour=0x7f0c0004;
        public static final int hour_label=0x7f0c0005;
        public static final int icon=0x7f0c0021;
        public static final int image=0x7f0c002a;
        public static final int import_preferences=0x7f0c0057;
        public static final int increment=0x7f0c002e;
        public static final int launcher_accounts=0x7f0c0025;
        public static final int launcher_accounts_hint=0x7f0c0026;
        public static final int launcher_bug=0x7f0c0028;
        public static final int launcher_facebook=0x7f0c0027;
        public static final int layout=0x7f0c0032;
        public static final int line=0x7f0c0022;
        public static final int location=0x7f0c0043;
        public static final int minute=0x7f0c0006;
        public static final int minute_label=0x7f0c0007;
        public static final int ok=0x7f0c000b;
        public static final int organizer=0x7f0c0045;
        public static final int path=0x7f0c001b;
        public static final int preview=0x7f0c0055;
        public static final int preview_allday_row=0x7f0c0040;
        public static final int preview_availability_row=0x7f0c0048;
        public static final int preview_description_row=0x7f0c0036;
        public static final int preview_dtend_row=0x7f0c003c;
        public static final int preview_dtstart_row=0x7f0c003a;
        public static final int preview_duration_row=0x7f0c003e;
        public static final int preview_exdate_row=0x7f0c0050;
        public static final int preview_exrule_row=0x7f0c004e;
        public static final int preview_list=0x7f0c0020;
        public static final int preview_location_row=0x7f0c0042;
        public static final int preview_organizer_row=0x7f0c0044;
        public static final int preview_rdate_row=0x7f0c004c;
        public static final int preview_reminders_row=0x7f0c0052;
        public static final int preview_rrule_row=0x7f0c004a;
        public static final int preview_status_row=0x7f0c0046;
        public static final int preview_timezone_row=0x7f0c0038;
        public static final int preview_title_row=0x7f0c0035;
        public static final int progress=0x7f0c002d;
        public static final int rdate=0x7f0c004d;
        public static final int relativeLayout01=0x7f0c0011;
        public static final int reminders=0x7f0c0053;
        public static final int rrule=0x7f0c004b;
        public static final int save_settings=0x7f0c0034;
        public static final int scrollView1=0x7f0c000f;
        public static final int second=0x7f0c0008;
        public static final int second_label=0x7f0c0009;
        public static final int show_help=0x7f0c0029;
        public static final int status=0x7f0c0047;
        public static final int summary=0x7f0c0033;
        public static final int test_connection=0x7f0c0054;
        public static final int text=0x7f0c002c;
        public static final int textViewFilename=0x7f0c0017;
        public static final int timepicker_input=0x7f0c002f;
        public static final int timezone=0x7f0c0039;
        public static final int title=0x7f0c002b;
        public static final int txtErrorMessage=0x7f0c000e;
        public static final int txtExceptionText=0x7f0c0010;
        public static final int welcome=0x7f0c0024;
    }
    public static final class integer {
        /** Dispatch interval to use.
         */
        public static final int ga_dispatchPeriod=0x7f070000;
    }
    public static final class layout {
        public static final int caldav_info=0x7f030000;
        public static final int duration_picker=0x7f030001;
        public static final int error_activity=0x7f030002;
        public static final int file_dialog_main=0x7f030003;
        public static final int file_dialog_row=0x7f030004;
        public static final int help=0x7f030005;
        public static final int import_preview=0x7f030006;
        public static final int launcher=0x7f030007;
        public static final int notify_error=0x7f030008;
        public static final int notify_progress=0x7f030009;
        public static final int number_picker=0x7f03000a;
        public static final int preference_color=0x7f03000b;
        public static final int preference_information=0x7f03000c;
        public static final int preferences=0x7f03000d;
        public static final int preview_event=0x7f03000e;
    }
    public static final class menu {
        public static final int preferences_menu=0x7f0b0000;
    }
    public static final class string {
        public static final int account_settings_action_summary=0x7f05005c;
        public static final int account_settings_action_title=0x7f05005b;
        /** Account Settings
         */
        public static final int account_settings_activity_title=0x7f050054;
        /** Account Settings - Buttons
         */
        public static final int account_settings_button_load_from_file=0x7f050059;
        public static final int account_settings_button_preview=0x7f050056;
        public static final int account_settings_button_save=0x7f050055;
        public static final int account_settings_button_save_to_file=0x7f050058;
        public static final int account_settings_button_test_connection=0x7f050057;
        public static final int account_settings_caldav_calendars_summary=0x7f050077;
        public static final int account_settings_caldav_calendars_title=0x7f050076;
        public static final int account_settings_caldav_hint=0x7f050078;
        public static final int account_settings_caldav_principals_summary=0x7f050075;
        public static final int account_settings_caldav_principals_title=0x7f050074;
        public static final int account_settings_caldav_suspended=0x7f0500ac;
        public static final int account_settings_calendar_category_title=0x7f05005d;
        public static final int account_settings_calendar_chooser_summary=0x7f050067;
        public static final int account_settings_calendar_chooser_title=0x7f050066;
        public static final int account_settings_calendar_color_summary=0x7f050064;
        public static final int account_settings_calendar_color_title=0x7f050063;
        public static final int account_settings_calendar_hint_and233=0x7f05005e;
        public static final int account_settings_calendar_hint_and30=0x7f05005f;
        public static final int account_settings_calendar_name_summary=0x7f050062;
        public static final int account_settings_calendar_name_title=0x7f050061;
        public static final int account_settings_calendar_type_title=0x7f050065;
        public static final int account_settings_category_title=0x7f05005a;
        public static final int account_settings_change_alert=0x7f050060;
        public static final int account_settings_change_calendar_type_message=0x7f0500ab;
        public static final int account_settings_change_calendar_type_title=0x7f0500aa;
        public static final int account_settings_choose_account=0x7f0500a9;
        public static final int account_settings_defaults_availability=0x7f0500a1;
        public static final int account_settings_defaults_availability_summary=0x7f0500a2;
        public static final int account_settings_defaults_category_title=0x7f05009c;
        public static final int account_settings_defaults_import=0x7f05009d;
        public static final int account_settings_defaults_import_summary=0x7f05009e;
        public static final int account_settings_defaults_status=0x7f05009f;
        public static final int account_settings_defaults_status_summary=0x7f0500a0;
        public static final int account_settings_intervall_inaktive=0x7f0500a8;
        public static final int account_settings_keep_changes_summary=0x7f050088;
        public static final int account_settings_keep_changes_title=0x7f050087;
        public static final int account_settings_notify_active_summary=0x7f0500a5;
        public static final int account_settings_notify_active_title=0x7f0500a4;
        public static final int account_settings_notify_category_title=0x7f0500a3;
        public static final int account_settings_notify_errors_summary=0x7f0500a7;
        public static final int account_settings_notify_errors_title=0x7f0500a6;
        public static final int account_settings_reminder_category_title=0x7f050092;
        public static final int account_settings_reminder_minutes_summary=0x7f050098;
        public static final int account_settings_reminder_minutes_title=0x7f050097;
        public static final int account_settings_reminders_active_summary=0x7f050096;
        public static final int account_settings_reminders_active_title=0x7f050095;
        public static final int account_settings_source_category_title=0x7f050068;
        public static final int account_settings_source_file_summary=0x7f05006c;
        public static final int account_settings_source_file_title=0x7f05006b;
        public static final int account_settings_source_type_summary=0x7f05006a;
        public static final int account_settings_source_type_title=0x7f050069;
        public static final int account_settings_source_url_summary=0x7f05006e;
        public static final int account_settings_source_url_title=0x7f05006d;
        public static final int account_settings_sync_category_title=0x7f050083;
        public static final int account_settings_sync_direction_summary=0x7f050085;
        public static final int account_settings_sync_direction_summary_disabled=0x7f050086;
        public static final int account_settings_sync_direction_title=0x7f050084;
        public static final int account_settings_sync_interval_dialog_title=0x7f05008b;
        public static final int account_settings_sync_interval_summary=0x7f05008a;
        public static final int account_settings_sync_interval_title=0x7f050089;
        public static final int account_settings_sync_wifi_delay_summary=0x7f050091;
        public static final int account_settings_sync_wifi_delay_title=0x7f050090;
        public static final int account_settings_sync_wifi_ssids_summary=0x7f05008f;
        public static final int account_settings_sync_wifi_ssids_title=0x7f05008e;
        public static final int account_settings_sync_wifi_start_summary=0x7f05008d;
        public static final int account_settings_sync_wifi_start_title=0x7f05008c;
        public static final int account_settings_timezone_summary=0x7f05009b;
        public static final int account_settings_timezone_title=0x7f05009a;
        public static final int account_settings_timezones_category_title=0x7f050099;
        public static final int account_settings_url_auth_category_title=0x7f050079;
        public static final int account_settings_url_auth_password_summary=0x7f05007f;
        public static final int account_settings_url_auth_password_title=0x7f05007e;
        public static final int account_settings_url_auth_required_summary=0x7f05007b;
        public static final int account_settings_url_auth_required_title=0x7f05007a;
        public static final int account_settings_url_auth_user_summary=0x7f05007d;
        public static final int account_settings_url_auth_user_title=0x7f05007c;
        public static final int account_settings_url_category_title=0x7f05006f;
        public static final int account_settings_url_cert_category_title=0x7f050080;
        public static final int account_settings_url_cert_disable_summary=0x7f050082;
        public static final int account_settings_url_cert_disable_title=0x7f050081;
        public static final int account_settings_url_connection_type_summary=0x7f050071;
        public static final int account_settings_url_connection_type_title=0x7f050070;
        public static final int account_settings_url_summary=0x7f050073;
        public static final int account_settings_url_title=0x7f050072;
        public static final int account_settings_valarms_active_summary=0x7f050094;
        public static final int account_settings_valarms_active_title=0x7f050093;
        public static final int app_name=0x7f050007;
        public static final int caldav_info_head=0x7f050015;
        public static final int caldav_info_text=0x7f050016;
        public static final int caldav_info_title=0x7f050014;
        public static final int close=0x7f050012;
        public static final int connection_error_authentification=0x7f05002f;
        public static final int connection_error_bad_Request=0x7f050030;
        public static final int connection_error_caldav_error=0x7f05002b;
        public static final int connection_error_caldav_logon=0x7f05002a;
        public static final int connection_error_caldav_not_found=0x7f05002c;
        public static final int connection_error_cant_create_file=0x7f05002d;
        public static final int connection_error_cant_export=0x7f05002e;
        public static final int connection_error_cant_open_file=0x7f050021;
        public static final int connection_error_cant_open_stream=0x7f050025;
        public static final int connection_error_file_not_found=0x7f050020;
        public static final int connection_error_ics_parser=0x7f050022;
        public static final int connection_error_malformed_url=0x7f050026;
        public static final int connection_error_no_path=0x7f05001f;
        public static final int connection_error_no_ssl_policy=0x7f050028;
        public static final int connection_error_out_of_memory=0x7f050023;
        public static final int connection_error_preference_validation=0x7f05001e;
        public static final int connection_error_timeout=0x7f050029;
        public static final int connection_error_unknown=0x7f05001d;
        public static final int connection_error_unsupported_op=0x7f050024;
        public static final int connection_error_untrusted_cert=0x7f050027;
        /** General strings for connection-test dialog
         */
        public static final int connection_test_message_connecting=0x7f050019;
        public static final int connection_test_message_reading=0x7f05001a;
        public static final int connection_test_show_exception=0x7f05001c;
        public static final int connection_test_success=0x7f05001b;
        public static final int connection_test_title=0x7f050018;
        public static final int crash_dialog_comment_prompt=0x7f05000e;
        public static final int crash_dialog_ok_toast=0x7f05000f;
        public static final int crash_dialog_text=0x7f05000d;
        public static final int crash_dialog_title=0x7f05000c;
        public static final int crash_notif_text=0x7f05000b;
        public static final int crash_notif_ticker_text=0x7f050009;
        public static final int crash_notif_title=0x7f05000a;
        public static final int crash_toast_text=0x7f050008;
        public static final int default_calendar_name=0x7f0500ad;
        public static final int duration_picker_days=0x7f050001;
        public static final int duration_picker_hours=0x7f050002;
        public static final int duration_picker_minutes=0x7f050003;
        public static final int duration_picker_seconds=0x7f050004;
        public static final int empty_dummy=0x7f050006;
        public static final int error_activity_title=0x7f050010;
        public static final int error_message_account_failure=0x7f0500b0;
        public static final int error_message_account_load_fail=0x7f0500af;
        public static final int error_message_input_validation=0x7f0500b1;
        public static final int error_message_need_calendar=0x7f0500b7;
        public static final int error_message_need_calendar_color=0x7f0500b3;
        public static final int error_message_need_calendar_name=0x7f0500b2;
        public static final int error_message_need_file_path=0x7f0500b4;
        public static final int error_message_need_url=0x7f0500b5;
        public static final int error_message_need_user=0x7f0500b6;
        public static final int error_message_title=0x7f0500ae;
        public static final int error_unknown=0x7f050013;
        public static final int event_availability_busy=0x7f0500c3;
        public static final int event_availability_free=0x7f0500c4;
        public static final int event_availability_unknown=0x7f0500c5;
        public static final int event_status_canceled=0x7f0500c6;
        public static final int event_status_confirmed=0x7f0500c7;
        public static final int event_status_trantative=0x7f0500c8;
        public static final int event_status_unknown=0x7f0500c9;
        /** Exports
         */
        public static final int export_done=0x7f0500b9;
        public static final int export_failed=0x7f0500ba;
        /** Feedback Dialog
         */
        public static final int feedback_dialog_bug=0x7f050041;
        public static final int feedback_dialog_feedback=0x7f050040;
        public static final int feedback_dialog_title=0x7f05003f;
        public static final int file_dialog_cancel=0x7f050036;
        public static final int file_dialog_cant_read_folder=0x7f050032;
        public static final int file_dialog_create=0x7f050037;
        public static final int file_dialog_file_explorer_title=0x7f050039;
        public static final int file_dialog_file_name=0x7f050035;
        public static final int file_dialog_location=0x7f050031;
        public static final int file_dialog_nnew=0x7f050033;
        public static final int file_dialog_no_data=0x7f050038;
        public static final int file_dialog_select=0x7f050034;
        public static final int ga_trackingId=0x7f050000;
        public static final int help_text=0x7f05003b;
        /** help dialog
         */
        public static final int help_title=0x7f05003a;
        /** Import Results
         */
        public static final int import_done=0x7f0500bb;
        public static final int import_failed=0x7f0500bc;
        public static final int import_preview_message_connecting=0x7f0500c0;
        public static final int import_preview_message_parseing=0x7f0500c2;
        public static final int import_preview_message_reading=0x7f0500c1;
        /** Launcher
         */
        public static final int launcher_accounts=0x7f05003d;
        public static final int launcher_accounts_hint=0x7f05003e;
        /** the welcome screen
         */
        public static final int launcher_welcome=0x7f05003c;
        public static final int msg_enter_since=0x7f0500b8;
        public static final int no=0x7f0500be;
        public static final int notification_bar_title=0x7f050042;
        public static final int notification_error=0x7f05004d;
        public static final int notification_error_account_is_null=0x7f05004e;
        public static final int notification_error_event_collection_failed=0x7f050053;
        public static final int notification_error_event_insert_failed=0x7f050052;
        public static final int notification_error_event_update_failed=0x7f050051;
        public static final int notification_error_preference_validation_failed=0x7f05004f;
        public static final int notification_error_preparation_failed=0x7f050050;
        public static final int notification_text_adding_reminders=0x7f050043;
        public static final int notification_text_collecting_events=0x7f05004a;
        public static final int notification_text_creating_export=0x7f05004b;
        public static final int notification_text_done=0x7f050049;
        public static final int notification_text_export_calendar=0x7f05004c;
        public static final int notification_text_insert_events=0x7f050044;
        public static final int notification_text_process_events=0x7f050046;
        public static final int notification_text_reading_calendar=0x7f050047;
        public static final int notification_text_sending_calendar=0x7f050048;
        public static final int notification_text_update_events=0x7f050045;
        public static final int num_null=0x7f050005;
        public static final int pick_a_color=0x7f050017;
        public static final int preview=0x7f0500bf;
        public static final int preview_allday=0x7f0500d2;
        public static final int preview_availability=0x7f0500d7;
        public static final int preview_date_headline=0x7f0500cd;
        public static final int preview_description=0x7f0500cc;
        public static final int preview_dtend=0x7f0500d0;
        public static final int preview_dtstart=0x7f0500cf;
        public static final int preview_duration=0x7f0500d1;
        public static final int preview_event_headline=0x7f0500ca;
        public static final int preview_exdate=0x7f0500dc;
        public static final int preview_exrule=0x7f0500db;
        public static final int preview_location=0x7f0500d4;
        public static final int preview_miscellaneous_headline=0x7f0500d3;
        public static final int preview_organizer=0x7f0500d5;
        public static final int preview_rdate=0x7f0500da;
        public static final int preview_reminders=0x7f0500de;
        public static final int preview_reminders_headline=0x7f0500dd;
        public static final int preview_repetition_headline=0x7f0500d8;
        public static final int preview_rrule=0x7f0500d9;
        public static final int preview_status=0x7f0500d6;
        public static final int preview_timezone=0x7f0500ce;
        public static final int preview_title=0x7f0500cb;
        public static final int report_error=0x7f050011;
        public static final int wifi_all=0x7f0500e2;
        public static final int wifi_choose_dialog_title=0x7f0500df;
        public static final int wifi_enable_dialog_text=0x7f0500e1;
        public static final int wifi_enable_dialog_title=0x7f0500e0;
        public static final int yes=0x7f0500bd;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int NotificationText=0x7f0a0002;
        public static final int NotificationTitle=0x7f0a0003;
    }
    public static final class xml {
        public static final int account_preferences=0x7f040000;
        public static final int authenticator=0x7f040001;
        public static final int preferences=0x7f040002;
        public static final int syncadapter=0x7f040003;
    }
}
