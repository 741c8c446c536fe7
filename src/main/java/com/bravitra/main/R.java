package com.bravitra.main;

public final class R {
    public static final class anim {
        public static final int fade_in_bottom_down_top=0x7f040000;
        public static final int fade_in_manga_index=0x7f040001;
        public static final int fade_out_bottom_top_down=0x7f040002;
        public static final int fade_out_manga_index=0x7f040003;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int browse=0x7f020000;
        public static final int btn_square=0x7f020001;
        public static final int btn_square_focused=0x7f020002;
        public static final int btn_square_normal=0x7f020003;
        public static final int btn_square_overlay_pressed=0x7f020004;
        public static final int btn_square_overlay_selected=0x7f020005;
        public static final int btn_square_pressed=0x7f020006;
        public static final int cb_bookmark=0x7f020007;
        public static final int cb_bookmark_checked=0x7f020008;
        public static final int cb_bookmark_unchecked=0x7f020009;
        public static final int clear=0x7f02000a;
        public static final int continue_read=0x7f02000b;
        public static final int favorite_no=0x7f02000c;
        public static final int favorite_yes=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int icon_mh=0x7f02000f;
        public static final int icon_om=0x7f020010;
        public static final int menuitem_background=0x7f020011;
        public static final int menuitem_background_focus=0x7f020012;
        public static final int menuitem_background_focused=0x7f020013;
        public static final int menuitem_background_normal=0x7f020014;
        public static final int menuitem_background_pressed=0x7f020015;
        public static final int menuitem_icon_bg=0x7f020016;
        public static final int next_arrow=0x7f020017;
        public static final int orientation=0x7f020018;
        public static final int preference=0x7f020019;
        public static final int prev_arrow=0x7f02001a;
        public static final int reload_update=0x7f02001b;
        public static final int view_summary=0x7f02001c;
        public static final int zoom_in=0x7f02001d;
        public static final int zoom_out=0x7f02001e;
    }
    public static final class id {
        public static final int mavDefault=0x7f080004;
        public static final int mavDialog=0x7f080015;
        public static final int mavViewer=0x7f080032;
        public static final int mbtnBack=0x7f080022;
        public static final int mbtnBrowse=0x7f080007;
        public static final int mbtnCancel=0x7f080014;
        public static final int mbtnContinue=0x7f080009;
        public static final int mbtnMangaHut=0x7f080006;
        public static final int mbtnOk=0x7f080013;
        public static final int mbtnOneManga=0x7f080005;
        public static final int mbtnRead=0x7f080021;
        public static final int mbtnTryAgain=0x7f080018;
        public static final int mbtnUpdate=0x7f080008;
        public static final int mcbChecked=0x7f080027;
        public static final int mcbJavaScript=0x7f080023;
        public static final int metSearch=0x7f08000b;
        public static final int miBtnPreference=0x7f080034;
        public static final int miBtnReloadPage=0x7f080036;
        public static final int miBtnSelectNextPage=0x7f080037;
        public static final int miBtnSelectPrevPage=0x7f080035;
        public static final int mibtnReload=0x7f080002;
        public static final int mibtnToggleFavorite=0x7f080003;
        public static final int mibtnViewSummary=0x7f080001;
        public static final int mivCover=0x7f080020;
        public static final int mivDirectoryIcon=0x7f080028;
        public static final int mivMenuItem=0x7f080019;
        public static final int mivScreenshot=0x7f08000e;
        public static final int mpbLoadProgress=0x7f080038;
        public static final int mpvPage=0x7f08000d;
        public static final int msvRoot=0x7f08001b;
        public static final int mtvArtist=0x7f08001d;
        public static final int mtvAuthor=0x7f08001c;
        public static final int mtvChapterDisplayname=0x7f080029;
        public static final int mtvCompleted=0x7f08002a;
        public static final int mtvDialogMsg=0x7f080016;
        public static final int mtvDialogTitle=0x7f080010;
        public static final int mtvDisplayname=0x7f080025;
        public static final int mtvGenre=0x7f08001e;
        public static final int mtvIndex=0x7f08000a;
        public static final int mtvLastReadPageIndex=0x7f080026;
        public static final int mtvMenuItem=0x7f08001a;
        public static final int mtvPage=0x7f080033;
        public static final int mtvPageIndex=0x7f080039;
        public static final int mtvSummary=0x7f08001f;
        public static final int mvgBtnContainer=0x7f080017;
        public static final int mvgContainer=0x7f080024;
        public static final int mvgController=0x7f08000f;
        public static final int mvgControllerActive=0x7f08002c;
        public static final int mvgControllerInactive=0x7f08002b;
        public static final int mvgNextPage=0x7f080030;
        public static final int mvgOrientation=0x7f08002f;
        public static final int mvgPageContainer=0x7f08000c;
        public static final int mvgPrevPage=0x7f08002e;
        public static final int mvgProgress=0x7f080000;
        public static final int mvgZoomIn=0x7f080031;
        public static final int mvgZoomOut=0x7f08002d;
        public static final int mvsDialogTitle=0x7f080011;
        public static final int vgDialogTitle=0x7f080012;
    }
    public static final class layout {
        public static final int activity_chapter=0x7f030000;
        public static final int activity_directory=0x7f030001;
        public static final int activity_favorite=0x7f030002;
        public static final int activity_genre=0x7f030003;
        public static final int activity_manga=0x7f030004;
        public static final int activity_viewer=0x7f030005;
        public static final int adview_dialog=0x7f030006;
        public static final int default_dialog_title_view=0x7f030007;
        public static final int dialog_external_link=0x7f030008;
        public static final int dialog_load_chapter=0x7f030009;
        public static final int dialog_menu_item=0x7f03000a;
        public static final int dialog_remove_from_favorites=0x7f03000b;
        public static final int dialog_view_summary=0x7f03000c;
        public static final int dialog_viewer_settings=0x7f03000d;
        public static final int list_item_chapter=0x7f03000e;
        public static final int list_item_genre=0x7f03000f;
        public static final int list_item_manga=0x7f030010;
        public static final int preferences=0x7f030011;
        public static final int viewer_controller=0x7f030012;
        public static final int viewer_menu_dialog=0x7f030013;
        public static final int viewer_progress=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int CheckBoxBookmark=0x7f070000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_textColor = 2;
    }
    public static final class xml {
        public static final int preference_viewer=0x7f050000;
    }
}
