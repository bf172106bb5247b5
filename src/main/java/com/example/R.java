package com.example;

public final class R {
   private R() {}

   public static final class xml {
      public static int backup_rules = 2132017152;
      public static int data_extraction_rules = 2132017153;
      public static int network_security_config = 2132017154;

      private xml() {}
   }

   public static final class style {
      public static int Theme_App_Starting = 2131886373;
      public static int Theme_MyApplication = 2131886396;

      private style() {}
   }

   public static final class string {
      public static int app_name = 2131820572;
      public static int error_disabled = 2131820603;
      public static int error_enter_password = 2131820604;
      public static int error_enter_username = 2131820605;
      public static int error_expired = 2131820606;
      public static int error_invalid_credentials = 2131820607;
      public static int error_network = 2131820608;
      public static int gcm_defaultSenderId = 2131820663;
      public static int google_api_key = 2131820664;
      public static int google_app_id = 2131820665;
      public static int google_crash_reporting_api_key = 2131820666;
      public static int google_storage_bucket = 2131820667;
      public static int project_id = 2131820729;
      public static int sleep_aquarium = 2131820734;
      public static int sleep_fire = 2131820735;
      public static int sleep_fish = 2131820736;
      public static int sleep_frame = 2131820737;
      public static int sleep_mode_subtitle = 2131820738;
      public static int sleep_mode_title = 2131820739;
      public static int sleep_quran = 2131820740;
      public static int sleep_rain = 2131820741;
      public static int sleep_sea = 2131820742;
      public static int sleep_video_error = 2131820743;
      public static int sleep_waterfall = 2131820744;

      private string() {}
   }

   public static final class mipmap {
      public static int ic_viu_logo_new = 2131623936;

      private mipmap() {}
   }

   public static final class drawable {
      public static int bg_cinema = 2131230799;
      public static int bg_home = 2131230800;
      public static int bg_kids = 2131230801;
      public static int bg_live = 2131230802;
      public static int bg_login = 2131230803;
      public static int bg_quran = 2131230804;
      public static int ic_aquarium = 2131230915;
      public static int ic_clapperboard_play = 2131230922;
      public static int ic_fish = 2131230923;
      public static int ic_viu_background = 2131230924;
      public static int ic_viu_banner_new = 2131230925;
      public static int ic_viu_foreground = 2131230926;
      public static int ic_viu_logo_asset = 2131230927;
      public static int ic_waterfall = 2131230928;
      public static int tunis_logo_gold = 2131230929;

      private drawable() {}
   }

   public static final class color {
      public static int black = 2131099681;
      public static int purple_200 = 2131099744;
      public static int purple_500 = 2131099745;
      public static int purple_700 = 2131099746;
      public static int teal_200 = 2131099759;
      public static int teal_700 = 2131099760;
      public static int white = 2131099765;

      private color() {}
   }
}
