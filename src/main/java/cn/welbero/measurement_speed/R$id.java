/*
 * Gives each named view in the app a fixed int ID, as a flat table of constants with no methods or
 * mutable state. Code refers to a field by name and gets its number, so the only rule the table
 * keeps is the mapping from name to number. The 367 values form one unbroken run from 2131296256
 * to 2131296622, with no gaps and no repeats. Their numeric order is the ASCII order of the names:
 * uppercase letters come before '_', and '_' comes before lowercase letters. The listing order
 * differs from the value order at just one pair, near async.
 */
package cn.welbero.measurement_speed;

/**
 * Holds the view ID constants for the cn.welbero.measurement_speed package. Each field is a
 * compile-time constant, so javac copies the literal into every class that uses it instead of
 * reading it here at run time. If a value changes, every class that refers to it must be
 * recompiled, or those classes will keep the old number. Every value must also match the ID the
 * resource table gives the same name. Otherwise lookups such as findViewById either return null or
 * return a different view.
 */
public final class R$id {
    /**
     * ALT holds the lowest value, 2131296256, and each later name in ASCII order holds one more.
     * So a name's value minus 2131296256 is its position in that order, counting from zero.
     * BallBeat is at position 1 and holds 2131296257, and BallZigZagDeflect is at position 18 and
     * holds 2131296274.
     */
    public static final int ALT = 2131296256;
    public static final int BallBeat = 2131296257;
    public static final int BallClipRotate = 2131296258;
    public static final int BallClipRotateMultiple = 2131296259;
    public static final int BallClipRotatePulse = 2131296260;
    public static final int BallGridBeat = 2131296261;
    public static final int BallGridPulse = 2131296262;
    public static final int BallPulse = 2131296263;
    public static final int BallPulseRise = 2131296264;
    public static final int BallPulseSync = 2131296265;
    public static final int BallRotate = 2131296266;
    public static final int BallScale = 2131296267;
    public static final int BallScaleMultiple = 2131296268;
    public static final int BallScaleRipple = 2131296269;
    public static final int BallScaleRippleMultiple = 2131296270;
    public static final int BallSpinFadeLoader = 2131296271;
    public static final int BallTrianglePath = 2131296272;
    public static final int BallZigZag = 2131296273;
    public static final int BallZigZagDeflect = 2131296274;
    /**
     * Names written all in capitals are ordered among the mixed-case ones character by character,
     * not by word. CIRCLE and CTRL come before ChasingDots because 'I' and 'T' sort before 'h'. So
     * CTRL holds 2131296276 and ChasingDots holds 2131296277, and the two CIRCLE and Circle
     * spellings sit three values apart.
     */
    public static final int CIRCLE = 2131296275;
    public static final int CTRL = 2131296276;
    public static final int ChasingDots = 2131296277;
    public static final int Circle = 2131296278;
    public static final int CubeGrid = 2131296279;
    public static final int CubeTransition = 2131296280;
    public static final int DoubleBounce = 2131296281;
    /**
     * FILL, FLOWER and FUNCTION precede FadingCircle for the same reason: any capital second
     * letter sorts before a lowercase one, so FUNCTION at 2131296284 sits just below FadingCircle
     * at 2131296285.
     */
    public static final int FILL = 2131296282;
    public static final int FLOWER = 2131296283;
    public static final int FUNCTION = 2131296284;
    public static final int FadingCircle = 2131296285;
    public static final int FoldingCube = 2131296286;
    /**
     * A digit sorts before any letter, so L2R at 2131296287 comes before LineScale at 2131296288.
     * R2L at 2131296299 likewise comes before RotatingCircle at 2131296300.
     */
    public static final int L2R = 2131296287;
    public static final int LineScale = 2131296288;
    public static final int LineScaleParty = 2131296289;
    public static final int LineScalePulseOut = 2131296290;
    public static final int LineScalePulseOutRapid = 2131296291;
    public static final int LineSpinFadeLoader = 2131296292;
    public static final int META = 2131296293;
    public static final int MultiplePulse = 2131296294;
    public static final int MultiplePulseRing = 2131296295;
    public static final int Pacman = 2131296296;
    public static final int Pulse = 2131296297;
    public static final int PulseRing = 2131296298;
    public static final int R2L = 2131296299;
    public static final int RotatingCircle = 2131296300;
    public static final int RotatingPlane = 2131296301;
    public static final int SHIFT = 2131296302;
    public static final int STROKE = 2131296303;
    public static final int SYM = 2131296304;
    public static final int SemiCircleSpin = 2131296305;
    public static final int SquareSpin = 2131296306;
    public static final int ThreeBounce = 2131296307;
    public static final int TriangleSkewSpin = 2131296308;
    public static final int WanderingCubes = 2131296309;
    public static final int Wave = 2131296310;
    /**
     * Every lowercase first letter sorts after every uppercase one. So aMapView at 2131296311
     * follows Wave at 2131296310 instead of sitting near ALT. Its offset of 55 from ALT's value
     * matches the 55 capitalised names listed above it.
     */
    public static final int aMapView = 2131296311;
    /**
     * These numbered names are ordered as text, not as numbers, so adding the suffix to the value
     * of the _0 name does not give its ID. For example, 2131296313 plus 2 is 2131296315, which
     * belongs to accessibility_custom_action_10, while accessibility_custom_action_2 holds
     * 2131296325. Code that needs one of these by index must name the field or keep its own
     * mapping from index to constant.
     */
    public static final int accessibility_action_clickable_span = 2131296312;
    public static final int accessibility_custom_action_0 = 2131296313;
    public static final int accessibility_custom_action_1 = 2131296314;
    public static final int accessibility_custom_action_10 = 2131296315;
    public static final int accessibility_custom_action_11 = 2131296316;
    public static final int accessibility_custom_action_12 = 2131296317;
    public static final int accessibility_custom_action_13 = 2131296318;
    public static final int accessibility_custom_action_14 = 2131296319;
    public static final int accessibility_custom_action_15 = 2131296320;
    public static final int accessibility_custom_action_16 = 2131296321;
    public static final int accessibility_custom_action_17 = 2131296322;
    public static final int accessibility_custom_action_18 = 2131296323;
    public static final int accessibility_custom_action_19 = 2131296324;
    /**
     * accessibility_custom_action_2 comes after _19 and before _20 because the comparison stops at
     * the first character that differs, where '2' sorts after '1'. In the same way, _3 follows
     * _29, and _30 follows _3 because a name sorts before any longer name that begins with it.
     */
    public static final int accessibility_custom_action_2 = 2131296325;
    public static final int accessibility_custom_action_20 = 2131296326;
    public static final int accessibility_custom_action_21 = 2131296327;
    public static final int accessibility_custom_action_22 = 2131296328;
    public static final int accessibility_custom_action_23 = 2131296329;
    public static final int accessibility_custom_action_24 = 2131296330;
    public static final int accessibility_custom_action_25 = 2131296331;
    public static final int accessibility_custom_action_26 = 2131296332;
    public static final int accessibility_custom_action_27 = 2131296333;
    public static final int accessibility_custom_action_28 = 2131296334;
    public static final int accessibility_custom_action_29 = 2131296335;
    public static final int accessibility_custom_action_3 = 2131296336;
    public static final int accessibility_custom_action_30 = 2131296337;
    public static final int accessibility_custom_action_31 = 2131296338;
    public static final int accessibility_custom_action_4 = 2131296339;
    public static final int accessibility_custom_action_5 = 2131296340;
    public static final int accessibility_custom_action_6 = 2131296341;
    public static final int accessibility_custom_action_7 = 2131296342;
    public static final int accessibility_custom_action_8 = 2131296343;
    public static final int accessibility_custom_action_9 = 2131296344;
    /**
     * The account_book_ group follows the accessibility group because, at the fourth character,
     * 'e' sorts before 'o'. All of its add_ names come before its list_ names, so the group spans
     * 2131296345 to 2131296389 with the add_ part ending at 2131296377.
     */
    public static final int account_book_add_canyin_price = 2131296345;
    public static final int account_book_add_canyin_remarks = 2131296346;
    public static final int account_book_add_expenditure = 2131296347;
    public static final int account_book_add_expenditure_layout = 2131296348;
    public static final int account_book_add_expenditure_shijian_date = 2131296349;
    public static final int account_book_add_expenditure_text = 2131296350;
    public static final int account_book_add_expenditure_view = 2131296351;
    public static final int account_book_add_fanhui = 2131296352;
    public static final int account_book_add_new_revenue = 2131296353;
    /**
     * account_book_add_new_revenue at 2131296353 directly precedes its longer form here, because a
     * shorter name that starts a longer one always sorts first.
     */
    public static final int account_book_add_new_revenue_qitashouru_shijian_layout = 2131296354;
    public static final int account_book_add_preservation = 2131296355;
    public static final int account_book_add_progressbar_layout = 2131296356;
    public static final int account_book_add_qita_price = 2131296357;
    public static final int account_book_add_qita_remarks = 2131296358;
    /**
     * The qita_ names precede the qitashouru_ names because, at the character after qita, '_'
     * sorts before 's'. That puts account_book_add_qita_text at 2131296359 and
     * account_book_add_qitashouru_price at 2131296360.
     */
    public static final int account_book_add_qita_text = 2131296359;
    public static final int account_book_add_qitashouru_price = 2131296360;
    public static final int account_book_add_qitashouru_remarks = 2131296361;
    public static final int account_book_add_qitashouru_text = 2131296362;
    public static final int account_book_add_rengong_price = 2131296363;
    public static final int account_book_add_rengong_remarks = 2131296364;
    public static final int account_book_add_revenue_layout = 2131296365;
    public static final int account_book_add_revenue_shijian_date = 2131296366;
    public static final int account_book_add_revenue_text = 2131296367;
    public static final int account_book_add_revenue_view = 2131296368;
    public static final int account_book_add_shijian = 2131296369;
    public static final int account_book_add_weixui_price = 2131296370;
    public static final int account_book_add_weixui_remarks = 2131296371;
    public static final int account_book_add_wuliu_price = 2131296372;
    public static final int account_book_add_wuliu_remarks = 2131296373;
    public static final int account_book_add_you_price = 2131296374;
    public static final int account_book_add_you_remarks = 2131296375;
    public static final int account_book_add_zhusu_price = 2131296376;
    public static final int account_book_add_zhusu_remarks = 2131296377;
    /**
     * Within the list_ names, deta precedes deta_nian and deta_yue, and dibu precedes dingbu
     * because 'b' sorts before 'n'. The capitals in the menu name below play no part, since its
     * place is already settled by its first letter 'm'.
     */
    public static final int account_book_list_date = 2131296378;
    public static final int account_book_list_deta = 2131296379;
    public static final int account_book_list_deta_nian = 2131296380;
    public static final int account_book_list_deta_yue = 2131296381;
    public static final int account_book_list_dibu = 2131296382;
    public static final int account_book_list_dingbu = 2131296383;
    public static final int account_book_list_menu_BottomNavigationView = 2131296384;
    public static final int account_book_list_other = 2131296385;
    public static final int account_book_list_progress = 2131296386;
    public static final int account_book_list_remarks = 2131296387;
    public static final int account_book_list_status = 2131296388;
    public static final int account_book_list_type = 2131296389;
    /**
     * The accounting_mode_ names follow account_book_ because, at the eighth character, '_' sorts
     * before 'i'. Each digit suffix here is a single character, so unlike the group above, adding
     * k to 2131296391 gives the accounting_mode_add_posting_k field for k from 0 to 9. For
     * example, 2131296391 plus 7 is 2131296398, the _7 name.
     */
    public static final int accounting_mode_add_posting = 2131296390;
    public static final int accounting_mode_add_posting_0 = 2131296391;
    public static final int accounting_mode_add_posting_1 = 2131296392;
    public static final int accounting_mode_add_posting_2 = 2131296393;
    public static final int accounting_mode_add_posting_3 = 2131296394;
    public static final int accounting_mode_add_posting_4 = 2131296395;
    public static final int accounting_mode_add_posting_5 = 2131296396;
    public static final int accounting_mode_add_posting_6 = 2131296397;
    public static final int accounting_mode_add_posting_7 = 2131296398;
    public static final int accounting_mode_add_posting_8 = 2131296399;
    public static final int accounting_mode_add_posting_9 = 2131296400;
    /**
     * Digits sort before letters, so calculation, clear, date and the other word suffixes come
     * after the _9 name at 2131296400. accounting_mode_add_posting itself, with no suffix, sits
     * just before _0 at 2131296390.
     */
    public static final int accounting_mode_add_posting_calculation = 2131296401;
    public static final int accounting_mode_add_posting_clear = 2131296402;
    public static final int accounting_mode_add_posting_date = 2131296403;
    public static final int accounting_mode_add_posting_date_image = 2131296404;
    public static final int accounting_mode_add_posting_date_text = 2131296405;
    public static final int accounting_mode_add_posting_delete = 2131296406;
    public static final int accounting_mode_add_posting_income = 2131296407;
    public static final int accounting_mode_add_posting_income_text = 2131296408;
    public static final int accounting_mode_add_posting_income_view = 2131296409;
    public static final int accounting_mode_add_posting_pay = 2131296410;
    public static final int accounting_mode_add_posting_pay_text = 2131296411;
    public static final int accounting_mode_add_posting_pay_view = 2131296412;
    public static final int accounting_mode_add_posting_shan = 2131296413;
    public static final int accounting_mode_add_posting_spot = 2131296414;
    public static final int accounting_mode_add_posting_text_jisuan = 2131296415;
    public static final int accounting_mode_deta = 2131296416;
    public static final int accounting_mode_deta_nian = 2131296417;
    public static final int accounting_mode_deta_yue = 2131296418;
    public static final int accounting_mode_fanhui = 2131296419;
    /**
     * For both income and pay, the decimal name precedes the integer name, so each pair differs by
     * one: 2131296420 and 2131296421 for income, and 2131296422 and 2131296423 for pay.
     */
    public static final int accounting_mode_income_decimal = 2131296420;
    public static final int accounting_mode_income_integer = 2131296421;
    public static final int accounting_mode_pay_decimal = 2131296422;
    public static final int accounting_mode_pay_integer = 2131296423;
    public static final int accounting_mode_recyclerview = 2131296424;
    /**
     * action sorts first, and action0 comes next because a digit sorts before '_'. That puts
     * action0 at 2131296426, between action at 2131296425 and action_bar at 2131296427.
     */
    public static final int action = 2131296425;
    public static final int action0 = 2131296426;
    public static final int action_bar = 2131296427;
    public static final int action_bar_activity_content = 2131296428;
    public static final int action_bar_container = 2131296429;
    public static final int action_bar_root = 2131296430;
    public static final int action_bar_spinner = 2131296431;
    public static final int action_bar_subtitle = 2131296432;
    public static final int action_bar_title = 2131296433;
    public static final int action_container = 2131296434;
    public static final int action_context_bar = 2131296435;
    public static final int action_divider = 2131296436;
    public static final int action_image = 2131296437;
    public static final int action_menu_divider = 2131296438;
    public static final int action_menu_presenter = 2131296439;
    public static final int action_mode_bar = 2131296440;
    public static final int action_mode_bar_stub = 2131296441;
    public static final int action_mode_close_button = 2131296442;
    public static final int action_text = 2131296443;
    /**
     * actionbarLayoutId comes after every action_ name, at 2131296444, because '_' sorts before
     * 'b'. The capital letters later in the name do not affect its place, and actions follows it
     * because 'b' sorts before 's'.
     */
    public static final int actionbarLayoutId = 2131296444;
    public static final int actions = 2131296445;
    public static final int activity_chooser_view_content = 2131296446;
    /**
     * The activity_video_ names start here. activity_voide_schedule_layout at 2131296470 follows
     * all of them, because the two spellings first differ at 'i' against 'o'.
     */
    public static final int activity_video_comment = 2131296447;
    public static final int activity_video_comment_layout = 2131296448;
    public static final int activity_video_comment_size = 2131296449;
    public static final int activity_video_comment_view = 2131296450;
    public static final int activity_video_dingbubiaoti_layout = 2131296451;
    public static final int activity_video_fanhui = 2131296452;
    public static final int activity_video_fenxiang = 2131296453;
    public static final int activity_video_image_beijingtu = 2131296454;
    public static final int activity_video_like = 2131296455;
    public static final int activity_video_like_image = 2131296456;
    public static final int activity_video_like_text = 2131296457;
    public static final int activity_video_name = 2131296458;
    public static final int activity_video_progressBar = 2131296459;
    public static final int activity_video_recyclerview_comment = 2131296460;
    public static final int activity_video_screen = 2131296461;
    public static final int activity_video_screen_name = 2131296462;
    public static final int activity_video_seekBar = 2131296463;
    public static final int activity_video_send_out = 2131296464;
    public static final int activity_video_status = 2131296465;
    public static final int activity_video_surfaceView = 2131296466;
    /**
     * activity_video_surfaceView at 2131296466 precedes this name because, at the first character
     * where they differ, 'V' sorts before '_'.
     */
    public static final int activity_video_surface_layout = 2131296467;
    public static final int activity_video_textViewCurrentPosition = 2131296468;
    public static final int activity_video_textViewTime = 2131296469;
    public static final int activity_voide_schedule_layout = 2131296470;
    /**
     * add at 2131296471 comes just before the add_plot_ names, which then run through 2131296493
     * in ASCII order of their suffixes. For example, fangda comes before fanhui because 'g' sorts
     * before 'h'.
     */
    public static final int add = 2131296471;
    public static final int add_plot_baocun = 2131296472;
    public static final int add_plot_course = 2131296473;
    public static final int add_plot_damu = 2131296474;
    public static final int add_plot_del = 2131296475;
    public static final int add_plot_dingwei = 2131296476;
    public static final int add_plot_fangda = 2131296477;
    public static final int add_plot_fanhui = 2131296478;
    public static final int add_plot_fragment = 2131296479;
    public static final int add_plot_gongqing = 2131296480;
    public static final int add_plot_hide_display_content = 2131296481;
    public static final int add_plot_huitui = 2131296482;
    public static final int add_plot_layout = 2131296483;
    public static final int add_plot_layout_dingbu = 2131296484;
    public static final int add_plot_layout_hide_display = 2131296485;
    public static final int add_plot_operation_perimeter = 2131296486;
    public static final int add_plot_pingfangmi = 2131296487;
    public static final int add_plot_search = 2131296488;
    public static final int add_plot_suoxiao = 2131296489;
    public static final int add_plot_tips = 2131296490;
    public static final int add_plot_transformation = 2131296491;
    public static final int add_plot_wenzi = 2131296492;
    public static final int add_plot_zuoyemianji_mu = 2131296493;
    /**
     * The names with this prefix, and those with the prefix at 2131296504, come after the
     * add_plot_ names because their third characters, 'h' and 'm', sort after 'd'.
     */
    public static final int adhub_ad_action = 2131296494;
    public static final int adhub_ad_container = 2131296495;
    public static final int adhub_ad_cover_image_container = 2131296496;
    public static final int adhub_ad_cover_image_container_parent = 2131296497;
    public static final int adhub_ad_logo = 2131296498;
    public static final int adhub_close = 2131296499;
    public static final int adhub_close_view = 2131296500;
    public static final int adhub_media_view = 2131296501;
    public static final int adhub_right_view = 2131296502;
    public static final int adhub_root_container = 2131296503;
    public static final int admad_library_back_icon = 2131296504;
    /**
     * backlayout follows back_icon because '_' sorts before 'l'. In the same way, layout_webView
     * comes before ll_ad_content, and pb_progress comes before progress_bar.
     */
    public static final int admad_library_backlayout = 2131296505;
    public static final int admad_library_close_tv = 2131296506;
    public static final int admad_library_content = 2131296507;
    public static final int admad_library_fl_click = 2131296508;
    public static final int admad_library_iv_ad_icon = 2131296509;
    public static final int admad_library_iv_close = 2131296510;
    public static final int admad_library_iv_image = 2131296511;
    public static final int admad_library_iv_mute = 2131296512;
    public static final int admad_library_iv_skip = 2131296513;
    public static final int admad_library_iv_status_icon = 2131296514;
    public static final int admad_library_json_loading = 2131296515;
    public static final int admad_library_layout_webView = 2131296516;
    public static final int admad_library_ll_ad_content = 2131296517;
    public static final int admad_library_pb_progress = 2131296518;
    public static final int admad_library_progress_bar = 2131296519;
    public static final int admad_library_rl_ad_content = 2131296520;
    public static final int admad_library_rl_ad_data = 2131296521;
    public static final int admad_library_rl_cover = 2131296522;
    public static final int admad_library_rl_parent = 2131296523;
    public static final int admad_library_rl_title = 2131296524;
    public static final int admad_library_title = 2131296525;
    public static final int admad_library_tv_action = 2131296526;
    public static final int admad_library_tv_ad_desc = 2131296527;
    public static final int admad_library_tv_ad_status = 2131296528;
    public static final int admad_library_tv_ad_title = 2131296529;
    public static final int admad_library_tv_count_down = 2131296530;
    public static final int admad_library_tv_desc = 2131296531;
    public static final int admad_library_tv_function = 2131296532;
    public static final int admad_library_tv_status = 2131296533;
    public static final int admad_library_tv_title = 2131296534;
    public static final int admad_library_video_fullView = 2131296535;
    /**
     * This name and adsFl sort before the group that starts at 2131296538: 'n' sorts before 's',
     * and 'F' sorts before the lowercase 'u' that follows ads in that group.
     */
    public static final int adn_splash_uc_logo = 2131296536;
    public static final int adsFl = 2131296537;
    /**
     * The names with this prefix take 28 consecutive values, from 2131296538 to 2131296565. They
     * are ordered by their second word and then by the rest of the name, so iv_adTarget precedes
     * iv_close because 'a' sorts before 'c'.
     */
    public static final int adsuyi_admobile_fl_container = 2131296538;
    public static final int adsuyi_admobile_iv_adTarget = 2131296539;
    public static final int adsuyi_admobile_iv_close = 2131296540;
    public static final int adsuyi_admobile_iv_image = 2131296541;
    public static final int adsuyi_admobile_rl_ad_container = 2131296542;
    public static final int adsuyi_admobile_rl_inner_ad_container = 2131296543;
    public static final int adsuyi_admobile_tv_desc = 2131296544;
    public static final int adsuyi_admobile_tv_title = 2131296545;
    public static final int adsuyi_gdt_click_container = 2131296546;
    public static final int adsuyi_gdt_download_confirm_close = 2131296547;
    public static final int adsuyi_gdt_download_confirm_confirm = 2131296548;
    public static final int adsuyi_gdt_download_confirm_content = 2131296549;
    public static final int adsuyi_gdt_download_confirm_holder = 2131296550;
    public static final int adsuyi_gdt_download_confirm_progress_bar = 2131296551;
    public static final int adsuyi_gdt_download_confirm_reload_button = 2131296552;
    public static final int adsuyi_gdt_iv_image = 2131296553;
    public static final int adsuyi_gdt_native_container = 2131296554;
    public static final int adsuyi_gdt_notice_ad_container = 2131296555;
    public static final int adsuyi_gdt_tv_des = 2131296556;
    public static final int adsuyi_gdt_tv_title = 2131296557;
    public static final int adsuyi_id_view_expose_tag = 2131296558;
    public static final int adsuyi_id_view_response = 2131296559;
    public static final int adsuyi_iv_image = 2131296560;
    public static final int adsuyi_iv_target = 2131296561;
    public static final int adsuyi_ll_content = 2131296562;
    public static final int adsuyi_notice_ad_container = 2131296563;
    public static final int adsuyi_tv_des = 2131296564;
    public static final int adsuyi_tv_title = 2131296565;
    /**
     * The airborne_ names take 13 values, from 2131296566 to 2131296578. The capitals in the GPS
     * names do not affect their place, because the order is already decided by 'h' against the
     * letters around it.
     */
    public static final int airborne_angle = 2131296566;
    public static final int airborne_daojishi = 2131296567;
    public static final int airborne_handset_GPS_equipment_image = 2131296568;
    public static final int airborne_handset_GPS_equipment_text = 2131296569;
    public static final int airborne_layout_progress = 2131296570;
    public static final int airborne_mobile_constraint_ad_fanhui = 2131296571;
    public static final int airborne_mobile_layout_ad = 2131296572;
    public static final int airborne_mobile_net_layout = 2131296573;
    public static final int airborne_mobile_star_number = 2131296574;
    public static final int airborne_xin_choice = 2131296575;
    public static final int airborne_xin_image_lanya = 2131296576;
    public static final int airborne_xin_layout = 2131296577;
    public static final int airborne_xin_text_lanya = 2131296578;
    /**
     * alertTitle through always fill 2131296579 to 2131296584. all at 2131296581 precedes allDown
     * because it is a prefix of it, and allDown precedes allsize_textview because 'D' sorts before
     * 's'.
     */
    public static final int alertTitle = 2131296579;
    public static final int alivc_player_subtitle = 2131296580;
    public static final int all = 2131296581;
    public static final int allDown = 2131296582;
    public static final int allsize_textview = 2131296583;
    public static final int always = 2131296584;
    /**
     * async holds 2131296586 while appsize_textview on the next line holds 2131296585, so these
     * two lines are listed out of numeric order. The values still follow the ASCII order of the
     * names, since 'p' sorts before 's', so at this point the listing order does not reliably show
     * which value is higher.
     */
    public static final int async = 2131296586;
    public static final int appsize_textview = 2131296585;
    /**
     * The authentication_data_ names span 2131296587 to 2131296597. text_layout1 comes before its
     * longer forms, and all of these come before text_layout3 because '1' sorts before '3'.
     */
    public static final int authentication_data_cooperative = 2131296587;
    public static final int authentication_data_fanhui = 2131296588;
    public static final int authentication_data_jiazai = 2131296589;
    public static final int authentication_data_next_step = 2131296590;
    public static final int authentication_data_personal = 2131296591;
    public static final int authentication_data_text_layout1 = 2131296592;
    public static final int authentication_data_text_layout1_personal_authentication = 2131296593;
    public static final int authentication_data_text_layout1_personal_authentication_view = 2131296594;
    public static final int authentication_data_text_layout3 = 2131296595;
    public static final int authentication_data_text_layout3_enterprise_certification = 2131296596;
    public static final int authentication_data_text_layout3_enterprise_certification_view = 2131296597;
    /**
     * auto at 2131296598 comes first, then the auto_ names. All automatic_ names follow from
     * 2131296608, because the character after auto, '_', sorts before 'm'.
     */
    public static final int auto = 2131296598;
    public static final int auto_bitrate = 2131296599;
    public static final int auto_point_list_layout = 2131296600;
    public static final int auto_point_list_name = 2131296601;
    public static final int auto_point_list_ranking = 2131296602;
    public static final int auto_point_list_ranking_layout = 2131296603;
    public static final int auto_point_list_total = 2131296604;
    public static final int auto_ranking_list_details_beijing = 2131296605;
    public static final int auto_ranking_list_fanhuianniu = 2131296606;
    public static final int auto_ranking_list_recyclerview_paiming = 2131296607;
    /**
     * Among the automatic_ names, each one without mobile_ comes before the mobile_ ones. For
     * example, automatic_layout_progressbar at 2131296616 is followed by automatic_mobile_baocun
     * at 2131296617, because 'l' sorts before 'm'.
     */
    public static final int automatic_address = 2131296608;
    public static final int automatic_baocun = 2131296609;
    public static final int automatic_choice = 2131296610;
    public static final int automatic_course = 2131296611;
    public static final int automatic_daojishi = 2131296612;
    public static final int automatic_daojishi_layout = 2131296613;
    public static final int automatic_fanhui = 2131296614;
    public static final int automatic_layout_ad = 2131296615;
    public static final int automatic_layout_progressbar = 2131296616;
    public static final int automatic_mobile_baocun = 2131296617;
    public static final int automatic_mobile_constraint_ad_fanhui = 2131296618;
    public static final int automatic_mobile_dingwei = 2131296619;
    public static final int automatic_mobile_fangda = 2131296620;
    public static final int automatic_mobile_fragment = 2131296621;
    /**
     * automatic_mobile_mianji holds the highest value, 2131296622, which is 366 above ALT's
     * 2131296256. Because the run has no gaps or repeats, the highest value minus the lowest plus
     * one equals the field count of 367.
     */
    public static final int automatic_mobile_mianji = 2131296622;
}
