package com.umeng.message.push;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static int upush_notification_content_color = 0x7f06008c;
		public static int upush_notification_title_color = 0x7f06008d;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int umeng_p_btn_blue = 0x7f0800f2;
		public static int umeng_p_fb_close = 0x7f0800f3;
		public static int umeng_p_fb_mark = 0x7f0800f4;
		public static int umeng_p_fi_close = 0x7f0800f5;
		public static int umeng_p_fi_mark = 0x7f0800f6;
		public static int umeng_p_interstitial_mark = 0x7f0800f7;
		public static int umeng_p_sound_off = 0x7f0800f8;
		public static int umeng_p_sound_on = 0x7f0800f9;
	}

	public static final class id {
		private id() {
		}

		public static int um_interstitial_bottom = 0x7f0a0131;
		public static int um_interstitial_btn_detail = 0x7f0a0132;
		public static int um_interstitial_content = 0x7f0a0133;
		public static int um_interstitial_frame = 0x7f0a0134;
		public static int um_interstitial_iv_close = 0x7f0a0135;
		public static int um_interstitial_iv_logo = 0x7f0a0136;
		public static int um_interstitial_mark = 0x7f0a0137;
		public static int um_interstitial_tv_content = 0x7f0a0138;
		public static int um_interstitial_tv_title = 0x7f0a0139;
		public static int umeng_fi_close = 0x7f0a013c;
		public static int umeng_fi_img = 0x7f0a013d;
		public static int umeng_fi_mark = 0x7f0a013e;
		public static int upush_notification_app_name = 0x7f0a014e;
		public static int upush_notification_banner = 0x7f0a014f;
		public static int upush_notification_content = 0x7f0a0150;
		public static int upush_notification_content_layout = 0x7f0a0151;
		public static int upush_notification_date = 0x7f0a0152;
		public static int upush_notification_large_iv = 0x7f0a0153;
		public static int upush_notification_shade_iv = 0x7f0a0154;
		public static int upush_notification_small_icon = 0x7f0a0155;
		public static int upush_notification_title = 0x7f0a0156;
		public static int upush_notification_top_layout = 0x7f0a0157;
	}

	public static final class layout {
		private layout() {
		}

		public static int umeng_p_fi_layout = 0x7f0d0046;
		public static int umeng_p_interstitial_btm_layout = 0x7f0d0047;
		public static int umeng_p_interstitial_layout = 0x7f0d0048;
		public static int upush_notification_banner_layout = 0x7f0d004b;
		public static int upush_notification_shade_layout = 0x7f0d004c;
	}

	public static final class string {
		private string() {
		}
		public static int umeng_p_btn_detail = 0x7f1200c6;
	}
}
