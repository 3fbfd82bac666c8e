package com.renvovel.app;

public final class R {
  private R() {}

  public static final class color {
    public static int accent_amber = 2131034137;

    public static int accent_cyan = 2131034138;

    public static int accent_green = 2131034139;

    public static int accent_pink = 2131034142;

    public static int accent_red = 2131034143;

    public static int bg_card = 2131034150;

    public static int bg_card2 = 2131034151;

    public static int bg_dark = 2131034152;

    public static int black = 2131034153;

    public static int divider = 2131034221;

    public static int grad_cyan_end = 2131034226;

    public static int grad_cyan_start = 2131034227;

    public static int grad_green_end = 2131034228;

    public static int grad_green_start = 2131034229;

    public static int grad_pink_end = 2131034230;

    public static int grad_pink_start = 2131034231;

    public static int grad_purple_end = 2131034232;

    public static int grad_purple_start = 2131034233;

    public static int primary = 2131034890;

    public static int primary_dark = 2131034891;

    public static int primary_light = 2131034894;

    public static int surface_glass = 2131034907;

    public static int text_muted = 2131034914;

    public static int text_primary = 2131034915;

    public static int text_secondary = 2131034916;

    public static int white = 2131034932;

    private color() {}
  }

  public static final class drawable {
    public static int bg_badge = 2131165305;

    public static int bg_card_cyan = 2131165306;

    public static int bg_card_green = 2131165307;

    public static int bg_card_purple = 2131165308;

    public static int bg_edittext_dark = 2131165309;

    public static int bg_glass_card = 2131165310;

    public static int bg_recommended_plan_outline = 2131165311;

    public static int header_login = 2131165346;

    public static int header_register = 2131165347;

    public static int ic_email_auth = 2131165359;

    public static int ic_key_auth = 2131165360;

    public static int ic_lock_auth = 2131165362;

    public static int ic_notification = 2131165370;

    public static int ic_onboarding_analytics = 2131165371;

    public static int ic_onboarding_automation = 2131165372;

    public static int ic_onboarding_welcome = 2131165373;

    public static int ic_person_auth = 2131165374;

    public static int ic_phone_auth = 2131165375;

    public static int ic_server_auth = 2131165377;

    public static int ic_star = 2131165378;

    public static int ic_templates = 2131165379;

    public static int logo = 2131165381;

    public static int logoapp = 2131165382;

    private drawable() {}
  }

  public static final class id {
    public static int appBar = 2131230807;

    public static int btnAdd = 2131230827;

    public static int btnBlacklist = 2131230828;

    public static int btnBuy = 2131230829;

    public static int btnCallSupport = 2131230830;

    public static int btnClearLogs = 2131230831;

    public static int btnDelete = 2131230832;

    public static int btnGrantPermissions = 2131230833;

    public static int btnHelp = 2131230834;

    public static int btnLogin = 2131230835;

    public static int btnLogout = 2131230836;

    public static int btnLogs = 2131230837;

    public static int btnNext = 2131230838;

    public static int btnPlans = 2131230839;

    public static int btnRefreshSub = 2131230840;

    public static int btnRegister = 2131230841;

    public static int btnSave = 2131230842;

    public static int btnSettings = 2131230843;

    public static int btnTemplates = 2131230844;

    public static int btnTestSms = 2131230845;

    public static int btnWaSupport = 2131230846;

    public static int cardPlan = 2131230855;

    public static int etApiKey = 2131230938;

    public static int etConfirmPassword = 2131230939;

    public static int etContent = 2131230940;

    public static int etDialogContent = 2131230941;

    public static int etDialogName = 2131230942;

    public static int etEmail = 2131230943;

    public static int etMobile = 2131230944;

    public static int etName = 2131230945;

    public static int etPassword = 2131230946;

    public static int etPhoneNumber = 2131230947;

    public static int etServerUrl = 2131230948;

    public static int fabAddTemplate = 2131230952;

    public static int imageView = 2131231002;

    public static int ivSlideIcon = 2131231011;

    public static int ivSplashLogo = 2131231012;

    public static int llIndicators = 2131231027;

    public static int otherService = 2131231129;

    public static int pbSplash = 2131231142;

    public static int planBorder = 2131231146;

    public static int progressBar = 2131231154;

    public static int recycler = 2131231160;

    public static int rvBlacklist = 2131231171;

    public static int rvPlans = 2131231172;

    public static int rvTemplates = 2131231173;

    public static int spinnerDialogTrigger = 2131231224;

    public static int switchFilter24h = 2131231247;

    public static int switchIncoming = 2131231248;

    public static int switchMissed = 2131231249;

    public static int switchOutgoing = 2131231250;

    public static int switchSms = 2131231251;

    public static int switchStatus = 2131231252;

    public static int switchWa = 2131231253;

    public static int toolbar = 2131231292;

    public static int toolbarLogs = 2131231293;

    public static int toolbarSettings = 2131231294;

    public static int toolbarTemplates = 2131231295;

    public static int tvApiKey = 2131231307;

    public static int tvConfigStatus = 2131231308;

    public static int tvEmpty = 2131231309;

    public static int tvEndDate = 2131231310;

    public static int tvLogin = 2131231311;

    public static int tvPermStatus = 2131231312;

    public static int tvPhone = 2131231313;

    public static int tvPlanDesc = 2131231314;

    public static int tvPlanName = 2131231315;

    public static int tvPlanPrice = 2131231316;

    public static int tvRecommended = 2131231317;

    public static int tvRegister = 2131231318;

    public static int tvSentToday = 2131231319;

    public static int tvServerUrl = 2131231320;

    public static int tvSlideDesc = 2131231321;

    public static int tvSlideTitle = 2131231322;

    public static int tvSplashFooter = 2131231323;

    public static int tvSplashTitle = 2131231324;

    public static int tvStatusDot = 2131231325;

    public static int tvSubStatus = 2131231326;

    public static int tvTemplateName = 2131231327;

    public static int tvTriggerEvent = 2131231328;

    public static int viewPager = 2131231337;

    public static int viewStatusDot = 2131231338;

    private id() {}
  }

  public static final class layout {
    public static int activity_blacklist = 2131427356;

    public static int activity_help = 2131427357;

    public static int activity_login = 2131427358;

    public static int activity_logs = 2131427359;

    public static int activity_main = 2131427360;

    public static int activity_onboarding = 2131427361;

    public static int activity_plans = 2131427362;

    public static int activity_register = 2131427363;

    public static int activity_settings = 2131427364;

    public static int activity_splash = 2131427365;

    public static int activity_templates = 2131427366;

    public static int dialog_add_template = 2131427383;

    public static int item_blacklist = 2131427388;

    public static int item_onboarding = 2131427389;

    public static int item_plan = 2131427390;

    public static int item_template = 2131427391;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755036;

    public static int btn_clear_logs = 2131755044;

    public static int btn_grant_permissions = 2131755045;

    public static int btn_refresh = 2131755046;

    public static int btn_save = 2131755047;

    public static int btn_settings = 2131755048;

    public static int btn_view_logs = 2131755049;

    public static int empty_logs = 2131755080;

    public static int hint_api_key = 2131755088;

    public static int hint_server_url = 2131755089;

    public static int label_call_types = 2131755092;

    public static int label_channels = 2131755093;

    public static int label_configuration = 2131755094;

    public static int label_subscription = 2131755095;

    public static int msg_all_permissions_granted = 2131755134;

    public static int msg_not_configured = 2131755135;

    public static int msg_settings_saved = 2131755136;

    public static int notif_service_text = 2131755200;

    public static int notif_service_title = 2131755201;

    public static int switch_incoming = 2131755216;

    public static int switch_missed = 2131755217;

    public static int switch_outgoing = 2131755218;

    public static int switch_sms = 2131755219;

    public static int switch_wa = 2131755220;

    public static int title_logs = 2131755221;

    public static int title_settings = 2131755222;

    private string() {}
  }

  public static final class style {
    public static int Text = 2131820980;

    public static int Text_CardTitle = 2131820981;

    public static int Text_SectionLabel = 2131820982;

    public static int Text_StatLabel = 2131820983;

    public static int Text_StatValue = 2131820984;

    public static int Text_Toolbar = 2131820985;

    public static int Theme_RenvoVelApp = 2131821208;

    public static int Theme_RenvoVelApp_Splash = 2131821209;

    public static int Widget_RenvoVelApp_Toolbar = 2131821704;

    private style() {}
  }
}
