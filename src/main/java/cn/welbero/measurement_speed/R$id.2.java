/*
 * Holds 393 named int constants, each giving one view identifier a fixed resource value. Every
 * field is public static final and initialized with a literal, so Java treats each as a
 * compile-time constant: classes that read one copy the number into their own bytecode and do not
 * read this class at run time. The values run from 0x7f09016f to 0x7f0902f7 with no gaps or
 * repeats, rising by one per field in the ASCII order of the field names. Every field is final, so
 * nothing here can change, no state is shared, and no call order applies.
 */
package cn.welbero.measurement_speed;

/**
 * View identifier constants of the R.id resource class, each bound to a fixed resource value.
 */
public final class R$id {
    /**
     * Lowest value in the sequence. Each later field is exactly one higher, so
     * automatic_mobile_transformation below is 0x7f090170: the last hex digit wraps from f to 0
     * and carries into the next digit. Because the fields are compile-time constants, changing any
     * value here only reaches classes that are recompiled against the new value.
     */
    public static final int automatic_mobile_suoxiao=0x7f09016f;
    public static final int automatic_mobile_transformation=0x7f090170;
    public static final int automatic_net_layout=0x7f090171;
    public static final int automatic_options=0x7f090172;
    public static final int automatic_satellites=0x7f090173;
    public static final int automatic_star_number=0x7f090174;
    /**
     * The name is used exactly as spelled, and lookups must match it character for character. It
     * sorts after every automatic_ name because 's' follows 'a' at the sixth character, which
     * gives the image and text entries 0x7f090175 and 0x7f090176.
     */
    public static final int automstic_handset_GPS_equipment_image=0x7f090175;
    public static final int automstic_handset_GPS_equipment_text=0x7f090176;
    /**
     * Single-word names such as avatar and back sit between prefixed groups purely by ASCII order:
     * "avatar" follows "automstic..." because 'v' follows 'u' at the second character, giving
     * 0x7f090177.
     */
    public static final int avatar=0x7f090177;
    public static final int back=0x7f090178;
    public static final int back_icon=0x7f090179;
    /**
     * The bale_ names form one contiguous run of 25 values, from 0x7f09017a here to 0x7f090192 for
     * bale_xiaolv: 0x192 minus 0x17a is 0x18, which is 24, plus one for the first entry.
     */
    public static final int bale_chronometer=0x7f09017a;
    public static final int bale_daojishi=0x7f09017b;
    public static final int bale_fanhui=0x7f09017c;
    public static final int bale_gongzuozhuangtai=0x7f09017d;
    public static final int bale_image=0x7f09017e;
    public static final int bale_jilu=0x7f09017f;
    public static final int bale_kuandu=0x7f090180;
    public static final int bale_map_finsh=0x7f090181;
    public static final int bale_options=0x7f090182;
    /**
     * Order within the run is by character code, not by meaning: "recode" precedes "recoed"
     * because 'd' is lower than 'e'. That is why this field, 0x7f090183, comes before
     * bale_recoed_calendar, 0x7f090184.
     */
    public static final int bale_recode_detail_fanhui=0x7f090183;
    public static final int bale_recoed_calendar=0x7f090184;
    public static final int bale_recoed_fanhui=0x7f090185;
    public static final int bale_recoed_last=0x7f090186;
    public static final int bale_recoed_next=0x7f090187;
    public static final int bale_recoed_recyclerview_diyiceng=0x7f090188;
    public static final int bale_recoed_title=0x7f090189;
    public static final int bale_shouchang=0x7f09018a;
    public static final int bale_start_and_finish=0x7f09018b;
    public static final int bale_sudu=0x7f09018c;
    public static final int bale_text_accuracy=0x7f09018d;
    public static final int bale_text_dialprogress=0x7f09018e;
    public static final int bale_text_jiaodu=0x7f09018f;
    public static final int bale_text_liucha=0x7f090190;
    public static final int bale_text_shendu=0x7f090191;
    public static final int bale_xiaolv=0x7f090192;
    public static final int banbenxiazai=0x7f090193;
    /**
     * The bank_card_ names take 12 consecutive values, 0x7f090194 through 0x7f09019f. Adding a
     * name inside this alphabetical range would shift every later value up by one, and callers
     * that inline the old numbers would see the change only after they are recompiled.
     */
    public static final int bank_card_bank_name=0x7f090194;
    public static final int bank_card_bank_no=0x7f090195;
    public static final int bank_card_binding=0x7f090196;
    public static final int bank_card_edit_bank_name=0x7f090197;
    public static final int bank_card_edit_bank_no=0x7f090198;
    public static final int bank_card_edit_real_name=0x7f090199;
    public static final int bank_card_fanhui=0x7f09019a;
    public static final int bank_card_layout_content=0x7f09019b;
    public static final int bank_card_layout_edit=0x7f09019c;
    public static final int bank_card_tishi_layout=0x7f09019d;
    public static final int bank_card_unbundling=0x7f09019e;
    public static final int bank_card_yinhangka_biaoqian=0x7f09019f;
    /**
     * The banner names occupy eight consecutive values, 0x7f0901a0 to 0x7f0901a7. The bare name
     * banner sorts first because a shorter name that is a prefix of the others comes before them.
     */
    public static final int banner=0x7f0901a0;
    public static final int banner_body=0x7f0901a1;
    public static final int banner_content_root=0x7f0901a2;
    public static final int banner_image=0x7f0901a3;
    public static final int banner_image_only=0x7f0901a4;
    public static final int banner_root=0x7f0901a5;
    public static final int banner_text_container=0x7f0901a6;
    public static final int banner_title=0x7f0901a7;
    public static final int barrier=0x7f0901a8;
    public static final int beginning=0x7f0901a9;
    public static final int biaoti=0x7f0901aa;
    public static final int block_search=0x7f0901ab;
    public static final int block_search_edittext=0x7f0901ac;
    public static final int block_search_fanhui=0x7f0901ad;
    public static final int block_search_qingkong=0x7f0901ae;
    /**
     * The last block_search_ entry is 0x7f0901af, and blocking follows at 0x7f0901b0. The
     * next-to-last digit carries from a to b, and "block_" sorts before "blocki" because '_'
     * (0x5F) is lower than 'i' (0x69).
     */
    public static final int block_search_recyclerview=0x7f0901af;
    public static final int blocking=0x7f0901b0;
    public static final int bottom=0x7f0901b1;
    /**
     * Identifiers are case sensitive, so bottomLine and bottom_line are two separate ids,
     * 0x7f0901b2 and 0x7f0901b3. Uppercase 'L' (0x4C) sorts before '_' (0x5F), which puts the
     * camel-case name first.
     */
    public static final int bottomLine=0x7f0901b2;
    public static final int bottom_line=0x7f0901b3;
    /**
     * The same character-code rule orders the btn names. btnCheck and btnOk come before btn_action
     * because uppercase letters are lower than '_'. btnsLinear, 0x7f0901b9, comes after btn_commit
     * because 's' is higher than '_'.
     */
    public static final int btnCheck=0x7f0901b4;
    public static final int btnOk=0x7f0901b5;
    public static final int btn_action=0x7f0901b6;
    public static final int btn_cancel=0x7f0901b7;
    public static final int btn_commit=0x7f0901b8;
    public static final int btnsLinear=0x7f0901b9;
    public static final int btnsRelative=0x7f0901ba;
    public static final int buttonPanel=0x7f0901bb;
    public static final int caiculator_voice=0x7f0901bc;
    public static final int caiculator_voice_image=0x7f0901bd;
    public static final int calendar=0x7f0901be;
    public static final int cameraBtn=0x7f0901bf;
    public static final int cameraBtn_text=0x7f0901c0;
    public static final int cameraView=0x7f0901c1;
    public static final int cancel=0x7f0901c2;
    public static final int cancelBtn=0x7f0901c3;
    public static final int cancel_action=0x7f0901c4;
    public static final int cancel_banbenxiazai_view=0x7f0901c5;
    public static final int cancel_bg=0x7f0901c6;
    public static final int cancel_imageview=0x7f0901c7;
    public static final int cancel_tv=0x7f0901c8;
    public static final int capture_layout=0x7f0901c9;
    public static final int cb_original=0x7f0901ca;
    /**
     * center and the seven names after it each hold their own distinct value, 0x7f0901cb through
     * 0x7f0901d3. Shared prefixes do not share or group ids, so code comparing against one of them
     * matches that exact field only.
     */
    public static final int center=0x7f0901cb;
    public static final int centerBottom=0x7f0901cc;
    public static final int centerBottomCrop=0x7f0901cd;
    public static final int centerCrop=0x7f0901ce;
    public static final int centerInside=0x7f0901cf;
    public static final int centerTop=0x7f0901d0;
    public static final int centerTopCrop=0x7f0901d1;
    public static final int center_horizontal=0x7f0901d2;
    public static final int center_vertical=0x7f0901d3;
    public static final int chains=0x7f0901d4;
    public static final int check=0x7f0901d5;
    public static final int checkbox=0x7f0901d6;
    public static final int checked=0x7f0901d7;
    /**
     * Since every value is a compile-time constant, any of these fields can be used as a case
     * label in a switch statement. All values are distinct, so no two labels in one switch can
     * collide.
     */
    public static final int chronometer=0x7f0901d8;
    public static final int clip_horizontal=0x7f0901d9;
    public static final int clip_vertical=0x7f0901da;
    public static final int close_icon=0x7f0901db;
    public static final int collapseActionView=0x7f0901dc;
    public static final int collection_erweima_alipay_image=0x7f0901dd;
    public static final int collection_erweima_wechat_fanhui=0x7f0901de;
    public static final int collection_erweima_wechat_image=0x7f0901df;
    public static final int communication_group_download=0x7f0901e0;
    public static final int communication_group_erweima_tupian=0x7f0901e1;
    public static final int communication_group_fanhui=0x7f0901e2;
    /**
     * The competition_ names form the largest run here: 83 consecutive values, from 0x7f0901e3 to
     * 0x7f090235. 0x235 minus 0x1e3 is 0x52, which is 82, plus one.
     */
    public static final int competition_details_fanhui=0x7f0901e3;
    public static final int competition_details_iamge=0x7f0901e4;
    public static final int competition_details_limit_speed=0x7f0901e5;
    public static final int competition_details_start_date_end_date=0x7f0901e6;
    public static final int competition_details_view_new=0x7f0901e7;
    public static final int competition_fanhui=0x7f0901e8;
    public static final int competition_image_oil=0x7f0901e9;
    public static final int competition_image_oil_fangda=0x7f0901ea;
    public static final int competition_image_oil_layout=0x7f0901eb;
    public static final int competition_image_operation=0x7f0901ec;
    public static final int competition_image_operation_fangda=0x7f0901ed;
    public static final int competition_image_operation_layout=0x7f0901ee;
    public static final int competition_image_work=0x7f0901ef;
    public static final int competition_image_work_fangda=0x7f0901f0;
    public static final int competition_image_work_layout=0x7f0901f1;
    public static final int competition_main_area=0x7f0901f2;
    public static final int competition_main_count=0x7f0901f3;
    public static final int competition_main_machines_bean=0x7f0901f4;
    public static final int competition_main_machines_bean_layout=0x7f0901f5;
    public static final int competition_main_name=0x7f0901f6;
    public static final int competition_main_oil=0x7f0901f7;
    public static final int competition_main_progressbar_layout=0x7f0901f8;
    public static final int competition_main_registration_machine=0x7f0901f9;
    public static final int competition_main_work_hour=0x7f0901fa;
    public static final int competition_photo_address=0x7f0901fb;
    public static final int competition_photo_button=0x7f0901fc;
    public static final int competition_photo_date=0x7f0901fd;
    public static final int competition_photo_fanhui=0x7f0901fe;
    public static final int competition_photo_lat=0x7f0901ff;
    public static final int competition_photo_lng=0x7f090200;
    public static final int competition_photo_top=0x7f090201;
    public static final int competition_ranking_beijing=0x7f090202;
    public static final int competition_ranking_date=0x7f090203;
    public static final int competition_ranking_list_fanhui=0x7f090204;
    public static final int competition_ranking_list_layout_biaoti=0x7f090205;
    public static final int competition_ranking_list_layout_image=0x7f090206;
    public static final int competition_ranking_list_layout_tupian=0x7f090207;
    public static final int competition_ranking_list_mushu=0x7f090208;
    public static final int competition_ranking_list_name=0x7f090209;
    public static final int competition_ranking_list_number=0x7f09020a;
    public static final int competition_ranking_list_paiming=0x7f09020b;
    public static final int competition_ranking_list_recyclerview_paiming=0x7f09020c;
    public static final int competition_ranking_list_tupian=0x7f09020d;
    public static final int competition_ranking_list_zijipaiming=0x7f09020e;
    public static final int competition_ranking_list_zuoye=0x7f09020f;
    public static final int competition_ranking_paimingjeimian=0x7f090210;
    /**
     * Uppercase letters inside a name sort before lowercase ones. This field, with its capital
     * 'I', therefore gets 0x7f090211, ahead of competition_registration_machine_biaoti at
     * 0x7f090214, even though 'i' alone would sort after 'b'.
     */
    public static final int competition_registration_machine_Insurance_edit=0x7f090211;
    public static final int competition_registration_machine_Insurance_number_edit=0x7f090212;
    public static final int competition_registration_machine_Insurance_xuanze=0x7f090213;
    public static final int competition_registration_machine_biaoti=0x7f090214;
    public static final int competition_registration_machine_certificates=0x7f090215;
    public static final int competition_registration_machine_certificates_fangda=0x7f090216;
    public static final int competition_registration_machine_certificates_image=0x7f090217;
    public static final int competition_registration_machine_fanhui=0x7f090218;
    public static final int competition_registration_machine_information=0x7f090219;
    public static final int competition_registration_machine_model=0x7f09021a;
    public static final int competition_registration_machine_number=0x7f09021b;
    public static final int competition_registration_machine_number_fangda=0x7f09021c;
    public static final int competition_registration_machine_number_plate=0x7f09021d;
    public static final int competition_registration_machine_number_plate_image=0x7f09021e;
    public static final int competition_registration_machine_number_submit_machine=0x7f09021f;
    public static final int competition_registration_machine_progressbar_layout=0x7f090220;
    public static final int competition_registration_machine_work_hour=0x7f090221;
    public static final int competition_registration_personal_address=0x7f090222;
    public static final int competition_registration_personal_back_fangda=0x7f090223;
    public static final int competition_registration_personal_biaoti=0x7f090224;
    public static final int competition_registration_personal_choice=0x7f090225;
    public static final int competition_registration_personal_competition_recommends=0x7f090226;
    public static final int competition_registration_personal_competition_recommends_text=0x7f090227;
    public static final int competition_registration_personal_fanhui=0x7f090228;
    public static final int competition_registration_personal_image_back=0x7f090229;
    public static final int competition_registration_personal_image_back_layout=0x7f09022a;
    public static final int competition_registration_personal_image_positive=0x7f09022b;
    public static final int competition_registration_personal_image_positive_layout=0x7f09022c;
    public static final int competition_registration_personal_mobile=0x7f09022d;
    public static final int competition_registration_personal_name=0x7f09022e;
    public static final int competition_registration_personal_personal=0x7f09022f;
    public static final int competition_registration_personal_positive_fangda=0x7f090230;
    public static final int competition_registration_personal_progressbar_layout=0x7f090231;
    public static final int competition_registration_personal_yinjianren=0x7f090232;
    public static final int competition_sign=0x7f090233;
    public static final int competition_work_hour=0x7f090234;
    public static final int competition_work_oil=0x7f090235;
    public static final int confirm=0x7f090236;
    public static final int confirm_tv=0x7f090237;
    /**
     * The constraint names run from 0x7f090238 to 0x7f090247. constraintlayout_jiantou and
     * constraints come after every constraint_ name because 'l' and 's' are both higher than '_'.
     */
    public static final int constraint=0x7f090238;
    public static final int constraint_fanhui=0x7f090239;
    public static final int constraint_iog_options=0x7f09023a;
    public static final int constraint_jiazai=0x7f09023b;
    public static final int constraint_jilu=0x7f09023c;
    public static final int constraint_my_farm_jiazai=0x7f09023d;
    public static final int constraint_my_farm_text=0x7f09023e;
    public static final int constraint_options=0x7f09023f;
    public static final int constraint_paiming=0x7f090240;
    public static final int constraint_quxiao=0x7f090241;
    public static final int constraint_recode_fanhui=0x7f090242;
    public static final int constraint_share_jiazai=0x7f090243;
    public static final int constraint_zhuangtailan=0x7f090244;
    public static final int constraint_zxing=0x7f090245;
    public static final int constraintlayout_jiantou=0x7f090246;
    public static final int constraints=0x7f090247;
    public static final int container=0x7f090248;
    public static final int content=0x7f090249;
    public static final int contentPanel=0x7f09024a;
    public static final int content_layout=0x7f09024b;
    public static final int content_status=0x7f09024c;
    public static final int content_text=0x7f09024d;
    public static final int content_textview=0x7f09024e;
    public static final int controls_shadow=0x7f09024f;
    public static final int controls_wrapper=0x7f090250;
    /**
     * A name ending in an underscore sorts before its digit-suffixed siblings, so conversion_ is
     * 0x7f090251. The digits then follow as ten consecutive values, 0x7f090252 through 0x7f09025b.
     */
    public static final int conversion_=0x7f090251;
    /**
     * conversion_0 through conversion_9 are contiguous, so conversion_0 plus n equals conversion_n
     * for n from 0 to 9. For example, 0x7f090252 plus 7 is 0x7f090259, which is conversion_7.
     */
    public static final int conversion_0=0x7f090252;
    public static final int conversion_1=0x7f090253;
    public static final int conversion_2=0x7f090254;
    public static final int conversion_3=0x7f090255;
    public static final int conversion_4=0x7f090256;
    public static final int conversion_5=0x7f090257;
    public static final int conversion_6=0x7f090258;
    public static final int conversion_7=0x7f090259;
    public static final int conversion_8=0x7f09025a;
    public static final int conversion_9=0x7f09025b;
    /**
     * Named keys come after the digit keys because letters are higher than '0' to '9' in character
     * code. conversion_eliminate, at 0x7f09025c, directly follows conversion_9 at 0x7f09025b.
     */
    public static final int conversion_eliminate=0x7f09025c;
    public static final int conversion_equal=0x7f09025d;
    public static final int conversion_except=0x7f09025e;
    public static final int conversion_fanhui=0x7f09025f;
    public static final int conversion_jeiguo=0x7f090260;
    public static final int conversion_jilu=0x7f090261;
    public static final int conversion_keyboard_delete=0x7f090262;
    public static final int conversion_percentage=0x7f090263;
    public static final int conversion_plus=0x7f090264;
    public static final int conversion_reduce=0x7f090265;
    public static final int conversion_ride=0x7f090266;
    /**
     * The conversion_tool_ family repeats the same layout. The bare prefix is 0x7f090267, and the
     * digits follow at 0x7f090268 through 0x7f090271, so conversion_tool_0 plus n is
     * conversion_tool_n for n from 0 to 9, for example 0x7f090268 plus 9 is 0x7f090271.
     */
    public static final int conversion_tool_=0x7f090267;
    public static final int conversion_tool_0=0x7f090268;
    public static final int conversion_tool_1=0x7f090269;
    public static final int conversion_tool_2=0x7f09026a;
    public static final int conversion_tool_3=0x7f09026b;
    public static final int conversion_tool_4=0x7f09026c;
    public static final int conversion_tool_5=0x7f09026d;
    public static final int conversion_tool_6=0x7f09026e;
    public static final int conversion_tool_7=0x7f09026f;
    public static final int conversion_tool_8=0x7f090270;
    public static final int conversion_tool_9=0x7f090271;
    /**
     * Each unit name here comes as a triple of base, _layout and _view on three consecutive
     * values. For example, conversion_tool_mu, its layout and its view are 0x7f09027b, 0x7f09027c
     * and 0x7f09027d. The triples stay adjacent only because no other name falls between them
     * alphabetically.
     */
    public static final int conversion_tool_damu=0x7f090272;
    public static final int conversion_tool_damu_layout=0x7f090273;
    public static final int conversion_tool_damu_view=0x7f090274;
    public static final int conversion_tool_delete=0x7f090275;
    public static final int conversion_tool_fanhui=0x7f090276;
    public static final int conversion_tool_gongqing=0x7f090277;
    public static final int conversion_tool_gongqing_layout=0x7f090278;
    public static final int conversion_tool_gongqing_view=0x7f090279;
    /**
     * conversion_tool_keyboard_delete, at 0x7f09027a, sits between the gongqing and mu triples
     * because 'k' falls between 'g' and 'm'. A new name sorting here would push the later triples
     * up by one.
     */
    public static final int conversion_tool_keyboard_delete=0x7f09027a;
    public static final int conversion_tool_mu=0x7f09027b;
    public static final int conversion_tool_mu_layout=0x7f09027c;
    public static final int conversion_tool_mu_view=0x7f09027d;
    public static final int conversion_tool_pingfanggongli=0x7f09027e;
    public static final int conversion_tool_pingfanggongli_layout=0x7f09027f;
    public static final int conversion_tool_pingfanggongli_view=0x7f090280;
    public static final int conversion_tool_pingfangmi=0x7f090281;
    public static final int conversion_tool_pingfangmi_layout=0x7f090282;
    public static final int conversion_tool_pingfangmi_view=0x7f090283;
    public static final int coordinator=0x7f090284;
    public static final int cover=0x7f090285;
    public static final int crop=0x7f090286;
    /**
     * The current_ names take five consecutive values, 0x7f090287 to 0x7f09028b. income sorts
     * before pay, so each month pair and year pair is adjacent.
     */
    public static final int current_month_income=0x7f090287;
    public static final int current_month_pay=0x7f090288;
    public static final int current_working_area=0x7f090289;
    public static final int current_year_income=0x7f09028a;
    public static final int current_year_pay=0x7f09028b;
    public static final int custom=0x7f09028c;
    public static final int customPanel=0x7f09028d;
    /**
     * This constant is an ordinary member of the sequence, holding 0x7f09028e. It follows
     * customPanel because 'P' (0x50) is lower than '_' (0x5F).
     */
    public static final int custom_id_min=0x7f09028e;
    public static final int dangqian=0x7f09028f;
    public static final int danjia=0x7f090290;
    public static final int dash_line=0x7f090291;
    /**
     * The deal_ names span 69 values, from 0x7f090292 here to 0x7f0902d6 for
     * deal_zxing_image_delete. 0x2d6 minus 0x292 is 0x44, which is 68, plus one.
     */
    public static final int deal_ad=0x7f090292;
    public static final int deal_area=0x7f090293;
    public static final int deal_changgui_mokuai=0x7f090294;
    public static final int deal_chenggui=0x7f090295;
    public static final int deal_chenggui_text=0x7f090296;
    public static final int deal_chenggui_view=0x7f090297;
    public static final int deal_fanhui=0x7f090298;
    public static final int deal_image_zxing=0x7f090299;
    public static final int deal_list_calendar=0x7f09029a;
    public static final int deal_list_element=0x7f09029b;
    public static final int deal_list_fanhui=0x7f09029c;
    public static final int deal_list_image=0x7f09029d;
    public static final int deal_list_layout_progress=0x7f09029e;
    public static final int deal_list_mobile_phone=0x7f09029f;
    public static final int deal_list_mu=0x7f0902a0;
    public static final int deal_list_name=0x7f0902a1;
    public static final int deal_list_net_receipts=0x7f0902a2;
    public static final int deal_list_net_receipts_zxing=0x7f0902a3;
    public static final int deal_list_not_filled_in=0x7f0902a4;
    public static final int deal_list_position=0x7f0902a5;
    public static final int deal_list_receivable=0x7f0902a6;
    public static final int deal_list_recyclerview=0x7f0902a7;
    public static final int deal_list_text_delete=0x7f0902a8;
    public static final int deal_list_text_net_receipts=0x7f0902a9;
    public static final int deal_list_zxing=0x7f0902aa;
    public static final int deal_measuring_mu_around_the_ground=0x7f0902ab;
    /**
     * Mixed case in a name does not change the ordering rule. "deal_mea..." precedes "deal_men..."
     * because 'a' is lower than 'n', giving this field 0x7f0902ac.
     */
    public static final int deal_menu_BottomNavigationView=0x7f0902ac;
    public static final int deal_name=0x7f0902ad;
    /**
     * The capital 'N' (0x4E) sorts before lowercase 'a' (0x61), so deal_plot_Navigation, at
     * 0x7f0902ae, comes ahead of deal_plot_address at 0x7f0902af.
     */
    public static final int deal_plot_Navigation=0x7f0902ae;
    public static final int deal_plot_address=0x7f0902af;
    public static final int deal_plot_area=0x7f0902b0;
    public static final int deal_plot_biaoti=0x7f0902b1;
    public static final int deal_plot_crop=0x7f0902b2;
    public static final int deal_plot_date=0x7f0902b3;
    public static final int deal_plot_fanhui=0x7f0902b4;
    public static final int deal_plot_layout_map=0x7f0902b5;
    public static final int deal_plot_massif_area=0x7f0902b6;
    public static final int deal_plot_massif_layout=0x7f0902b7;
    public static final int deal_plot_massif_name=0x7f0902b8;
    public static final int deal_plot_massif_total_layout=0x7f0902b9;
    public static final int deal_plot_mobile=0x7f0902ba;
    public static final int deal_plot_name=0x7f0902bb;
    public static final int deal_plot_price=0x7f0902bc;
    public static final int deal_plot_receivable=0x7f0902bd;
    public static final int deal_plot_received=0x7f0902be;
    public static final int deal_plot_remarks=0x7f0902bf;
    public static final int deal_precision_mode=0x7f0902c0;
    public static final int deal_price=0x7f0902c1;
    public static final int deal_progress=0x7f0902c2;
    public static final int deal_real_received=0x7f0902c3;
    public static final int deal_real_remarks=0x7f0902c4;
    public static final int deal_received=0x7f0902c5;
    public static final int deal_telephone=0x7f0902c6;
    public static final int deal_transaction_address=0x7f0902c7;
    public static final int deal_transaction_area=0x7f0902c8;
    public static final int deal_transaction_date=0x7f0902c9;
    public static final int deal_transaction_fanhui=0x7f0902ca;
    public static final int deal_transaction_mobile=0x7f0902cb;
    public static final int deal_transaction_name=0x7f0902cc;
    public static final int deal_transaction_price=0x7f0902cd;
    public static final int deal_transaction_receivable=0x7f0902ce;
    public static final int deal_transaction_received=0x7f0902cf;
    public static final int deal_transaction_remarks=0x7f0902d0;
    public static final int deal_transactions=0x7f0902d1;
    public static final int deal_working_area=0x7f0902d2;
    public static final int deal_zhuanyong=0x7f0902d3;
    public static final int deal_zhuanyong_text=0x7f0902d4;
    public static final int deal_zhuanyong_view=0x7f0902d5;
    public static final int deal_zxing_image_delete=0x7f0902d6;
    /**
     * deaw_video_fanhui follows the whole deal_ run at 0x7f0902d7 because 'w' is higher than 'l'
     * at the fourth character.
     */
    public static final int deaw_video_fanhui=0x7f0902d7;
    public static final int decor_content_parent=0x7f0902d8;
    public static final int default_activity_button=0x7f0902d9;
    /**
     * The denglu_ names take seven consecutive values, 0x7f0902da to 0x7f0902e0, where the last
     * two digits wrap from df to e0.
     */
    public static final int denglu_dengluzhuce=0x7f0902da;
    public static final int denglu_edittext_shoujihao=0x7f0902db;
    public static final int denglu_edittext_yanzhengma=0x7f0902dc;
    public static final int denglu_shouji_xiantiao=0x7f0902dd;
    public static final int denglu_yanzhengma=0x7f0902de;
    public static final int denglu_yanzhengma_xiantiao=0x7f0902df;
    public static final int denglu_yanzhengmadaojishi=0x7f0902e0;
    /**
     * The design_ names take five consecutive values, 0x7f0902e1 to 0x7f0902e5.
     * design_menu_item_action_area and its _stub variant are adjacent because the shorter name is
     * a prefix of the longer one.
     */
    public static final int design_bottom_sheet=0x7f0902e1;
    public static final int design_menu_item_action_area=0x7f0902e2;
    public static final int design_menu_item_action_area_stub=0x7f0902e3;
    public static final int design_menu_item_text=0x7f0902e4;
    public static final int design_navigation_view=0x7f0902e5;
    public static final int details_address=0x7f0902e6;
    public static final int details_dikuai_large_acre=0x7f0902e7;
    public static final int details_hectare=0x7f0902e8;
    public static final int details_large_acre=0x7f0902e9;
    public static final int details_square_meter=0x7f0902ea;
    public static final int details_square_zongmeter=0x7f0902eb;
    public static final int details_zonghectare=0x7f0902ec;
    /**
     * The dialig2_ names come before the dialog2_ names because 'i' is lower than 'o' at the fifth
     * character. The names stay exactly as spelled, so dialig2_2_layout_moshi and
     * dialog2_2_multi_machine are unrelated ids, 0x7f0902ed and 0x7f0902f0.
     */
    public static final int dialig2_2_layout_moshi=0x7f0902ed;
    public static final int dialig2_3_layout_moshi=0x7f0902ee;
    public static final int dialig2_3_moshi=0x7f0902ef;
    public static final int dialog2_2_multi_machine=0x7f0902f0;
    public static final int dialog2_2_one_machine=0x7f0902f1;
    public static final int dialog2_3_multi_machine=0x7f0902f2;
    public static final int dialog2_3_one_machine=0x7f0902f3;
    /**
     * dialogBottomBtn, at 0x7f0902f4, follows every dialog2_ name because the digit '2' (0x32) is
     * lower than 'B' (0x42).
     */
    public static final int dialogBottomBtn=0x7f0902f4;
    public static final int dialogBtnPadding=0x7f0902f5;
    public static final int dialogLeftBtn=0x7f0902f6;
    /**
     * Highest value in the sequence. 0x7f0902f7 minus 0x7f09016f is 0x188, which is 392, so the
     * 393 fields fill the range exactly. Every value is positive and below the largest int, so
     * none can overflow a Java int.
     */
    public static final int dialogRightBtn=0x7f0902f7;
}
