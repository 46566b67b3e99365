/*
 * Declares 378 named int constants in one final class, each a public static final literal, with no
 * methods and no mutable state. The values run from 0x7f0902f8 to 0x7f090471, and each is exactly
 * one more than the constant declared before it. The names appear in character-code order, so
 * position in the list and numeric value rise together. Every field is a compile-time constant, so
 * referencing classes copy the numbers into their own code when they are compiled rather than
 * reading this class at run time. Nothing here needs to be called or initialized in any order.
 */
package cn.welbero.measurement_speed;

/**
 * The class is final and holds only static constants, so it cannot be extended and has no instance
 * state. The implicit public constructor still exists, but an instance gives access to nothing the
 * class name does not already reach.
 */
public final class R$id {
  /**
   * This is the first and lowest value, 0x7f0902f8, which is 2131297016 in decimal (0x7f090000 =
   * 2131296256, plus 0x2f8 = 760). Subtracting it from any constant in this class gives that
   * constant's zero-based position in the list, and the last one, 0x7f090471, sits at 377.
   */
  public static final int dialog_address3_layout = 0x7f0902f8;

  public static final int dialog_address3_recyclerview_area = 0x7f0902f9;

  public static final int dialog_address3_recyclerview_city = 0x7f0902fa;

  public static final int dialog_address3_recyclerview_province = 0x7f0902fb;

  /**
   * These names compare character by character: dialog_bale_bales precedes dialog_biaoti because a
   * (97) is below i (105), so it takes 0x7f0902fc and dialog_biaoti takes 0x7f0902fd.
   */
  public static final int dialog_bale_bales = 0x7f0902fc;

  public static final int dialog_biaoti = 0x7f0902fd;

  public static final int dialog_bottom_content_container = 0x7f0902fe;

  public static final int dialog_btnLayout = 0x7f0902ff;

  /**
   * At 0x7f090300 (decimal 2131297024) the low byte wraps, since the previous constant is
   * 0x7f0902ff. The sequence crosses that boundary without a gap, and comparisons between
   * neighbours still follow declaration order.
   */
  public static final int dialog_button = 0x7f090300;

  public static final int dialog_close = 0x7f090301;

  public static final int dialog_content_root_view = 0x7f090302;

  public static final int dialog_custom_edittext = 0x7f090303;

  public static final int dialog_custom_off = 0x7f090304;

  public static final int dialog_custom_yes = 0x7f090305;

  public static final int dialog_date = 0x7f090306;

  public static final int dialog_date_datepicker = 0x7f090307;

  public static final int dialog_date_determine = 0x7f090308;

  public static final int dialog_edtitext_beizhu_image = 0x7f090309;

  public static final int dialog_edtitext_beizhu_recyclerview = 0x7f09030a;

  public static final int dialog_edtitext_beizhu_xiangji = 0x7f09030b;

  public static final int dialog_group = 0x7f09030c;

  /**
   * Uppercase letters sort before lowercase in character-code order, so this name comes before
   * dialog_group_add (P is 80, a is 97) and gets the smaller value, 0x7f09030d against 0x7f09030e.
   * Java identifiers are case-sensitive, so a lowercase spelling would be a different, undeclared
   * name.
   */
  public static final int dialog_group_ProgressBar = 0x7f09030d;

  public static final int dialog_group_add = 0x7f09030e;

  public static final int dialog_group_layout = 0x7f09030f;

  public static final int dialog_group_recyclerview = 0x7f090310;

  public static final int dialog_group_zong_layout = 0x7f090311;

  public static final int dialog_image_fanhui = 0x7f090312;

  public static final int dialog_left_btn = 0x7f090313;

  public static final int dialog_light_up_list_add_delete = 0x7f090314;

  public static final int dialog_light_up_list_add_machine = 0x7f090315;

  public static final int dialog_light_up_list_add_massif = 0x7f090316;

  /**
   * Only the exact casing dialog_link_GPS resolves. The capital G also puts it ahead of
   * dialog_link_equipment, giving it 0x7f090317 before 0x7f090318.
   */
  public static final int dialog_link_GPS = 0x7f090317;

  public static final int dialog_link_equipment = 0x7f090318;

  public static final int dialog_mass_group_tips = 0x7f090319;

  public static final int dialog_message = 0x7f09031a;

  public static final int dialog_message_relativeLayout = 0x7f09031b;

  public static final int dialog_message_view = 0x7f09031c;

  public static final int dialog_number_of_machines_constrain = 0x7f09031d;

  public static final int dialog_number_of_machines_recyclerview = 0x7f09031e;

  public static final int dialog_number_of_machines_text = 0x7f09031f;

  public static final int dialog_popupwindow_recyclerview = 0x7f090320;

  public static final int dialog_quchong = 0x7f090321;

  /**
   * The trailing digit is part of the identifier only; it sorts as character code 49 and has no
   * numeric part in the value 0x7f090322.
   */
  public static final int dialog_recyclerview1 = 0x7f090322;

  public static final int dialog_relative = 0x7f090323;

  public static final int dialog_rewardvideo_btn_close = 0x7f090324;

  public static final int dialog_rewardvideo_btn_continue = 0x7f090325;

  public static final int dialog_rewardvideo_close_main = 0x7f090326;

  /**
   * A name that is a prefix of others sorts before all of them. This one therefore holds
   * 0x7f090327, and the ten names starting with dialog_save_tips occupy the consecutive run
   * 0x7f090327 to 0x7f090330.
   */
  public static final int dialog_save_tips = 0x7f090327;

  public static final int dialog_save_tips_area = 0x7f090328;

  public static final int dialog_save_tips_name = 0x7f090329;

  public static final int dialog_save_tips_name_layout = 0x7f09032a;

  public static final int dialog_save_tips_real_income = 0x7f09032b;

  public static final int dialog_save_tips_received = 0x7f09032c;

  public static final int dialog_save_tips_roger = 0x7f09032d;

  public static final int dialog_save_tips_telephone = 0x7f09032e;

  public static final int dialog_save_tips_telephone_list = 0x7f09032f;

  public static final int dialog_save_tips_unit_price = 0x7f090330;

  public static final int dialog_select_map_mode_biaozhunditu = 0x7f090331;

  public static final int dialog_select_map_mode_biaozhunditu_image = 0x7f090332;

  public static final int dialog_select_map_mode_layout = 0x7f090333;

  public static final int dialog_select_map_mode_weixingditu = 0x7f090334;

  public static final int dialog_select_map_mode_weixingditu_image = 0x7f090335;

  public static final int dialog_select_map_mode_xianshidikuai = 0x7f090336;

  public static final int dialog_select_map_mode_xianshidikuai_image = 0x7f090337;

  public static final int dialog_select_map_mode_yincangdikuai = 0x7f090338;

  public static final int dialog_select_map_mode_yincangdikuai_image = 0x7f090339;

  public static final int dialog_setdeal_area = 0x7f09033a;

  public static final int dialog_setdeal_mobile = 0x7f09033b;

  public static final int dialog_setdeal_name = 0x7f09033c;

  public static final int dialog_setdeal_price = 0x7f09033d;

  public static final int dialog_setdeal_received = 0x7f09033e;

  public static final int dialog_setdeal_remarks = 0x7f09033f;

  /**
   * This name follows every dialog_setdeal name because d (100) precedes l (108) at the first
   * differing character. That places it at 0x7f090340, right after dialog_setdeal_remarks at
   * 0x7f09033f.
   */
  public static final int dialog_setlog_setdeal_add_off = 0x7f090340;

  public static final int dialog_tankuang_biaoti = 0x7f090341;

  public static final int dialog_tankuang_no = 0x7f090342;

  public static final int dialog_tankuang_progressbar = 0x7f090343;

  public static final int dialog_tankuang_tankuang = 0x7f090344;

  public static final int dialog_tankuang_text = 0x7f090345;

  public static final int dialog_tankuang_view = 0x7f090346;

  public static final int dialog_tankuang_yes = 0x7f090347;

  public static final int dialog_tankuang_zong_layout = 0x7f090348;

  public static final int dialog_text_2_cancel = 0x7f090349;

  public static final int dialog_text_2_give_up = 0x7f09034a;

  /**
   * dialog_title sorts before dialog_title_view, and both precede the dialog_total_ names because
   * i (105) is below o (111). Their values are 0x7f09034b, 0x7f09034c and then from 0x7f09034d.
   */
  public static final int dialog_title = 0x7f09034b;

  public static final int dialog_title_view = 0x7f09034c;

  public static final int dialog_total_central_popup_image_biaoti = 0x7f09034d;

  public static final int dialog_total_central_popup_image_no = 0x7f09034e;

  public static final int dialog_total_central_popup_image_progressbar = 0x7f09034f;

  public static final int dialog_total_central_popup_image_progressbar_text = 0x7f090350;

  public static final int dialog_total_central_popup_image_recyclerview = 0x7f090351;

  public static final int dialog_total_central_popup_image_tankuang = 0x7f090352;

  public static final int dialog_total_central_popup_image_text = 0x7f090353;

  public static final int dialog_total_central_popup_image_view = 0x7f090354;

  public static final int dialog_total_central_popup_image_yes = 0x7f090355;

  public static final int dialog_total_central_popup_image_zong_layout = 0x7f090356;

  public static final int dialog_xeiyi_agree = 0x7f090357;

  public static final int dialog_xeiyi_sign_out = 0x7f090358;

  public static final int dialog_xeiyi_text1 = 0x7f090359;

  public static final int dialog_xeiyi_text2 = 0x7f09035a;

  /**
   * dialprogress follows all dialog_ names because at the fifth character p (112) comes after o
   * (111). Its value 0x7f09035b minus 0x7f0902f8 is 0x63, that is 99, so 99 constants come before
   * it.
   */
  public static final int dialprogress = 0x7f09035b;

  public static final int dibu = 0x7f09035c;

  public static final int dibu1 = 0x7f09035d;

  public static final int dibu2 = 0x7f09035e;

  public static final int dibutiaomu = 0x7f09035f;

  public static final int dibuxiangqing = 0x7f090360;

  public static final int dimensions = 0x7f090361;

  public static final int dinglu_shoujihao_linearlayout = 0x7f090362;

  public static final int dinglu_tuxiang = 0x7f090363;

  public static final int dinglu_yanzhengma_linearlayout = 0x7f090364;

  public static final int direct = 0x7f090365;

  public static final int disableHome = 0x7f090366;

  public static final int divider = 0x7f090367;

  public static final int douyin_view_pager_pimgin = 0x7f090368;

  public static final int douyin_view_pager_pimgin_text = 0x7f090369;

  public static final int douyin_view_pager_pimgin_text_comment = 0x7f09036a;

  public static final int douyin_view_pager_pimgin_text_comment_layout = 0x7f09036b;

  public static final int douyin_view_pager_pimgin_text_comment_size = 0x7f09036c;

  public static final int douyin_view_pager_pimgin_text_comment_view = 0x7f09036d;

  public static final int douyin_view_pager_pimgin_text_recyclerview_comment = 0x7f09036e;

  public static final int douyin_view_pager_pimgin_text_send_out = 0x7f09036f;

  /**
   * A name that is a prefix of another sorts first, so down (0x7f090370) precedes
   * download_confirm_root (0x7f090371). The two are independent constants that share nothing but
   * spelling.
   */
  public static final int down = 0x7f090370;

  public static final int download_confirm_root = 0x7f090371;

  public static final int download_control_btn = 0x7f090372;

  public static final int download_info_progress = 0x7f090373;

  public static final int download_progressbar_pb_update = 0x7f090374;

  public static final int download_progressbar_progress = 0x7f090375;

  public static final int download_service_info = 0x7f090376;

  public static final int download_service_iv = 0x7f090377;

  public static final int download_service_pb = 0x7f090378;

  public static final int download_service_pb_paused_for_intl = 0x7f090379;

  public static final int download_service_pb_running_for_intl = 0x7f09037a;

  public static final int download_service_speed = 0x7f09037b;

  public static final int download_service_title = 0x7f09037c;

  public static final int download_type_icon = 0x7f09037d;

  public static final int drawerlayout = 0x7f09037e;

  /**
   * Underscore is code 95, below lowercase i (105) and t (116). As a result edit_query,
   * editing_materials_fanhui and edittext_beizhu take 0x7f09037f, 0x7f090380 and 0x7f090381 in
   * that order.
   */
  public static final int edit_query = 0x7f09037f;

  public static final int editing_materials_fanhui = 0x7f090380;

  public static final int edittext_beizhu = 0x7f090381;

  public static final int edittext_beizhu_prpgress = 0x7f090382;

  public static final int edittext_breadth = 0x7f090383;

  public static final int edittext_feedback = 0x7f090384;

  public static final int edittext_margin = 0x7f090385;

  public static final int edittext_money = 0x7f090386;

  public static final int eitetext_beizhu_edittext = 0x7f090387;

  public static final int eitetext_beizhu_name = 0x7f090388;

  public static final int eitetext_beizhu_no = 0x7f090389;

  public static final int eitetext_beizhu_off = 0x7f09038a;

  public static final int eitetext_name = 0x7f09038b;

  public static final int enable_service_text = 0x7f09038c;

  /**
   * end sits at offset 149 (0x38d - 0x2f8 = 0x95). endInside comes next because capital I (73) is
   * below underscore (95), so the end_ad names follow it starting at 0x7f09038f.
   */
  public static final int end = 0x7f09038d;

  public static final int endInside = 0x7f09038e;

  public static final int end_ad_desc = 0x7f09038f;

  public static final int end_ad_title = 0x7f090390;

  public static final int end_app_bk_image = 0x7f090391;

  public static final int end_app_logo = 0x7f090392;

  public static final int end_download_tips = 0x7f090393;

  public static final int end_hc_progressbar = 0x7f090394;

  public static final int end_padder = 0x7f090395;

  /**
   * Both enterAlways and enterAlwaysCollapsed are compile-time constants with distinct values,
   * 0x7f090396 and 0x7f090397, so either can serve as a case label in the same switch without a
   * duplicate-label error.
   */
  public static final int enterAlways = 0x7f090396;

  public static final int enterAlwaysCollapsed = 0x7f090397;

  public static final int erweima_fanhui = 0x7f090398;

  public static final int erweima_tupian = 0x7f090399;

  public static final int existing_plot_determine = 0x7f09039a;

  public static final int existing_plot_fanhui = 0x7f09039b;

  public static final int existing_plot_progress_bar = 0x7f09039c;

  public static final int existing_plot_recyclerview = 0x7f09039d;

  public static final int exitUntilCollapsed = 0x7f09039e;

  public static final int expand_activities_button = 0x7f09039f;

  public static final int expanded_menu = 0x7f0903a0;

  /**
   * Every value in the class shares the upper sixteen bits 0x7f09, so value >>> 16 gives 32521 for
   * each. value & 0xFFFF gives a number from 760 to 1137 inclusive.
   */
  public static final int fade = 0x7f0903a1;

  public static final int fanhui = 0x7f0903a2;

  public static final int fanhuianniu = 0x7f0903a3;

  public static final int farm_work_angle = 0x7f0903a4;

  public static final int farm_work_danjia = 0x7f0903a5;

  public static final int farm_work_daojishi = 0x7f0903a6;

  public static final int farm_work_shouchang = 0x7f0903a7;

  public static final int farm_work_sudu = 0x7f0903a8;

  public static final int farm_work_xiaoji = 0x7f0903a9;

  public static final int farm_work_xiaolv = 0x7f0903aa;

  public static final int feal_transaction_mapview = 0x7f0903ab;

  public static final int feedback_fanhui = 0x7f0903ac;

  public static final int feedback_name_geshu = 0x7f0903ad;

  public static final int feedback_preservation = 0x7f0903ae;

  public static final int feedback_qr_png = 0x7f0903af;

  public static final int fengexianview = 0x7f0903b0;

  /**
   * The fialog_ names are used as spelled. Sorting on their second character (i, 105) places them
   * after fengexianview and before fill, not among the dialog_ constants.
   */
  public static final int fialog_link_delete = 0x7f0903b1;

  public static final int fialog_link_hardware_equipment = 0x7f0903b2;

  public static final int fialog_link_hardware_equipment_image = 0x7f0903b3;

  public static final int fialog_link_hardware_equipment_name = 0x7f0903b4;

  public static final int fialog_link_mobile_GPS = 0x7f0903b5;

  public static final int fialog_link_mobile_GPS_image = 0x7f0903b6;

  public static final int fialog_link_mobile_GPS_name = 0x7f0903b7;

  /**
   * fill is at offset 192 (0x3b8 - 0x2f8 = 0xc0). filled comes after fill_vertical because
   * underscore (95) sorts below lowercase e (101), which gives filled 0x7f0903bb.
   */
  public static final int fill = 0x7f0903b8;

  public static final int fill_horizontal = 0x7f0903b9;

  public static final int fill_vertical = 0x7f0903ba;

  public static final int filled = 0x7f0903bb;

  public static final int filter_determine = 0x7f0903bc;

  public static final int filter_establish = 0x7f0903bd;

  public static final int filter_fanhui = 0x7f0903be;

  public static final int filter_progress = 0x7f0903bf;

  public static final int filter_progress_text = 0x7f0903c0;

  public static final int filter_quanxuan = 0x7f0903c1;

  public static final int filter_recyclerview_getFarmGroupList = 0x7f0903c2;

  public static final int filter_xuanze = 0x7f0903c3;

  public static final int finsh_dialog_roger = 0x7f0903c4;

  public static final int first_image = 0x7f0903c5;

  public static final int fitCenter = 0x7f0903c6;

  public static final int fitEnd = 0x7f0903c7;

  public static final int fitStart = 0x7f0903c8;

  public static final int fitXY = 0x7f0903c9;

  public static final int fixed = 0x7f0903ca;

  /**
   * flImageMediaContainer and flMediaContainer sort ahead of fl_download_apk because capitals I
   * (73) and M (77) are below underscore. The three take 0x7f0903cb, 0x7f0903cc and 0x7f0903cd.
   */
  public static final int flImageMediaContainer = 0x7f0903cb;

  public static final int flMediaContainer = 0x7f0903cc;

  public static final int fl_download_apk = 0x7f0903cd;

  public static final int fl_view_container = 0x7f0903ce;

  public static final int folder_list = 0x7f0903cf;

  public static final int forever = 0x7f0903d0;

  public static final int front = 0x7f0903d1;

  public static final int fullWebView = 0x7f0903d2;

  public static final int genggaixingming_jiantou_guanyuwomen = 0x7f0903d3;

  public static final int genggaixingming_jiantou_nicheng = 0x7f0903d4;

  public static final int genggaixingming_jiantou_touxing = 0x7f0903d5;

  public static final int genggaixingming_jiantou_tuijianxiazai = 0x7f0903d6;

  public static final int ghost_view = 0x7f0903d7;

  public static final int ghost_view_holder = 0x7f0903d8;

  public static final int glide_custom_view_target_tag = 0x7f0903d9;

  public static final int gone = 0x7f0903da;

  /**
   * group_ProgressBar is a separate constant from dialog_group_ProgressBar, with 0x7f0903db
   * against 0x7f09030d. Code comparing against one will not match the other.
   */
  public static final int group_ProgressBar = 0x7f0903db;

  public static final int group_beijing = 0x7f0903dc;

  public static final int group_divider = 0x7f0903dd;

  public static final int group_edit_chuangjian = 0x7f0903de;

  public static final int group_edit_name = 0x7f0903df;

  public static final int group_edit_name_size = 0x7f0903e0;

  public static final int group_edit_quxiao = 0x7f0903e1;

  public static final int group_establish = 0x7f0903e2;

  public static final int group_fanhui = 0x7f0903e3;

  public static final int group_recyclerview = 0x7f0903e4;

  /**
   * groups follows every group_ name because s (115) sorts above underscore (95); its value is
   * 0x7f0903e5.
   */
  public static final int groups = 0x7f0903e5;

  public static final int guanyuwomen_banben = 0x7f0903e6;

  public static final int guanyuwomen_biaoti = 0x7f0903e7;

  public static final int guanyuwomen_fanhui = 0x7f0903e8;

  public static final int guijichangdu = 0x7f0903e9;

  /**
   * The harvest_ names start here, at offset 242. harvest_recode_detail_fanhui precedes the
   * harvest_recoed_ run because d (100) comes before e (101) at the first differing character, so
   * the two spellings resolve to different constants.
   */
  public static final int harvest_chronometer = 0x7f0903ea;

  public static final int harvest_current_working_area = 0x7f0903eb;

  public static final int harvest_daojishi = 0x7f0903ec;

  public static final int harvest_fanhui = 0x7f0903ed;

  public static final int harvest_gongzuozhuangtai = 0x7f0903ee;

  public static final int harvest_image = 0x7f0903ef;

  public static final int harvest_jilu = 0x7f0903f0;

  public static final int harvest_kuandu = 0x7f0903f1;

  public static final int harvest_map_finsh = 0x7f0903f2;

  public static final int harvest_options = 0x7f0903f3;

  public static final int harvest_recode_detail_fanhui = 0x7f0903f4;

  public static final int harvest_recoed_calendar = 0x7f0903f5;

  public static final int harvest_recoed_fanhui = 0x7f0903f6;

  public static final int harvest_recoed_last = 0x7f0903f7;

  public static final int harvest_recoed_next = 0x7f0903f8;

  public static final int harvest_recoed_recyclerview_diyiceng = 0x7f0903f9;

  public static final int harvest_recoed_title = 0x7f0903fa;

  public static final int harvest_shouchang = 0x7f0903fb;

  public static final int harvest_start_and_finish = 0x7f0903fc;

  public static final int harvest_sudu = 0x7f0903fd;

  public static final int harvest_text_accuracy = 0x7f0903fe;

  public static final int harvest_text_dialprogress = 0x7f0903ff;

  /**
   * At 0x7f090400 (decimal 2131297280) the third hex digit from the right rolls over from 3 to 4.
   * As with the earlier wrap at 0x300, the run stays contiguous.
   */
  public static final int harvest_text_jiaodu = 0x7f090400;

  public static final int harvest_text_liucha = 0x7f090401;

  public static final int harvest_text_shendu = 0x7f090402;

  public static final int harvest_xiaolv = 0x7f090403;

  /**
   * The hc_ names begin at offset 268 (0x404 - 0x2f8 = 0x10c). hc_content_iv precedes
   * hc_countdown_split because n (110) sorts before u (117).
   */
  public static final int hc_ad_desc = 0x7f090404;

  public static final int hc_ad_title = 0x7f090405;

  public static final int hc_app_logo = 0x7f090406;

  public static final int hc_close_button = 0x7f090407;

  public static final int hc_content_iv = 0x7f090408;

  public static final int hc_countdown_split = 0x7f090409;

  public static final int hc_countdown_view = 0x7f09040a;

  public static final int hc_download_tips = 0x7f09040b;

  public static final int hc_progressbar = 0x7f09040c;

  public static final int hc_rewardvideo_banner_view = 0x7f09040d;

  public static final int hc_rewardvideo_end_main = 0x7f09040e;

  public static final int hc_rewardvideo_img_first_frame = 0x7f09040f;

  public static final int hc_rewardvideo_video_view = 0x7f090410;

  public static final int hc_skin_button = 0x7f090411;

  public static final int hc_sound_switch_button = 0x7f090412;

  public static final int head_arrowImageView = 0x7f090413;

  public static final int head_contentLayout = 0x7f090414;

  public static final int head_lastUpdatedTextView = 0x7f090415;

  public static final int head_progressBar = 0x7f090416;

  public static final int head_tipsTextView = 0x7f090417;

  /**
   * This name lands after all head_ names because underscore (95) is below e (101), so head_
   * followed by anything comes first.
   */
  public static final int header_refresh_time_container = 0x7f090418;

  public static final int hms_message_text = 0x7f090419;

  public static final int hms_progress_bar = 0x7f09041a;

  public static final int hms_progress_text = 0x7f09041b;

  /**
   * home is at offset 292 with value 0x7f09041c. homeAsUp follows it, and because capital A (65)
   * is below underscore, homeAsUp also precedes every home_ name.
   */
  public static final int home = 0x7f09041c;

  public static final int homeAsUp = 0x7f09041d;

  public static final int home_accumulated_area_mu = 0x7f09041e;

  public static final int home_accumulated_constrainlayout_area_mu = 0x7f09041f;

  public static final int home_add_plot = 0x7f090420;

  public static final int home_competition_registration_personal = 0x7f090421;

  public static final int home_cumulative_addition = 0x7f090422;

  public static final int home_cumulative_constrainlayout_addition = 0x7f090423;

  public static final int home_deal = 0x7f090424;

  public static final int home_harvest = 0x7f090425;

  public static final int home_insurance = 0x7f090426;

  public static final int home_massif_sharing = 0x7f090427;

  public static final int home_measurement_mode = 0x7f090428;

  /**
   * This name precedes home_menu_abc because B (66) is below a (97). For the same reason, the
   * uppercase EXPLAIN and REMIND names sort before home_menu_early_warning_address.
   */
  public static final int home_menu_BottomNavigationView = 0x7f090429;

  public static final int home_menu_abc = 0x7f09042a;

  public static final int home_menu_address = 0x7f09042b;

  public static final int home_menu_early_warning_EXPLAIN = 0x7f09042c;

  public static final int home_menu_early_warning_REMIND = 0x7f09042d;

  public static final int home_menu_early_warning_address = 0x7f09042e;

  public static final int home_menu_early_warning_core_city = 0x7f09042f;

  public static final int home_menu_early_warning_date = 0x7f090430;

  public static final int home_menu_early_warning_date_time = 0x7f090431;

  public static final int home_menu_early_warning_description = 0x7f090432;

  public static final int home_menu_early_warning_fanhui = 0x7f090433;

  public static final int home_menu_early_warning_image = 0x7f090434;

  public static final int home_menu_early_warning_title = 0x7f090435;

  /**
   * The capital W keeps the two Weather names at 0x7f090436 and 0x7f090437, ahead of
   * home_menu_new_image1 at 0x7f090438.
   */
  public static final int home_menu_new_Weather_warning = 0x7f090436;

  public static final int home_menu_new_Weather_warning_time = 0x7f090437;

  public static final int home_menu_new_image1 = 0x7f090438;

  public static final int home_menu_new_image2 = 0x7f090439;

  public static final int home_menu_new_image3 = 0x7f09043a;

  public static final int home_menu_new_message_text = 0x7f09043b;

  public static final int home_menu_new_notice = 0x7f09043c;

  public static final int home_menu_new_san_nong = 0x7f09043d;

  public static final int home_menu_new_title = 0x7f09043e;

  public static final int home_menu_on_the_spot = 0x7f09043f;

  public static final int home_menu_phenomena = 0x7f090440;

  public static final int home_menu_phenomena_cn = 0x7f090441;

  public static final int home_menu_phenomena_sn = 0x7f090442;

  public static final int home_menu_temperature = 0x7f090443;

  public static final int home_my_account_book = 0x7f090444;

  public static final int home_my_farm = 0x7f090445;

  public static final int home_my_nongshile = 0x7f090446;

  /**
   * With its capital B, home_new_Bale is the first home_new_ name, at 0x7f090447; the lowercase
   * ones follow from 0x7f090448.
   */
  public static final int home_new_Bale = 0x7f090447;

  public static final int home_new_account_book_add = 0x7f090448;

  public static final int home_new_account_book_list = 0x7f090449;

  public static final int home_new_airborne = 0x7f09044a;

  public static final int home_new_airborne_dasai = 0x7f09044b;

  public static final int home_new_automatic = 0x7f09044c;

  public static final int home_new_avatar = 0x7f09044d;

  public static final int home_new_deal = 0x7f09044e;

  public static final int home_new_deal_list = 0x7f09044f;

  public static final int home_new_details = 0x7f090450;

  public static final int home_new_jifen = 0x7f090451;

  public static final int home_new_my_farm = 0x7f090452;

  public static final int home_new_personal_in_for_mation = 0x7f090453;

  public static final int home_new_ranking_list = 0x7f090454;

  public static final int home_new_ranking_list_dasai = 0x7f090455;

  public static final int home_new_ranking_list_text = 0x7f090456;

  public static final int home_new_share = 0x7f090457;

  public static final int home_new_tutorial_list = 0x7f090458;

  public static final int home_new_warning_details = 0x7f090459;

  public static final int home_new_zhigu = 0x7f09045a;

  public static final int home_operation_mode = 0x7f09045b;

  public static final int home_personal_center = 0x7f09045c;

  public static final int home_privacy_delete_map = 0x7f09045d;

  public static final int home_privacy_policy = 0x7f09045e;

  public static final int home_system_message = 0x7f09045f;

  public static final int home_user_agreement = 0x7f090460;

  /**
   * home_vew_add_plot, home_video and home_view_ranking take the three consecutive values
   * 0x7f090461 to 0x7f090463. They fall in that order because e sorts before i at the second
   * letter after home_v, and d sorts before e at the third.
   */
  public static final int home_vew_add_plot = 0x7f090461;

  public static final int home_video = 0x7f090462;

  public static final int home_view_ranking = 0x7f090463;

  public static final int horizontal = 0x7f090464;

  public static final int html_fanhui = 0x7f090465;

  public static final int huixingzi = 0x7f090466;

  public static final int huixingzi_image = 0x7f090467;

  public static final int huixingzi_text = 0x7f090468;

  public static final int ib_delete = 0x7f090469;

  public static final int icon = 0x7f09046a;

  public static final int icon_group = 0x7f09046b;

  public static final int id_recycler = 0x7f09046c;

  public static final int id_text = 0x7f09046d;

  /**
   * ifRoom sorts after id_text because f (102) is above d (100) at the second character, and
   * before image because f is below m (109).
   */
  public static final int ifRoom = 0x7f09046e;

  public static final int image = 0x7f09046f;

  public static final int image_fenxiang = 0x7f090470;

  /**
   * This is the last and highest value, 0x7f090471 (decimal 2131297393), at offset 377 from the
   * first. With 378 constants over that span, no value in the range is skipped or repeated.
   */
  public static final int image_flash = 0x7f090471;
}
