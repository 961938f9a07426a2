package valrarix._engine30;

/** 
 * This class holds generated resource IDs. Each of these IDs is an
 * index in a declared resources array, stored in the APK. You can
 * get the corresponding resource by using the methods provided by
 * the android.content.res.Resources class.
 */
public final class R {
  public static final class attr {
    public static final int cancelText = 2130771988;
    public static final int defaultSelection = 2130771978;
    public static final int emptyText = 2130771985;
    public static final int entries = 2130771976;
    public static final int entryValues = 2130771977;
    public static final int icon = 2130771968;
    public static final int listitemhighlightdrawable = 2130771974;
    public static final int listitemhighlighttextcolor = 2130771975;
    public static final int listitemlayout = 2130771972;
    public static final int listitemlayout23 = 2130771973;
    public static final int loadText = 2130771987;
    public static final int max = 2130771990;
    public static final int maxLabel = 2130771992;
    public static final int min = 2130771989;
    public static final int minLabel = 2130771991;
    public static final int minSelection = 2130771980;
    public static final int minSelection1Text = 2130771982;
    public static final int minSelectionText = 2130771981;
    public static final int prefix = 2130771969;
    public static final int savePrefs = 2130771984;
    public static final int saveSlots = 2130771983;
    public static final int saveText = 2130771986;
    public static final int separator = 2130771979;
    public static final int widgetlayout = 2130771970;
    public static final int widgetlayout23 = 2130771971;
  }
  public static final class drawable {
    public static final int color_picker_frame;
    public static final int color_picker_hues = 2130837505;
    public static final int color_picker_saturation = 2130837506;
    public static final int color_picker_saturation_bg = 2130837507;
    public static final int color_picker_value = 2130837508;
    public static final int fifty_percent_black = 2130837509;
    public static final int listpreferencewithicon_listitem_highlight;
    public static final int preferencecolor_swatch = 2130837520;
    public static final int twentyfive_percent_black = 2130837529;
    public static final int white_dot = 2130837530;
    static {
      color_picker_frame = 2130837504;
      listpreferencewithicon_listitem_highlight = 2130837514;
    }
  }
  public static final class id {
    public static final int ButtonLayoutBottom = 2131230754;
    public static final int LinearLayout01 = 2131230774;
    public static final int SliderBar;
    public static final int SliderLabelCenter;
    public static final int SliderLabelLeft;
    public static final int SliderLabelRight;
    public static final int TextView01 = 2131230741;
    public static final int TextView02 = 2131230730;
    public static final int TextView03 = 2131230731;
    public static final int TextView04 = 2131230732;
    public static final int TextView06 = 2131230728;
    public static final int alpha;
    public static final int baseappwidget_configurationactivity_cancel_button = 2131230720;
    public static final int baseappwidget_configurationactivity_ok_button = 2131230721;
    public static final int button_1 = 2131230755;
    public static final int button_2 = 2131230756;
    public static final int button_3 = 2131230757;
    public static final int button_4 = 2131230758;
    public static final int button_5 = 2131230759;
    public static final int button_close;
    public static final int button_otherproducts;
    public static final int button_settings;
    public static final int button_takeme;
    public static final int button_upgrade;
    public static final int button_web;
    public static final int buttons_linearlayout = 2131230767;
    public static final int gamesurfaceview = 2131230753;
    public static final int horizlayout = 2131230770;
    public static final int horizlayout2 = 2131230771;
    public static final int horizlayout3 = 2131230772;
    public static final int howto_description;
    public static final int howto_landscape_column1 = 2131230738;
    public static final int howto_landscape_column2 = 2131230739;
    public static final int howto_landscape_columncontainer = 2131230737;
    public static final int howto_linearlayout;
    public static final int hue;
    public static final int label_main = 2131230747;
    public static final int label_summary = 2131230748;
    public static final int listpreference_icon = 2131230744;
    public static final int listpreferencewithicon_listitem_icon = 2131230743;
    public static final int listpreferencewithicon_listitem_text = 2131230742;
    public static final int main_summary_layout = 2131230746;
    public static final int preview;
    public static final int ringtone_done_btn;
    public static final int ringtone_install_btn;
    public static final int ringtone_preview_btn;
    public static final int saturation;
    public static final int swatch;
    public static final int upsell_bullet1;
    public static final int upsell_bullet2;
    public static final int upsell_bullet3;
    public static final int upsell_bullet4;
    public static final int upsell_bullet5;
    public static final int upsell_desc;
    public static final int upsell_header = 2131230760;
    public static final int upsell_title = 2131230769;
    public static final int value;
    public static final int widget_frame = 2131230745;
    static {
      SliderBar = 2131230776;
      SliderLabelCenter = 2131230773;
      SliderLabelLeft = 2131230775;
      SliderLabelRight = 2131230777;
      alpha = 2131230726;
      button_close = 2131230736;
      button_otherproducts = 2131230735;
      button_settings = 2131230740;
      button_takeme = 2131230733;
      button_upgrade = 2131230734;
      button_web = 2131230768;
      howto_description = 2131230729;
      howto_linearlayout = 2131230727;
      hue = 2131230723;
      preview = 2131230722;
      ringtone_done_btn = 2131230752;
      ringtone_install_btn = 2131230751;
      ringtone_preview_btn = 2131230750;
      saturation = 2131230724;
      swatch = 2131230749;
      upsell_bullet1 = 2131230762;
      upsell_bullet2 = 2131230763;
      upsell_bullet3 = 2131230764;
      upsell_bullet4 = 2131230765;
      upsell_bullet5 = 2131230766;
      upsell_desc = 2131230761;
      value = 2131230725;
    }
  }
  public static final class layout {
    public static final int baseappwidget_configurationactivity;
    public static final int color_picker;
    public static final int howto;
    public static final int howto_landscape;
    public static final int howto_nook;
    public static final int howto_nosupport;
    public static final int listpreferencewithicon_listitem;
    public static final int listpreferencewithicon_listitem_23;
    public static final int listpreferencewithicon_widget;
    public static final int listpreferencewithicon_widget_23;
    public static final int preferencecolor_layout = 2130903050;
    public static final int preferencecolor_layout23 = 2130903051;
    public static final int preferencecolor_widget;
    public static final int preferencecolor_widget_23;
    public static final int ringtone_preview_dialog;
    public static final int testactivitylayout = 2130903055;
    public static final int upsell;
    public static final int upsell_landscape;
    public static final int value_slider;
    static {
      baseappwidget_configurationactivity = 2130903040;
      color_picker = 2130903041;
      howto = 2130903042;
      howto_landscape = 2130903043;
      howto_nook = 2130903044;
      howto_nosupport = 2130903045;
      listpreferencewithicon_listitem = 2130903046;
      listpreferencewithicon_listitem_23 = 2130903047;
      listpreferencewithicon_widget = 2130903048;
      listpreferencewithicon_widget_23 = 2130903049;
      preferencecolor_widget = 2130903052;
      preferencecolor_widget_23 = 2130903053;
      ringtone_preview_dialog = 2130903054;
      upsell = 2130903056;
      upsell_landscape = 2130903057;
      value_slider = 2130903058;
    }
  }
  public static final class raw {
    public static final int animblended_vs = 2131034112;
    public static final int default_ps = 2131034118;
    public static final int depth_ps = 2131034119;
    public static final int depth_vs = 2131034120;
    public static final int mesh_axis = 2131034138;
    public static final int mesh_character = 2131034139;
    public static final int mix_ps = 2131034140;
    public static final int particle_basic_ps = 2131034141;
    public static final int particle_basic_vs = 2131034142;
    public static final int plane_16x16 = 2131034144;
    public static final int plane_2x2 = 2131034145;
    public static final int plane_rendertarget = 2131034146;
    public static final int points_ps = 2131034147;
    public static final int points_vs = 2131034148;
    public static final int post_blur_3_ps = 2131034149;
    public static final int post_blur_3_vs = 2131034150;
    public static final int post_blur_5_ps = 2131034151;
    public static final int post_blur_5_vs = 2131034152;
    public static final int post_blur_7_ps = 2131034153;
    public static final int post_blur_7_vs = 2131034154;
    public static final int post_blurpass_vs = 2131034155;
    public static final int post_pass_vs = 2131034156;
    public static final int post_rays_radial_vs = 2131034157;
    public static final int post_rays_rgba_ps = 2131034158;
    public static final int scroll_vs = 2131034159;
    public static final int simple_ps = 2131034161;
    public static final int simple_vs = 2131034162;
    public static final int skin_vsi = 2131034163;
    public static final int tint_ps = 2131034164;
    public static final int typewriter_alpha_ps = 2131034165;
    public static final int typewriter_ps = 2131034166;
    public static final int typewriter_vs = 2131034167;
  }
  public static final class string {
    public static final int color_a;
    public static final int color_dialog_title = 2131099648;
    public static final int color_h;
    public static final int color_s;
    public static final int color_v;
    public static final int dialog_saveload_cancel;
    public static final int dialog_saveload_empty = 2131099675;
    public static final int dialog_saveload_load;
    public static final int dialog_saveload_save;
    public static final int dialog_saveload_title;
    public static final int howto_close = 2131099663;
    public static final int howto_getdonation = 2131099659;
    public static final int howto_namedefault;
    public static final int howto_nook_close = 2131099690;
    public static final int howto_nook_description = 2131099684;
    public static final int howto_nook_how1 = 2131099685;
    public static final int howto_nook_how2 = 2131099686;
    public static final int howto_nook_how3 = 2131099687;
    public static final int howto_nook_settings = 2131099689;
    public static final int howto_nook_takeme = 2131099688;
    public static final int howto_nook_title = 2131099683;
    public static final int howto_nosupport = 2131099664;
    public static final int howto_nosupport_title = 2131099665;
    public static final int howto_otherproducts = 2131099660;
    public static final int howto_setforme;
    public static final int howto_takeme = 2131099661;
    public static final int howto_text1;
    public static final int howto_text1_paid;
    public static final int howto_text2 = 2131099656;
    public static final int howto_text3 = 2131099657;
    public static final int howto_text4 = 2131099658;
    public static final int howto_title = 2131099653;
    public static final int howto_toast1;
    public static final int howto_toast2;
    public static final int loading_dialog_message;
    public static final int preference_checkboxlist_min_length;
    public static final int preference_checkboxlist_min_length_1;
    public static final int rate_enjoy;
    public static final int rate_no;
    public static final int rate_remind;
    public static final int rate_support;
    public static final int ringtone_default_artist;
    public static final int ringtone_default_set_error_message;
    public static final int ringtone_done = 2131099679;
    public static final int ringtone_install = 2131099678;
    public static final int ringtone_preview;
    public static final int ringtone_stop;
    public static final int upsell_close = 2131099698;
    public static final int upsell_getfull = 2131099696;
    public static final int upsell_products = 2131099699;
    public static final int upsell_title = 2131099695;
    public static final int upsell_visitwebpage = 2131099697;
    static {
      color_a = 2131099652;
      color_h = 2131099649;
      color_s = 2131099650;
      color_v = 2131099651;
      dialog_saveload_cancel = 2131099674;
      dialog_saveload_load = 2131099673;
      dialog_saveload_save = 2131099672;
      dialog_saveload_title = 2131099671;
      howto_namedefault = 2131099667;
      howto_setforme = 2131099662;
      howto_text1 = 2131099654;
      howto_text1_paid = 2131099655;
      howto_toast1 = 2131099666;
      howto_toast2 = 2131099668;
      loading_dialog_message = 2131099682;
      preference_checkboxlist_min_length = 2131099669;
      preference_checkboxlist_min_length_1 = 2131099670;
      rate_enjoy = 2131099691;
      rate_no = 2131099694;
      rate_remind = 2131099693;
      rate_support = 2131099692;
      ringtone_default_artist = 2131099680;
      ringtone_default_set_error_message = 2131099681;
      ringtone_preview = 2131099676;
      ringtone_stop = 2131099677;
    }
  }
  public static final class styleable {
    public static final int ListPreferenceWithIcon_listitemhighlightdrawable = 5;
    public static final int ListPreferenceWithIcon_listitemhighlighttextcolor = 6;
    public static final int ListPreferenceWithIcon_listitemlayout = 3;
    public static final int ListPreferenceWithIcon_listitemlayout23 = 4;
    public static final int ListPreferenceWithIcon_prefix = 0;
    public static final int ListPreferenceWithIcon_widgetlayout = 1;
    public static final int ListPreferenceWithIcon_widgetlayout23 = 2;
    public static final int preferenceCheckBoxList_defaultSelection = 2;
    public static final int preferenceCheckBoxList_entries = 0;
    public static final int preferenceCheckBoxList_entryValues = 1;
    public static final int preferenceCheckBoxList_minSelection = 4;
    public static final int preferenceCheckBoxList_minSelection1Text = 6;
    public static final int preferenceCheckBoxList_minSelectionText = 5;
    public static final int preferenceCheckBoxList_separator = 3;
    public static final int preferenceColor_icon = 0;
    public static final int preferenceSaveLoad_cancelText = 5;
    public static final int preferenceSaveLoad_emptyText = 2;
    public static final int preferenceSaveLoad_loadText = 4;
    public static final int preferenceSaveLoad_savePrefs = 1;
    public static final int preferenceSaveLoad_saveSlots = 0;
    public static final int preferenceSaveLoad_saveText = 3;
    public static final int preferenceSlider_max = 1;
    public static final int preferenceSlider_maxLabel = 3;
    public static final int preferenceSlider_min = 0;
    public static final int preferenceSlider_minLabel = 2;
    public static final int[] ListPreferenceWithIcon = { 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975 };
    public static final int[] preferenceSaveLoad = { 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988 };
    public static final int[] preferenceCheckBoxList = { 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982 };
    public static final int[] preferenceSlider = { 2130771989, 2130771990, 2130771991, 2130771992 };
    public static final int[] preferenceColor = { 2130771968 };
  }

}
