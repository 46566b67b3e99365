/*
 * Holds 367 compile-time int constants, one per named view identifier, with no methods and no
 * mutable state. Values rise by exactly one per declaration, from 0x7f090472 on the first field to
 * 0x7f0905e0 on the last, so no two fields share a value. Names appear in ASCII order, which puts
 * uppercase letters and digits before lowercase letters and before underscores. Each field is a
 * constant variable, so other classes compile its literal value into their own bytecode and must
 * be recompiled whenever a value here changes.
 */
package cn.welbero.measurement_speed;

// View identifier constants of the R.id resource class.
public final class R$id {
    /**
     * First of 17 image_ constants, spanning 0x7f090472 to 0x7f090482; printed as a decimal int
     * this value is 2131297394. Because the field is static, final and set from a constant
     * expression, reading it compiles to the literal itself and does not trigger initialization of
     * this class.
     */
    public static final int image_gerenxinxi                    =0x7f090472;
    public static final int image_guanyuwomen                   =0x7f090473;
    public static final int image_leixingtubiao                 =0x7f090474;
    public static final int image_picture_change_fanhui         =0x7f090475;
    public static final int image_picture_change_modify         =0x7f090476;
    public static final int image_picture_change_progressbar    =0x7f090477;
    public static final int image_picture_change_rxpinview      =0x7f090478;
    public static final int image_preview                       =0x7f090479;
    public static final int image_quit                          =0x7f09047a;
    public static final int image_start                         =0x7f09047b;
    public static final int image_switch                        =0x7f09047c;
    public static final int image_view_crop                     =0x7f09047d;
    public static final int image_view_logo                     =0x7f09047e;
    public static final int image_view_state_aspect_ratio       =0x7f09047f;
    public static final int image_view_state_rotate             =0x7f090480;
    public static final int image_view_state_scale              =0x7f090481;
    public static final int image_wo                            =0x7f090482;
    /**
     * Follows image_wo because, at the third character, 'g' sorts after 'a'. The value continues
     * the one-step sequence: 0x482 + 1 = 0x483. Mixed camel case and underscore names share the
     * same ordering and the same numbering.
     */
    public static final int imgRichpushBtnBack                  =0x7f090483;
    public static final int imgView                             =0x7f090484;
    public static final int img_play                            =0x7f090485;
    public static final int img_thumb                           =0x7f090486;
    /**
     * The three immersion_ constants run 0x7f090487 to 0x7f090489 and come after the img names
     * because 'm' sorts after 'g' at the third character.
     */
    public static final int immersion_fits_layout_overlap       =0x7f090487;
    public static final int immersion_navigation_bar_view       =0x7f090488;
    public static final int immersion_status_bar_view           =0x7f090489;
    /**
     * Ten include_verify_enterprise_ constants take 0x7f09048a to 0x7f090493. Placement goes by
     * character order, not name length, and the uneven spacing before '=' has no effect on the
     * compiled value.
     */
    public static final int include_verify_enterprise_address   =0x7f09048a;
    public static final int include_verify_enterprise_code      =0x7f09048b;
    public static final int include_verify_enterprise_contact   =0x7f09048c;
    public static final int include_verify_enterprise_license   =0x7f09048d;
    public static final int include_verify_enterprise_name      =0x7f09048e;
    public static final int include_verify_enterprise_renzhengzhuangtai =0x7f09048f;
    public static final int include_verify_enterprise_tishi   =0x7f090490;
    public static final int include_verify_enterprise_zhizhao_constrain =0x7f090491;
    public static final int include_verify_enterprise_zhizhao_image =0x7f090492;
    public static final int include_verify_enterprise_zhizhao_layout =0x7f090493;
    /**
     * The fourteen include_verify_personal_ constants, 0x7f090494 to 0x7f0904a1, follow the
     * enterprise group because 'p' sorts after 'e'. Within the group,
     * include_verify_personal_fanmian precedes its longer _constraintlayout and _layout variants
     * because a name that is a prefix of another sorts first.
     */
    public static final int include_verify_personal_address           =0x7f090494;
    public static final int include_verify_personal_contact           =0x7f090495;
    public static final int include_verify_personal_fanmian           =0x7f090496;
    public static final int include_verify_personal_fanmian_constraintlayout =0x7f090497;
    public static final int include_verify_personal_fanmian_layout    =0x7f090498;
    public static final int include_verify_personal_id_no             =0x7f090499;
    public static final int include_verify_personal_information       =0x7f09049a;
    public static final int include_verify_personal_layout            =0x7f09049b;
    public static final int include_verify_personal_real_name         =0x7f09049c;
    public static final int include_verify_personal_renzhengzhuangtai =0x7f09049d;
    public static final int include_verify_personal_tishi             =0x7f09049e;
    public static final int include_verify_personal_zhengmian         =0x7f09049f;
    /**
     * The missing space before '=' is ignored by the compiler; the value 0x7f0904a0 is still one
     * more than the 0x7f09049f above.
     */
    public static final int include_verify_personal_zhengmian_constraintlayout=0x7f0904a0;
    public static final int include_verify_personal_zhengmian_layout      =0x7f0904a1;
    /**
     * income_ names follow include_ names because, at the fourth character, 'o' sorts after 'l'.
     * The two income_details_ fields hold 0x7f0904a2 and 0x7f0904a3.
     */
    public static final int income_details_fanhui                         =0x7f0904a2;
    public static final int income_details_jiazai                         =0x7f0904a3;
    /**
     * The single name info sits between the income_ and insurance_ groups with 0x7f0904a4. A class
     * cannot declare two fields with one name, so every name here is unique; the one-step sequence
     * also keeps every value unique.
     */
    public static final int info                                          =0x7f0904a4;
    /**
     * Sorts ahead of insurance_beijing because uppercase 'I' (0x49) comes before lowercase 'b'
     * (0x62). The ten insurance_ constants run 0x7f0904a5 to 0x7f0904ae.
     */
    public static final int insurance_Insurance_policy                    =0x7f0904a5;
    public static final int insurance_beijing                             =0x7f0904a6;
    public static final int insurance_fanhui                              =0x7f0904a7;
    public static final int insurance_policy_beijing                      =0x7f0904a8;
    public static final int insurance_policy_fanhui                       =0x7f0904a9;
    public static final int insurance_policy_recyclerview                 =0x7f0904aa;
    public static final int insurance_recyclerview                        =0x7f0904ab;
    public static final int insurance_web_view_biaoti                     =0x7f0904ac;
    public static final int insurance_web_view_fanhui                     =0x7f0904ad;
    public static final int insurance_web_view_sw                         =0x7f0904ae;
    /**
     * Twelve integer_details_ constants run 0x7f0904af to 0x7f0904ba. Inserting a name inside this
     * run and renumbering everything after it would change every later value, and so would every
     * class that inlined the old values.
     */
    public static final int integer_details_add_image                     =0x7f0904af;
    public static final int integer_details_add_xiangji                   =0x7f0904b0;
    public static final int integer_details_area                          =0x7f0904b1;
    public static final int integer_details_date                          =0x7f0904b2;
    public static final int integer_details_delete                        =0x7f0904b3;
    public static final int integer_details_field_owner_mobile            =0x7f0904b4;
    public static final int integer_details_field_owner_name              =0x7f0904b5;
    public static final int integer_details_preservation                  =0x7f0904b6;
    public static final int integer_details_price                         =0x7f0904b7;
    public static final int integer_details_received                      =0x7f0904b8;
    public static final int integer_details_recyclerview                  =0x7f0904b9;
    public static final int integer_details_remarks                       =0x7f0904ba;
    /**
     * internet_menu_Bale and internet_menu_BottomNavigationView precede internet_menu_airborne
     * because uppercase letters sort before lowercase ones. The six internet_menu_ values are
     * 0x7f0904bb to 0x7f0904c0.
     */
    public static final int internet_menu_Bale                            =0x7f0904bb;
    public static final int internet_menu_BottomNavigationView            =0x7f0904bc;
    public static final int internet_menu_airborne                        =0x7f0904bd;
    public static final int internet_menu_automatic                       =0x7f0904be;
    public static final int internet_menu_book                            =0x7f0904bf;
    public static final int internet_menu_harvest                         =0x7f0904c0;
    /**
     * invisible and italic hold 0x7f0904c1 and 0x7f0904c2. They are the last names before the
     * item_ block, because "inv" and "ita" both sort before "ite".
     */
    public static final int invisible                                     =0x7f0904c1;
    public static final int italic                                        =0x7f0904c2;
    /**
     * Opens the largest block, 166 item_ constants running 0x7f0904c3 to 0x7f090568: 0x568 - 0x4c3
     * = 0xa5 = 165 steps, plus the first value.
     */
    public static final int item_activity_accounting_mode_date            =0x7f0904c3;
    public static final int item_activity_accounting_mode_other           =0x7f0904c4;
    public static final int item_activity_accounting_mode_remarks         =0x7f0904c5;
    public static final int item_activity_accounting_mode_status          =0x7f0904c6;
    public static final int item_activity_accounting_mode_type            =0x7f0904c7;
    /**
     * item_auto_ranking_list takes 0x7f0904c8, one below its own _address, _jifen and similar
     * extensions, because a name that is a whole prefix of another sorts first.
     */
    public static final int item_auto_ranking_list                        =0x7f0904c8;
    public static final int item_auto_ranking_list_address                =0x7f0904c9;
    public static final int item_auto_ranking_list_jifen                  =0x7f0904ca;
    public static final int item_auto_ranking_list_layout                 =0x7f0904cb;
    public static final int item_auto_ranking_list_name                   =0x7f0904cc;
    public static final int item_auto_ranking_list_paiming                =0x7f0904cd;
    public static final int item_auto_ranking_list_paiming_text           =0x7f0904ce;
    public static final int item_auto_ranking_list_ranking_layout         =0x7f0904cf;
    public static final int item_bale_record_neirong_mianji               =0x7f0904d0;
    public static final int item_bale_record_neirong_qishishijian         =0x7f0904d1;
    public static final int item_crop_text                                =0x7f0904d2;
    public static final int item_deal_agree                               =0x7f0904d3;
    public static final int item_dialog_mass_group_iamge                  =0x7f0904d4;
    public static final int item_dialog_mass_group_view                   =0x7f0904d5;
    public static final int item_douyin_view_pager_comment                =0x7f0904d6;
    public static final int item_douyin_view_pager_comment_text           =0x7f0904d7;
    public static final int item_douyin_view_pager_fenxiang               =0x7f0904d8;
    public static final int item_douyin_view_pager_like_image             =0x7f0904d9;
    public static final int item_douyin_view_pager_like_layout            =0x7f0904da;
    public static final int item_douyin_view_pager_like_text              =0x7f0904db;
    public static final int item_existing_address                         =0x7f0904dc;
    public static final int item_existing_farm_group_name                 =0x7f0904dd;
    public static final int item_existing_mianji                          =0x7f0904de;
    public static final int item_existing_name                            =0x7f0904df;
    public static final int item_existing_riqi                            =0x7f0904e0;
    public static final int item_existing_tupian                          =0x7f0904e1;
    public static final int item_existing_xuanze                          =0x7f0904e2;
    public static final int item_existing_zhouchang                       =0x7f0904e3;
    public static final int item_farm_adapter_phenomena_cn                =0x7f0904e4;
    public static final int item_farm_adapter_temperature                 =0x7f0904e5;
    public static final int item_group_bianji                             =0x7f0904e6;
    public static final int item_group_image                              =0x7f0904e7;
    public static final int item_group_laji                               =0x7f0904e8;
    public static final int item_group_name                               =0x7f0904e9;
    /**
     * The item_harvest_record_neirong_ pair repeats the mianji/qishishijian suffixes seen in the
     * item_bale_record_ pair. Each is a separate field with its own value: 0x7f0904ea and
     * 0x7f0904eb here, against 0x7f0904d0 and 0x7f0904d1 above.
     */
    public static final int item_harvest_record_neirong_mianji            =0x7f0904ea;
    public static final int item_harvest_record_neirong_qishishijian      =0x7f0904eb;
    public static final int item_home_menu_early_warning_remind_time      =0x7f0904ec;
    public static final int item_home_menu_early_warning_remind_tip       =0x7f0904ed;
    public static final int item_home_menu_early_warning_remind_weather   =0x7f0904ee;
    public static final int item_insurance_biaoti                         =0x7f0904ef;
    public static final int item_insurance_image                          =0x7f0904f0;
    public static final int item_insurance_jeishao                        =0x7f0904f1;
    public static final int item_insurance_jiage                          =0x7f0904f2;
    public static final int item_insurance_poilcy_begin_end               =0x7f0904f3;
    public static final int item_insurance_poilcy_insured_name            =0x7f0904f4;
    public static final int item_insurance_poilcy_policy                  =0x7f0904f5;
    public static final int item_insurance_poilcy_product_name            =0x7f0904f6;
    public static final int item_map_baidu                                =0x7f0904f7;
    public static final int item_map_baidu_view                           =0x7f0904f8;
    public static final int item_map_gaode                                =0x7f0904f9;
    public static final int item_map_gaode_view                           =0x7f0904fa;
    public static final int item_map_no                                   =0x7f0904fb;
    public static final int item_map_tengxun                              =0x7f0904fc;
    public static final int item_map_tengxun_view                         =0x7f0904fd;
    /**
     * The five item_massif_group_check_ constants run 0x7f0904fe to 0x7f090502. Here the sequence
     * crosses from 0x4ff to 0x500, and the carry into the third hex digit changes nothing about
     * the one-per-field step.
     */
    public static final int item_massif_group_check_bianji                =0x7f0904fe;
    public static final int item_massif_group_check_color                 =0x7f0904ff;
    public static final int item_massif_group_check_laji                  =0x7f090500;
    public static final int item_massif_group_check_text                  =0x7f090501;
    public static final int item_massif_group_check_xuanze                =0x7f090502;
    public static final int item_mode_selection_already_existing          =0x7f090503;
    public static final int item_mode_selection_point_measurement         =0x7f090504;
    public static final int item_mushu                                    =0x7f090505;
    /**
     * item_my_hardware_frequency_1_2 comes before item_my_hardware_frequency_RTK_5 because the
     * digit '1' (0x31) sorts before 'R' (0x52).
     */
    public static final int item_my_hardware_frequency_1_2                =0x7f090506;
    public static final int item_my_hardware_frequency_RTK_5              =0x7f090507;
    public static final int item_my_hardware_image                        =0x7f090508;
    public static final int item_my_hardware_mode                         =0x7f090509;
    public static final int item_my_hardware_name_rype_sn                 =0x7f09050a;
    public static final int item_my_hardware_text                         =0x7f09050b;
    public static final int item_name                                     =0x7f09050c;
    public static final int item_page_status                              =0x7f09050d;
    public static final int item_paiming                                  =0x7f09050e;
    public static final int item_parcels_editing_crop                     =0x7f09050f;
    public static final int item_parcels_editing_image                    =0x7f090510;
    /**
     * The three item_point_detail_ constants take 0x7f090511 to 0x7f090513. The one-space shift in
     * column alignment on the next line is whitespace only.
     */
    public static final int item_point_detail_date                        =0x7f090511;
    public static final int item_point_detail_name                       =0x7f090512;
    public static final int item_point_detail_value                       =0x7f090513;
    public static final int item_point_name                               =0x7f090514;
    public static final int item_point_ranking_list                       =0x7f090515;
    public static final int item_point_ranking_list_jifen                 =0x7f090516;
    public static final int item_point_ranking_list_name                  =0x7f090517;
    public static final int item_point_ranking_list_paiming               =0x7f090518;
    public static final int item_point_ranking_list_paiming_text          =0x7f090519;
    public static final int item_point_to_finish                          =0x7f09051a;
    public static final int item_point_value                              =0x7f09051b;
    public static final int item_position                                 =0x7f09051c;
    public static final int item_publish_content_image                    =0x7f09051d;
    public static final int item_publish_content_text_text                =0x7f09051e;
    public static final int item_publish_contract_measure                 =0x7f09051f;
    public static final int item_publish_contract_text_name               =0x7f090520;
    public static final int item_receipts_image_delete                    =0x7f090521;
    public static final int item_receipts_price                           =0x7f090522;
    public static final int item_receipts_queding                         =0x7f090523;
    public static final int item_release_details_delete                   =0x7f090524;
    public static final int item_release_details_imageview                =0x7f090525;
    public static final int item_release_details_measure                  =0x7f090526;
    public static final int item_release_details_name                     =0x7f090527;
    public static final int item_release_details_user_date                =0x7f090528;
    public static final int item_release_details_user_name                =0x7f090529;
    public static final int item_release_details_user_value               =0x7f09052a;
    public static final int item_spinner_text                             =0x7f09052b;
    /**
     * Twelve item_subsidy_details_ constants run 0x7f09052c to 0x7f090537.
     * item_subsidy_details_subsidy precedes item_subsidy_details_total_subsidy because 's' sorts
     * before 't'.
     */
    public static final int item_subsidy_details_address                  =0x7f09052c;
    public static final int item_subsidy_details_date                     =0x7f09052d;
    public static final int item_subsidy_details_distributor              =0x7f09052e;
    public static final int item_subsidy_details_factory                  =0x7f09052f;
    public static final int item_subsidy_details_name                     =0x7f090530;
    public static final int item_subsidy_details_number                   =0x7f090531;
    public static final int item_subsidy_details_product_model            =0x7f090532;
    public static final int item_subsidy_details_product_name             =0x7f090533;
    public static final int item_subsidy_details_sales_price              =0x7f090534;
    public static final int item_subsidy_details_state                    =0x7f090535;
    public static final int item_subsidy_details_subsidy                  =0x7f090536;
    public static final int item_subsidy_details_total_subsidy            =0x7f090537;
    public static final int item_subsoiling_record_neirong_mianji         =0x7f090538;
    public static final int item_subsoiling_record_neirong_qishishijian   =0x7f090539;
    /**
     * From here the '=' column moves right by one space. Alignment is free-form and does not
     * affect the constants.
     */
    public static final int item_system_message_date                       =0x7f09053a;
    public static final int item_system_message_name                       =0x7f09053b;
    public static final int item_system_message_value                      =0x7f09053c;
    public static final int item_text                                      =0x7f09053d;
    public static final int item_text_wrap_content                         =0x7f09053e;
    public static final int item_top_ad_fanhui                             =0x7f09053f;
    public static final int item_top_ad_image                              =0x7f090540;
    public static final int item_touch_helper_previous_elevation           =0x7f090541;
    public static final int item_tutorial_list_beijingtu                   =0x7f090542;
    public static final int item_tutorial_list_name                        =0x7f090543;
    public static final int item_type                                      =0x7f090544;
    public static final int item_video_comment_avatar                      =0x7f090545;
    public static final int item_video_comment_date                        =0x7f090546;
    public static final int item_video_comment_name                        =0x7f090547;
    public static final int item_video_comment_value                       =0x7f090548;
    public static final int item_video_list_ProgressBar                    =0x7f090549;
    public static final int item_video_list_beijingtu                      =0x7f09054a;
    public static final int item_video_list_constraint                     =0x7f09054b;
    public static final int item_video_list_name                           =0x7f09054c;
    public static final int item_video_status                              =0x7f09054d;
    public static final int item_view                                      =0x7f09054e;
    /**
     * item_vote2_ names precede item_vote_new_ names because the digit '2' (0x32) sorts before the
     * underscore (0x5f). The six item_vote2_ values are 0x7f09054f to 0x7f090554.
     */
    public static final int item_vote2_checkbox                            =0x7f09054f;
    public static final int item_vote2_progressBar                         =0x7f090550;
    public static final int item_vote2_text_layout                         =0x7f090551;
    public static final int item_vote2_text_number                         =0x7f090552;
    public static final int item_vote2_text_percentage                     =0x7f090553;
    public static final int item_vote2_text_title                          =0x7f090554;
    /**
     * Eleven item_vote_new_ constants run 0x7f090555 to 0x7f09055f, followed by item_vote_recycler
     * at 0x7f090560. That name follows the whole item_vote_new_ run because 'r' sorts after 'n'.
     */
    public static final int item_vote_new_end                              =0x7f090555;
    public static final int item_vote_new_fold                             =0x7f090556;
    public static final int item_vote_new_is_top                           =0x7f090557;
    public static final int item_vote_new_like_number                      =0x7f090558;
    public static final int item_vote_new_like_number_image                =0x7f090559;
    public static final int item_vote_new_like_number_text                 =0x7f09055a;
    public static final int item_vote_new_number                           =0x7f09055b;
    public static final int item_vote_new_recycler                         =0x7f09055c;
    public static final int item_vote_new_share_number                     =0x7f09055d;
    public static final int item_vote_new_share_number_text                =0x7f09055e;
    public static final int item_vote_new_title                            =0x7f09055f;
    public static final int item_vote_recycler                             =0x7f090560;
    /**
     * The five item_weather_shang_ constants, 0x7f090561 to 0x7f090565, precede the three
     * item_weather_xia_ constants because 's' sorts before 'x'. 0x7f090568 closes the item_ block.
     */
    public static final int item_weather_shang_phenomena                   =0x7f090561;
    public static final int item_weather_shang_phenomena_image             =0x7f090562;
    public static final int item_weather_shang_temperature                 =0x7f090563;
    public static final int item_weather_shang_time                        =0x7f090564;
    public static final int item_weather_shang_week                        =0x7f090565;
    public static final int item_weather_xia_direction                     =0x7f090566;
    public static final int item_weather_xia_phenomena                     =0x7f090567;
    public static final int item_weather_xia_temperature                   =0x7f090568;
    /**
     * iten_ names follow every item_ name because, at the fourth character, 'n' sorts after 'm'.
     * The six iten_q_a_ constants run 0x7f090569 to 0x7f09056e.
     */
    public static final int iten_q_a_feedback_answer                       =0x7f090569;
    public static final int iten_q_a_feedback_jiantou                      =0x7f09056a;
    public static final int iten_q_a_feedback_jiantouxiangyou              =0x7f09056b;
    public static final int iten_q_a_feedback_question                     =0x7f09056c;
    public static final int iten_q_a_jiantouxiangyou                       =0x7f09056d;
    public static final int iten_q_a_text                                  =0x7f09056e;
    /**
     * The five camel-case iv names, 0x7f09056f to 0x7f090573, precede the seven iv_ names. That is
     * because uppercase letters sort before the underscore, giving twelve iv constants from
     * 0x7f09056f to 0x7f09057a.
     */
    public static final int ivAdTarget                                    =0x7f09056f;
    public static final int ivArrow                                       =0x7f090570;
    public static final int ivImage                                       =0x7f090571;
    public static final int ivPicture                                     =0x7f090572;
    public static final int ivPlay                                        =0x7f090573;
    public static final int iv_app_icon                                    =0x7f090574;
    public static final int iv_detail_back                                 =0x7f090575;
    public static final int iv_dot                                         =0x7f090576;
    public static final int iv_photo                                       =0x7f090577;
    public static final int iv_play                                        =0x7f090578;
    public static final int iv_privacy_back                                =0x7f090579;
    public static final int iv_video                                       =0x7f09057a;
    /**
     * The j names start here at 0x7f09057b, one past the last iv value 0x7f09057a. jiage precedes
     * jili_biaoti because 'a' sorts before 'l'.
     */
    public static final int jiage                                          =0x7f09057b;
    public static final int jili_biaoti                                    =0x7f09057c;
    /**
     * The five jz_ constants run 0x7f09057d to 0x7f090581 and follow the ji names because 'z'
     * sorts after 'i'.
     */
    public static final int jz_danjia                                      =0x7f09057d;
    public static final int jz_shouchang                                   =0x7f09057e;
    public static final int jz_sudu                                        =0x7f09057f;
    public static final int jz_xiaoji                                      =0x7f090580;
    public static final int jz_xiaolv                                      =0x7f090581;
    /**
     * Opens the final block of 95 ksad_ constants, 0x7f090582 to 0x7f0905e0: 0x5e0 - 0x582 = 0x5e
     * = 94 steps, plus the first value.
     */
    public static final int ksad_actionbar_black_style_h5                   =0x7f090582;
    public static final int ksad_actionbar_landscape_vertical               =0x7f090583;
    public static final int ksad_actionbar_logo                            =0x7f090584;
    public static final int ksad_actionbar_portrait_horizontal              =0x7f090585;
    public static final int ksad_actionbar_web_card                        =0x7f090586;
    /**
     * The ksad_ad_ names, 0x7f090587 to 0x7f090597, precede ksad_app_ names because at the fifth
     * character of the suffix 'd' sorts before 'p'.
     */
    public static final int ksad_ad_convert_btn                            =0x7f090587;
    public static final int ksad_ad_desc                                   =0x7f090588;
    public static final int ksad_ad_dislike                                =0x7f090589;
    public static final int ksad_ad_dislike_logo                           =0x7f09058a;
    public static final int ksad_ad_download_container                     =0x7f09058b;
    public static final int ksad_ad_h5_container                           =0x7f09058c;
    public static final int ksad_ad_image                                  =0x7f09058d;
    public static final int ksad_ad_image_left                             =0x7f09058e;
    public static final int ksad_ad_image_mid                              =0x7f09058f;
    public static final int ksad_ad_image_right                            =0x7f090590;
    public static final int ksad_ad_label_play_bar                         =0x7f090591;
    public static final int ksad_ad_light_convert_btn                      =0x7f090592;
    public static final int ksad_ad_normal_container                       =0x7f090593;
    public static final int ksad_ad_normal_convert_btn                     =0x7f090594;
    public static final int ksad_ad_normal_des                             =0x7f090595;
    public static final int ksad_ad_normal_logo                            =0x7f090596;
    public static final int ksad_ad_normal_title                           =0x7f090597;
    public static final int ksad_app_ad_desc                               =0x7f090598;
    public static final int ksad_app_container                             =0x7f090599;
    public static final int ksad_app_desc                                  =0x7f09059a;
    public static final int ksad_app_download                              =0x7f09059b;
    public static final int ksad_app_download_before                       =0x7f09059c;
    public static final int ksad_app_download_btn                          =0x7f09059d;
    public static final int ksad_app_download_btn_cover                    =0x7f09059e;
    public static final int ksad_app_download_count                        =0x7f09059f;
    public static final int ksad_app_download_cover                        =0x7f0905a0;
    /**
     * ksad_app_icon takes 0x7f0905a1. It is a different field from iv_app_icon at 0x7f090574, so
     * code comparing against one name never matches the other even though the suffixes agree.
     */
    public static final int ksad_app_icon                                  =0x7f0905a1;
    public static final int ksad_app_introduce                             =0x7f0905a2;
    public static final int ksad_app_name                                  =0x7f0905a3;
    public static final int ksad_app_score                                 =0x7f0905a4;
    public static final int ksad_app_title                                 =0x7f0905a5;
    public static final int ksad_author_button_container                   =0x7f0905a6;
    public static final int ksad_author_guide_icon                         =0x7f0905a7;
    public static final int ksad_author_icon                               =0x7f0905a8;
    public static final int ksad_author_icon_container                     =0x7f0905a9;
    public static final int ksad_back_btn                                  =0x7f0905aa;
    public static final int ksad_blur_video_cover                          =0x7f0905ab;
    public static final int ksad_bottom_author_name                        =0x7f0905ac;
    public static final int ksad_bottom_bar_container                      =0x7f0905ad;
    public static final int ksad_bottom_container                          =0x7f0905ae;
    public static final int ksad_bottom_content_container                  =0x7f0905af;
    public static final int ksad_bottom_content_describe                   =0x7f0905b0;
    public static final int ksad_bottom_loading_animation_view             =0x7f0905b1;
    public static final int ksad_bottom_marquee_tip                        =0x7f0905b2;
    public static final int ksad_bottom_shadow                             =0x7f0905b3;
    /**
     * The ksad_card_ constants run 0x7f0905b4 to 0x7f0905c1. ksad_card_app_score precedes
     * ksad_card_app_score_container by the prefix rule, giving 0x7f0905bc and 0x7f0905bd.
     */
    public static final int ksad_card_ad_desc                              =0x7f0905b4;
    public static final int ksad_card_app_close                            =0x7f0905b5;
    public static final int ksad_card_app_container                        =0x7f0905b6;
    public static final int ksad_card_app_desc                             =0x7f0905b7;
    public static final int ksad_card_app_download_btn                     =0x7f0905b8;
    public static final int ksad_card_app_download_count                   =0x7f0905b9;
    public static final int ksad_card_app_icon                             =0x7f0905ba;
    public static final int ksad_card_app_name                             =0x7f0905bb;
    public static final int ksad_card_app_score                            =0x7f0905bc;
    public static final int ksad_card_app_score_container                  =0x7f0905bd;
    public static final int ksad_card_close                                =0x7f0905be;
    public static final int ksad_card_h5_container                         =0x7f0905bf;
    public static final int ksad_card_h5_open_btn                          =0x7f0905c0;
    public static final int ksad_card_logo                                 =0x7f0905c1;
    /**
     * ksad_center_loading_anim at 0x7f0905c2 sorts before ksad_center_loading_animation_view at
     * 0x7f0905c3 because the shorter name is a whole prefix of the longer one.
     */
    public static final int ksad_center_loading_anim                       =0x7f0905c2;
    public static final int ksad_center_loading_animation_view             =0x7f0905c3;
    public static final int ksad_click_mask                                =0x7f0905c4;
    public static final int ksad_close_btn                                 =0x7f0905c5;
    public static final int ksad_comment_list_footer_tip                   =0x7f0905c6;
    public static final int ksad_comment_page_loading                      =0x7f0905c7;
    public static final int ksad_container                                 =0x7f0905c8;
    public static final int ksad_content_alliance_trend_title              =0x7f0905c9;
    public static final int ksad_content_alliance_trend_type               =0x7f0905ca;
    public static final int ksad_content_alliance_tube_episode_name        =0x7f0905cb;
    public static final int ksad_content_alliance_tube_title               =0x7f0905cc;
    public static final int ksad_content_home_author_id                    =0x7f0905cd;
    public static final int ksad_content_trends_container                  =0x7f0905ce;
    public static final int ksad_continue_btn                              =0x7f0905cf;
    public static final int ksad_cover_container                           =0x7f0905d0;
    public static final int ksad_data_flow_container                       =0x7f0905d1;
    public static final int ksad_data_flow_play_btn                        =0x7f0905d2;
    public static final int ksad_data_flow_play_tip                        =0x7f0905d3;
    /**
     * The ksad_detail_ constants take 0x7f0905d4 to 0x7f0905d8. ksad_detail_reward_icon precedes
     * ksad_detail_reward_icon_new by the prefix rule, and ksad_detail_reward_tip_new follows both
     * because 't' sorts after 'i'.
     */
    public static final int ksad_detail_call_btn                           =0x7f0905d4;
    public static final int ksad_detail_close_btn                          =0x7f0905d5;
    public static final int ksad_detail_reward_icon                        =0x7f0905d6;
    public static final int ksad_detail_reward_icon_new                    =0x7f0905d7;
    public static final int ksad_detail_reward_tip_new                     =0x7f0905d8;
    /**
     * The ksad_download_ constants take 0x7f0905d9 to 0x7f0905e0. ksad_download_bar and
     * ksad_download_bar_cover come first because 'b' sorts before 'c', 'i', 'n' and 'p'.
     */
    public static final int ksad_download_bar                              =0x7f0905d9;
    public static final int ksad_download_bar_cover                        =0x7f0905da;
    public static final int ksad_download_container                        =0x7f0905db;
    public static final int ksad_download_icon                             =0x7f0905dc;
    public static final int ksad_download_install                          =0x7f0905dd;
    public static final int ksad_download_name                             =0x7f0905de;
    public static final int ksad_download_percent_num                      =0x7f0905df;
    /**
     * Last and largest constant, 0x7f0905e0, which prints as the decimal int 2131297760. It lies
     * 366 steps above the first value 0x7f090472, matching 367 consecutive fields, and stays well
     * below Integer.MAX_VALUE (0x7fffffff), so every value here is a positive int.
     */
    public static final int ksad_download_progress                        =0x7f0905e0;


}
