package com.ericsson;

public final class R {

	public static final class raw {
		public static final int cats = 0x7f070000;
		public static final int issues = 0x7f070001;
		public static final int researchpapers = 0x7f070002;
		public static final int test = 0x7f070003;
		public static final int whitepapers = 0x7f070004;
		public static final int year = 0x7f070005;
	}

	public static final class string {
		public static final int actionbar_title_archive = 0x7f0c0000;
		public static final int actionbar_title_bookshelf = 0x7f0c0001;
		public static final int actionbar_title_review = 0x7f0c0002;
		public static final int actionbar_title_search = 0x7f0c0003;
		public static final int actionbar_title_subscription = 0x7f0c0004;
		public static final int active_downloads = 0x7f0c0005;
		public static final int alert_download_error_button_close = 0x7f0c0006;
		public static final int alert_download_error_message = 0x7f0c0007;
		public static final int alert_download_error_title = 0x7f0c0008;
		public static final int alert_download_mobile_network_button_no = 0x7f0c0009;
		public static final int alert_download_mobile_network_button_yes = 0x7f0c000a;
		public static final int alert_download_mobile_network_message = 0x7f0c000b;
		public static final int alert_download_mobile_network_title = 0x7f0c000c;
		public static final int alert_memory_message_1 = 0x7f0c000d;
		public static final int alert_memory_message_2 = 0x7f0c000e;
		public static final int alert_memory_message_3 = 0x7f0c000f;
		public static final int alert_memory_title = 0x7f0c0010;
		public static final int alert_network_error_title = 0x7f0c0011;
		public static final int alert_publication_download_error_message = 0x7f0c0012;
		public static final int alert_publication_download_error_title = 0x7f0c0013;
		public static final int app_name = 0x7f0c0014;
		public static final int auto_dowloads = 0x7f0c0015;
		public static final int bookshelf_fragment_menu_edit = 0x7f0c0016;
		public static final int bookshelf_fragment_menu_grid = 0x7f0c0017;
		public static final int bookshelf_fragment_menu_help = 0x7f0c0018;
		public static final int bookshelf_fragment_menu_list = 0x7f0c0019;
		public static final int bookshelf_fragment_menu_search = 0x7f0c001a;
		public static final int bookshelf_fragment_menu_settings = 0x7f0c001b;
		public static final int bookshelf_fragment_search = 0x7f0c001c;
		public static final int bookshelf_fragment_subscription = 0x7f0c001d;
		public static final int btn_delete = 0x7f0c001e;
		public static final int com_crashlytics_android_build_id = 0x7f0c001f;
		public static final int dialog_new_publications_close = 0x7f0c0020;
		public static final int dialog_new_publications_title = 0x7f0c0021;
		public static final int ga_trackingId = 0x7f0c0022;
		public static final int gcm_registration_id = 0x7f0c0023;
		public static final int hello_world = 0x7f0c0024;
		public static final int menu_settings = 0x7f0c0025;
		public static final int model_url = 0x7f0c0026;
		public static final int open_reader = 0x7f0c0027;
		public static final int reader_fragment_menu_bookmarks = 0x7f0c0028;
		public static final int reader_fragment_menu_overview = 0x7f0c0029;
		public static final int reader_fragment_menu_share = 0x7f0c002a;
		public static final int review_content_of = 0x7f0c002b;
		public static final int sd_card_unmount_button = 0x7f0c002c;
		public static final int sd_card_unmount_text = 0x7f0c002d;
		public static final int sd_card_unmount_title = 0x7f0c002e;
		public static final int search_fragment_alert_sort_by_date = 0x7f0c002f;
		public static final int search_fragment_alert_sort_by_title = 0x7f0c0030;
		public static final int search_fragment_alert_sort_by_type = 0x7f0c0031;
		public static final int search_fragment_alert_sort_ok = 0x7f0c0032;
		public static final int search_fragment_alert_sort_title = 0x7f0c0033;
		public static final int search_fragment_bookshelf = 0x7f0c0034;
		public static final int search_fragment_btn_download = 0x7f0c0035;
		public static final int search_fragment_btn_search_now = 0x7f0c0036;
		public static final int search_fragment_field_selected_all_publications = 0x7f0c0037;
		public static final int search_fragment_field_selected_all_years = 0x7f0c0038;
		public static final int search_fragment_publication = 0x7f0c0039;
		public static final int search_fragment_topic = 0x7f0c003a;
		public static final int search_fragment_txt_inbookshelf = 0x7f0c003b;
		public static final int search_fragment_txt_not_found = 0x7f0c003c;
		public static final int search_fragment_year = 0x7f0c003d;
		public static final int subscription_url_lastactivity = 0x7f0c003e;
		public static final int subscription_url_newnodes = 0x7f0c003f;
		public static final int subscription_url_preview = 0x7f0c0040;
		public static final int subscription_url_start = 0x7f0c0041;
		public static final int subscription_url_subscribe = 0x7f0c0042;
		public static final int subscription_url_unsubscribe = 0x7f0c0043;
		public static final int title_archive_research = 0x7f0c0044;
		public static final int title_archive_review = 0x7f0c0045;
		public static final int title_archive_white = 0x7f0c0046;
	}

	public static final class xml {
		public static final int subscription = 0x7f060000;
	}

	public static final class anim {
		public static final int slide_out = 0x7f040000;
	}

	public static final class animator {
		public static final int card_flip_left_in = 0x7f050000;
		public static final int card_flip_left_out = 0x7f050001;
		public static final int card_flip_right_in = 0x7f050002;
		public static final int card_flip_right_out = 0x7f050003;
	}

	public static final class array {
		public static final int issue_archive_alert_sort_array = 0x7f080000;
		public static final int search_fragment_alert_sort_array = 0x7f080001;
	}

	public static final class attr {

		public static final int src = 0x7f010000;

		public static final int assetName = 0x7f010001;

		public static final int panEnabled = 0x7f010002;

		public static final int zoomEnabled = 0x7f010003;
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f090000;
		public static final int ga_debug = 0x7f090001;
		public static final int ga_reportUncaughtExceptions = 0x7f090002;
	}

	public static final class color {
		public static final int transparent = 0x7f0a0009;
		public static final int new_row_background = 0x7f0a0007;
		public static final int text_color = 0x7f0a0008;
		public static final int button_delete_default = 0x7f0a0002;
		public static final int button_search_default = 0x7f0a0004;
		public static final int button_all_default = 0x7f0a0000;
		public static final int button_all_pressed = 0x7f0a0001;
		public static final int button_delete_pressed = 0x7f0a0003;
		public static final int button_search_pressed = 0x7f0a0005;
		public static final int button_search_sort_by_pressed = 0x7f0a0006;
	}

	public static final class drawable {
		public static final int archive_ericsson_review = 0x7f020001;
		public static final int archive_header_1 = 0x7f020002;
		public static final int archive_header_2 = 0x7f020003;
		public static final int archive_research_papers = 0x7f020004;
		public static final int archive_white_papers = 0x7f020005;
		public static final int ic_filter = 0x7f020015;
		public static final int download_pres = 0x7f020014;
		public static final int arrow_down = 0x7f020006;
		public static final int bookmark = 0x7f02000a;
		public static final int bookshelf = 0x7f02000b;
		public static final int delete_pres = 0x7f020012;
		public static final int badge = 0x7f020009;
		public static final int download = 0x7f020013;
		public static final int bookshelf_background = 0x7f02000c;
		public static final int background = 0x7f020007;
		public static final int button_background = 0x7f02000d;
		public static final int button_delete_background = 0x7f02000e;
		public static final int button_search_background = 0x7f02000f;
		public static final int button_search_sort_background = 0x7f020010;
		public static final int delete = 0x7f020011;
		public static final int ic_menu_copy = 0x7f020017;
		public static final int ic_menu_edit = 0x7f020018;
		public static final int ic_menu_edit_press = 0x7f020019;
		public static final int ic_menu_help = 0x7f02001a;
		public static final int ic_menu_labels_pres = 0x7f02001d;
		public static final int ic_menu_labels = 0x7f02001b;
		public static final int ic_menu_labels_default = 0x7f02001c;
		public static final int ic_menu_new_label = 0x7f02001e;
		public static final int ic_launcher = 0x7f020016;
		public static final int ic_menu_search = 0x7f02001f;
		public static final int ic_menu_settings = 0x7f020020;
		public static final int ic_menu_share = 0x7f020021;
		public static final int ic_select_all = 0x7f020026;
		public static final int ic_menu_sort_by_size = 0x7f020022;
		public static final int ic_select_not = 0x7f020027;
		public static final int ic_menu_trash = 0x7f020023;
		public static final int ic_menu_view_as_grid = 0x7f020024;
		public static final int ic_menu_view_as_list = 0x7f020025;
		public static final int lable_new = 0x7f020028;
		public static final int logo_background = 0x7f020029;
		public static final int new_for_row = 0x7f02002a;
		public static final int no_preview = 0x7f02002b;
		public static final int section_bookshelf = 0x7f02002c;
		public static final int actionbar_background = 0x7f020000;
		public static final int background_app = 0x7f020008;
	}

	public static final class id {
		public static final int btn_bookshelf = 0x7f0f0001;
		public static final int txt_actionbar_custom_title = 0x7f0f0000;
		public static final int ll_shelf_container = 0x7f0f0008;
		public static final int gv_shelf = 0x7f0f0009;
		public static final int textView1 = 0x7f0f0035;
		public static final int lv_archive = 0x7f0f0003;
		public static final int txt_ArchiveTitle = 0x7f0f0002;
		public static final int BookShelf_gridView = 0x7f0f0004;
		public static final int listView_cat = 0x7f0f0030;
		public static final int listShelfItem = 0x7f0f0005;
		public static final int list = 0x7f0f0047;
		public static final int gi_page = 0x7f0f0013;
		public static final int ll_container = 0x7f0f0014;
		public static final int imgBtn_delete = 0x7f0f0016;
		public static final int pb_delete = 0x7f0f0015;
		public static final int checkBox = 0x7f0f0017;
		public static final int imbtn_select_all = 0x7f0f001b;
		public static final int imgBtn_download = 0x7f0f0018;
		public static final int pb_download = 0x7f0f0019;
		public static final int listView1 = 0x7f0f0007;
		public static final int ll_stat_pub = 0x7f0f000e;
		public static final int txt_title = 0x7f0f000f;
		public static final int txt_desc = 0x7f0f0010;
		public static final int progressBar = 0x7f0f0011;
		public static final int txt_inBookShelf = 0x7f0f0012;
		public static final int iv_page = 0x7f0f0024;
		public static final int imageView2 = 0x7f0f003f;
		public static final int sw_sub = 0x7f0f001d;
		public static final int txt_sub_sec_title = 0x7f0f001e;
		public static final int txt_title_section = 0x7f0f001a;
		public static final int titleDivider = 0x7f0f001c;
		public static final int progress_download_pub = 0x7f0f003d;
		public static final int txt_sectionTitle = 0x7f0f003e;
		public static final int textView2 = 0x7f0f002a;
		public static final int pager = 0x7f0f0026;
		public static final int radioButton1 = 0x7f0f0036;
		public static final int img_review_book = 0x7f0f0029;
		public static final int webView1 = 0x7f0f0034;
		public static final int txt_Review_Title = 0x7f0f002b;
		public static final int txt_Review_Desc = 0x7f0f002c;
		public static final int ll_overview_container = 0x7f0f0025;
		public static final int lv_review = 0x7f0f0028;
		public static final int book_image = 0x7f0f000a;
		public static final int book_title = 0x7f0f000b;
		public static final int book_date = 0x7f0f000c;
		public static final int book_cat = 0x7f0f000d;
		public static final int txt_search_string = 0x7f0f0040;
		public static final int btn_download = 0x7f0f003c;
		public static final int imageView1 = 0x7f0f0006;
		public static final int btn_search = 0x7f0f0041;
		public static final int main_fragment_layout = 0x7f0f0020;
		public static final int listView_search = 0x7f0f0042;
		public static final int message_not_found = 0x7f0f0043;
		public static final int main_reader_container = 0x7f0f0021;
		public static final int main_reader_progressBar = 0x7f0f0022;
		public static final int btn_cat_select_all = 0x7f0f002f;
		public static final int text1 = 0x7f0f0033;
		public static final int btn_filter_ok = 0x7f0f0031;
		public static final int menu_action_delete = 0x7f0f0048;
		public static final int bookshelf_linerlayout = 0x7f0f001f;
		public static final int menu_list = 0x7f0f0049;
		public static final int menu_search = 0x7f0f004a;
		public static final int menu_settings = 0x7f0f004b;
		public static final int menu_help = 0x7f0f004d;
		public static final int menu_edit = 0x7f0f004c;
		public static final int menu_sort = 0x7f0f004f;
		public static final int menu_grid = 0x7f0f004e;
		public static final int menu_overview = 0x7f0f0050;
		public static final int menu_bookmarks = 0x7f0f0051;
		public static final int menu_share = 0x7f0f0052;
		public static final int menu_search_param = 0x7f0f0053;
		public static final int txt_Title = 0x7f0f002e;
		public static final int rb_sort_by_title = 0x7f0f0037;
		public static final int rb_sort_by_date = 0x7f0f0039;
		public static final int rb_sort_by_type = 0x7f0f0038;
		public static final int txt_sort_by_title = 0x7f0f003a;
		public static final int txt_Date = 0x7f0f003b;
		public static final int gv_overview = 0x7f0f0027;
		public static final int button1 = 0x7f0f0032;
		public static final int textView3 = 0x7f0f0045;
		public static final int btn_change_year = 0x7f0f0046;
		public static final int imageButton = 0x7f0f0023;
		public static final int btn_sort_ok = 0x7f0f002d;
		public static final int btn_change_cat = 0x7f0f0044;
	}

	public static final class menu {
		public static final int menu_action_bookshelf = 0x7f0e0000;
		public static final int menu_bookshelf_grid = 0x7f0e0001;
		public static final int menu_bookshelf_list = 0x7f0e0002;
		public static final int menu_reader = 0x7f0e0003;
		public static final int menu_review_info = 0x7f0e0004;
		public static final int menu_searchfragment_sort = 0x7f0e0005;
	}

	public static final class layout {
		public static final int actionbar_bookshelf = 0x7f030000;
		public static final int actionbar_search = 0x7f030001;
		public static final int archive_info = 0x7f030002;
		public static final int bookshelf_fragment = 0x7f030003;
		public static final int bookshelf_listshelf_item = 0x7f030004;
		public static final int bookshelfheaderlogo = 0x7f030005;
		public static final int dialog_fragment_new_publications = 0x7f030006;
		public static final int item = 0x7f030007;
		public static final int item_book_listshelf = 0x7f030008;
		public static final int item_bookshelf = 0x7f030009;
		public static final int item_bookshelf_issue = 0x7f03000a;
		public static final int item_bookshelf_listview = 0x7f03000b;
		public static final int item_dialog_fragment_new_publications = 0x7f03000c;
		public static final int item_page_reader = 0x7f03000d;
		public static final int item_reviewarchive = 0x7f03000e;
		public static final int item_search_dialog_param = 0x7f03000f;
		public static final int item_search_listview = 0x7f030010;
		public static final int item_section_search_dialog_param = 0x7f030011;
		public static final int item_sub_item = 0x7f030012;
		public static final int item_sub_section = 0x7f030013;
		public static final int main_fragment_view = 0x7f030014;
		public static final int main_reader_layout = 0x7f030015;
		public static final int new_publications_title = 0x7f030016;
		public static final int page = 0x7f030017;
		public static final int reader_item_overview = 0x7f030018;
		public static final int reader_main_layout = 0x7f030019;
		public static final int reader_overview_fragment = 0x7f03001a;
		public static final int review_info = 0x7f03001b;
		public static final int reviewheader = 0x7f03001c;
		public static final int search = 0x7f03001d;
		public static final int search_dialog_fragment_param_cat = 0x7f03001e;
		public static final int search_dialog_fragment_param_mobile = 0x7f03001f;
		public static final int search_filter = 0x7f030020;
		public static final int search_popup = 0x7f030021;
		public static final int search_popup_sort_by = 0x7f030022;
		public static final int search_popup_sort_by_title = 0x7f030023;
		public static final int search_popup_title = 0x7f030024;
		public static final int section_bookshelf = 0x7f030025;
		public static final int serch_fragment = 0x7f030026;
		public static final int subscription = 0x7f030027;
	}

	public static final class integer {
		public static final int card_flip_time_full = 0x7f0b0000;
		public static final int card_flip_time_half = 0x7f0b0001;
		public static final int ericsson_review_id = 0x7f0b0002;
		public static final int research_papers_id = 0x7f0b0003;
		public static final int white_papers_id = 0x7f0b0004;
	}

	public static final class styleable {
		public static final int[] SubsamplingScaleImageView = { 0x7f010000,
			0x7f010001, 0x7f010002, 0x7f010003 };
		public static final int SubsamplingScaleImageView_assetName = 1;
		public static final int SubsamplingScaleImageView_panEnabled = 2;
		public static final int SubsamplingScaleImageView_src = 0;
		public static final int SubsamplingScaleImageView_zoomEnabled = 3;
	}
	
	public static final class style {
		public static final int AppTheme = 0x7f0d0002;
		public static final int AppTheme_Main = 0x7f0d0003;
		public static final int AppBaseTheme = 0x7f0d0001;
		public static final int button = 0x7f0d0006;
		public static final int edittext = 0x7f0d0007;
		public static final int Widget_ericsson_ActionBar = 0x7f0d0004;
		public static final int Widget_ericsson_ActionBar_Icon = 0x7f0d0005;
		public static final int ActionBarTitleText = 0x7f0d0000;
	}
}
