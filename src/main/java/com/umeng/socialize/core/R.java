package com.umeng.socialize.core;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int umeng_socialize_back_icon = 0x7f0800fa;
		public static int umeng_socialize_btn_bg = 0x7f0800fb;
		public static int umeng_socialize_copy = 0x7f0800fc;
		public static int umeng_socialize_copyurl = 0x7f0800fd;
		public static int umeng_socialize_delete = 0x7f0800fe;
		public static int umeng_socialize_edit_bg = 0x7f0800ff;
		public static int umeng_socialize_menu_default = 0x7f080101;
		public static int umeng_socialize_more = 0x7f080102;
		public static int umeng_socialize_share_music = 0x7f080103;
		public static int umeng_socialize_share_video = 0x7f080104;
		public static int umeng_socialize_share_web = 0x7f080105;
	}

	public static final class id {
		private id() {
		}

		public static int progress_bar_parent = 0x7f0a00d9;
		public static int root = 0x7f0a00e0;
		public static int socialize_image_view = 0x7f0a00f8;
		public static int socialize_text_view = 0x7f0a00f9;
		public static int umeng_back = 0x7f0a013a;
		public static int umeng_del = 0x7f0a013b;
		public static int umeng_image_edge = 0x7f0a013f;
		public static int umeng_share_btn = 0x7f0a0140;
		public static int umeng_share_icon = 0x7f0a0141;
		public static int umeng_socialize_follow = 0x7f0a0142;
		public static int umeng_socialize_follow_check = 0x7f0a0143;
		public static int umeng_socialize_share_bottom_area = 0x7f0a0144;
		public static int umeng_socialize_share_edittext = 0x7f0a0145;
		public static int umeng_socialize_share_titlebar = 0x7f0a0146;
		public static int umeng_socialize_share_word_num = 0x7f0a0147;
		public static int umeng_socialize_titlebar = 0x7f0a0148;
		public static int umeng_title = 0x7f0a0149;
		public static int umeng_web_title = 0x7f0a014a;
		public static int webView = 0x7f0a0164;
	}

	public static final class layout {
		private layout() {
		}

		public static int socialize_share_menu_item = 0x7f0d003d;
		public static int umeng_socialize_oauth_dialog = 0x7f0d0049;
		public static int umeng_socialize_share = 0x7f0d004a;
	}

	public static final class string {
		private string() {
		}

		public static int umeng_socialize_sharetodouban = 0x7f1200c7;
		public static int umeng_socialize_sharetolinkin = 0x7f1200c8;
		public static int umeng_socialize_sharetorenren = 0x7f1200c9;
		public static int umeng_socialize_sharetosina = 0x7f1200ca;
		public static int umeng_socialize_sharetotencent = 0x7f1200cb;
		public static int umeng_socialize_sharetotwitter = 0x7f1200cc;
	}

	public static final class style {
		private style() {
		}

		public static int Theme_UMDefault = 0x7f130134;
		public static int umeng_socialize_popup_dialog = 0x7f13018f;
	}
}
