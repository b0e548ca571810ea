package com.kl.accelerator;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg_light = 2131034145;
        public static int bg_soft = 2131034146;
        public static int blue_darkest = 2131034147;
        public static int blue_deep = 2131034148;
        public static int blue_light = 2131034149;
        public static int blue_primary = 2131034150;
        public static int blue_soft = 2131034151;
        public static int blue_track = 2131034152;
        public static int bottom_nav_selector = 2131034153;
        public static int card_border = 2131034164;
        public static int cyan_accent = 2131034169;
        public static int cyan_light = 2131034170;
        public static int danger = 2131034171;
        public static int ring_tint = 2131034881;
        public static int shadow = 2131034888;
        public static int success = 2131034889;
        public static int text_dark = 2131034896;
        public static int text_muted = 2131034897;
        public static int text_tertiary = 2131034898;
        public static int warning = 2131034903;
        public static int white = 2131034904;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_avatar = 2131165305;
        public static int bg_avatar_camera = 2131165306;
        public static int bg_avatar_circle = 2131165307;
        public static int bg_blue_soft_pill = 2131165308;
        public static int bg_brand_header = 2131165309;
        public static int bg_button_danger = 2131165310;
        public static int bg_button_primary = 2131165311;
        public static int bg_button_wechat = 2131165312;
        public static int bg_card = 2131165313;
        public static int bg_card_surface = 2131165314;
        public static int bg_connect = 2131165315;
        public static int bg_connect_on = 2131165316;
        public static int bg_glass = 2131165317;
        public static int bg_glass_input = 2131165318;
        public static int bg_glass_on_blue = 2131165319;
        public static int bg_input = 2131165320;
        public static int bg_input_alt = 2131165321;
        public static int bg_logo_small = 2131165322;
        public static int bg_page_gradient = 2131165323;
        public static int bg_pill = 2131165324;
        public static int bg_pill_gold = 2131165325;
        public static int bg_pill_on_blue = 2131165326;
        public static int bg_profile_header = 2131165327;
        public static int bg_ring = 2131165328;
        public static int bg_ring_inner = 2131165329;
        public static int bg_splash_glow = 2131165330;
        public static int bg_splash_gradient = 2131165331;
        public static int bg_splash_logo = 2131165332;
        public static int bg_tag_normal = 2131165333;
        public static int bg_tag_selected = 2131165334;
        public static int bg_top_gradient = 2131165335;
        public static int ic_back = 2131165350;
        public static int ic_camera = 2131165357;
        public static int ic_eye = 2131165360;
        public static int ic_link = 2131165362;
        public static int ic_lock = 2131165363;
        public static int ic_mail = 2131165367;
        public static int ic_nav_home = 2131165372;
        public static int ic_nav_nodes = 2131165373;
        public static int ic_nav_plans = 2131165374;
        public static int ic_nav_profile = 2131165375;
        public static int ic_nav_support = 2131165376;
        public static int ic_pay_alipay = 2131165377;
        public static int ic_pay_wechat = 2131165378;
        public static int ic_power = 2131165379;
        public static int ic_title_founder = 2131165381;
        public static int ic_title_partner = 2131165382;
        public static int ic_title_svip = 2131165383;
        public static int ic_user = 2131165384;
        public static int progress_update = 2131165457;
    }

    public static final class id {
        private id() {}

        public static int agentEntryContainer = 2131230791;
        public static int agentGroup = 2131230792;
        public static int benefitsContainer = 2131230814;
        public static int bottomNav = 2131230818;
        public static int btnAmount10 = 2131230823;
        public static int btnAmount100 = 2131230824;
        public static int btnAmount20 = 2131230825;
        public static int btnAmount50 = 2131230826;
        public static int btnBack = 2131230827;
        public static int btnBindWechat = 2131230828;
        public static int btnBuy = 2131230829;
        public static int btnChangeAvatar = 2131230830;
        public static int btnChangePassword = 2131230831;
        public static int btnCheckUpdate = 2131230832;
        public static int btnConfirm = 2131230833;
        public static int btnConnect = 2131230834;
        public static int btnCopyLink = 2131230835;
        public static int btnLogin = 2131230836;
        public static int btnLogout = 2131230837;
        public static int btnMyOrders = 2131230838;
        public static int btnPayPassword = 2131230839;
        public static int btnProfileEdit = 2131230840;
        public static int btnRandomNickname = 2131230841;
        public static int btnRecharge = 2131230842;
        public static int btnRechargeSubmit = 2131230843;
        public static int btnReferral = 2131230844;
        public static int btnRegister = 2131230845;
        public static int btnSaveNickname = 2131230846;
        public static int btnSaveQr = 2131230847;
        public static int btnSettings = 2131230848;
        public static int btnShare = 2131230849;
        public static int btnSkip = 2131230850;
        public static int btnSubmit = 2131230851;
        public static int btnTeam = 2131230852;
        public static int btnTogglePwd = 2131230853;
        public static int btnVersionUpdate = 2131230854;
        public static int btnWechat = 2131230855;
        public static int cbRemember = 2131230861;
        public static int etAccount = 2131230940;
        public static int etAmount = 2131230941;
        public static int etCaptcha = 2131230942;
        public static int etConfirmPassword = 2131230943;
        public static int etEmail = 2131230944;
        public static int etInvite = 2131230945;
        public static int etName = 2131230946;
        public static int etNewPassword = 2131230947;
        public static int etNickname = 2131230948;
        public static int etOldPassword = 2131230949;
        public static int etPassword = 2131230950;
        public static int etPayPassword = 2131230951;
        public static int etReferrer = 2131230952;
        public static int etUsername = 2131230953;
        public static int fragmentContainer = 2131230971;
        public static int ivAvatar = 2131231008;
        public static int ivCaptcha = 2131231009;
        public static int ivIcon = 2131231010;
        public static int ivQrCode = 2131231011;
        public static int ivTitleIcon = 2131231012;
        public static int layoutTrial = 2131231017;
        public static int llOldPwdWrap = 2131231026;
        public static int nav_home = 2131231088;
        public static int nav_nodes = 2131231089;
        public static int nav_plans = 2131231090;
        public static int nav_profile = 2131231091;
        public static int nav_support = 2131231092;
        public static int nodeSelector = 2131231105;
        public static int pbTraffic = 2131231141;
        public static int poolGroup = 2131231145;
        public static int progressBar = 2131231150;
        public static int rbAlipay = 2131231155;
        public static int rbAward = 2131231156;
        public static int rbBalance = 2131231157;
        public static int rbCommission = 2131231158;
        public static int rbWechat = 2131231159;
        public static int rgPayType = 2131231163;
        public static int rgWallet = 2131231164;
        public static int rvNodes = 2131231171;
        public static int rvOrders = 2131231172;
        public static int rvPlans = 2131231173;
        public static int spMethod = 2131231212;
        public static int splashProgress = 2131231215;
        public static int splashVersion = 2131231216;
        public static int titleRow = 2131231271;
        public static int tvAccount = 2131231285;
        public static int tvAmount = 2131231286;
        public static int tvAvatar = 2131231287;
        public static int tvAward = 2131231288;
        public static int tvBalance = 2131231289;
        public static int tvBalanceInfo = 2131231290;
        public static int tvBenefit = 2131231291;
        public static int tvCommission = 2131231292;
        public static int tvCurrentVersion = 2131231293;
        public static int tvDeviceCount = 2131231294;
        public static int tvDownload = 2131231295;
        public static int tvFeeHint = 2131231296;
        public static int tvForgot = 2131231297;
        public static int tvGoLogin = 2131231298;
        public static int tvGreeting = 2131231299;
        public static int tvLabel = 2131231300;
        public static int tvModeDesc = 2131231301;
        public static int tvModeTitle = 2131231302;
        public static int tvName = 2131231303;
        public static int tvNodeDelay = 2131231304;
        public static int tvNodeInfo = 2131231305;
        public static int tvNodeName = 2131231306;
        public static int tvNodeStatus = 2131231307;
        public static int tvOrderNo = 2131231308;
        public static int tvPending = 2131231309;
        public static int tvPlanDesc = 2131231310;
        public static int tvPlanExpiry = 2131231311;
        public static int tvPlanName = 2131231312;
        public static int tvPlanOriginalPrice = 2131231313;
        public static int tvPlanPrice = 2131231314;
        public static int tvPlanTag = 2131231315;
        public static int tvPoolFounder = 2131231316;
        public static int tvPoolPartner = 2131231317;
        public static int tvPoolSvip = 2131231318;
        public static int tvPrice = 2131231319;
        public static int tvProfileBalance = 2131231320;
        public static int tvProfileId = 2131231321;
        public static int tvProfileUsername = 2131231322;
        public static int tvProgressPercent = 2131231323;
        public static int tvProgressSize = 2131231324;
        public static int tvProgressTitle = 2131231325;
        public static int tvRecruit = 2131231326;
        public static int tvReferralCode = 2131231327;
        public static int tvReferred = 2131231328;
        public static int tvRegister = 2131231329;
        public static int tvSetPayPassword = 2131231330;
        public static int tvStatus = 2131231331;
        public static int tvSubInfo = 2131231332;
        public static int tvSwitchMode = 2131231333;
        public static int tvTabMonth = 2131231334;
        public static int tvTabQuarter = 2131231335;
        public static int tvTabYear = 2131231336;
        public static int tvTeamTitle = 2131231337;
        public static int tvTime = 2131231338;
        public static int tvTitle = 2131231339;
        public static int tvTitleBadge = 2131231340;
        public static int tvTitleName = 2131231341;
        public static int tvTitlePrice = 2131231342;
        public static int tvTotalAward = 2131231343;
        public static int tvTotalCommission = 2131231344;
        public static int tvTrafficInfo = 2131231345;
        public static int tvTrialText = 2131231346;
        public static int tvUpload = 2131231347;
        public static int webView = 2131231362;
    }

    public static final class layout {
        private layout() {}

        public static int activity_confirm_order = 2131427356;
        public static int activity_invite = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_nodes = 2131427360;
        public static int activity_orders = 2131427361;
        public static int activity_pay_password = 2131427362;
        public static int activity_plans = 2131427363;
        public static int activity_profile = 2131427364;
        public static int activity_profile_edit = 2131427365;
        public static int activity_recharge = 2131427366;
        public static int activity_referral = 2131427367;
        public static int activity_register = 2131427368;
        public static int activity_settings = 2131427369;
        public static int activity_splash = 2131427370;
        public static int activity_support = 2131427371;
        public static int activity_team = 2131427372;
        public static int activity_title_benefit = 2131427373;
        public static int activity_title_purchase = 2131427374;
        public static int dialog_loading = 2131427391;
        public static int dialog_progress = 2131427392;
        public static int fragment_home = 2131427393;
        public static int fragment_nodes = 2131427394;
        public static int fragment_plans = 2131427395;
        public static int fragment_profile = 2131427396;
        public static int item_agent_entry = 2131427399;
        public static int item_benefit = 2131427400;
        public static int item_node = 2131427401;
        public static int item_order = 2131427402;
        public static int item_plan = 2131427403;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int vpn_notification_channel = 2131755250;
        public static int vpn_notification_text = 2131755251;
        public static int vpn_notification_title = 2131755252;
    }

    public static final class style {
        private style() {}

        public static int Theme_VpnAccelerator = 2131821172;
        public static int Theme_VpnAccelerator_Splash = 2131821173;
        public static int Theme_VpnAccelerator_Translucent = 2131821174;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131951616;
    }
}
