/*
 * Names of the app's resources for the classes that reach them through this class rather than
 * through R (CustomSwitch, the library's action bar, poster and list views, and the older command
 * classes). Every constant is the R entry of the same name.
 */
package com.samsung.everglades.video;

public final class AppResources {

    private AppResources() {
    }

    /**
     * Layouts.
     */
    public static final class LayoutIds {
        public static final int custom_action_bar = R.layout.custom_action_bar;
        public static final int home = R.layout.home;
        public static final int poster_view = R.layout.poster_view;
        public static final int videolist_details_row = R.layout.videolist_details_row;
    }

    /**
     * View ids.
     */
    public static final class ViewIds {
        public static final int action_all_content = R.id.action_all_content;
        public static final int action_autoplay_on = R.id.action_autoplay_on;
        public static final int action_autoplay_settings = R.id.action_autoplay_settings;
        public static final int action_bar = R.id.action_bar;
        public static final int action_default_list = R.id.action_default_list;
        public static final int action_default_list_hub = R.id.action_default_list_hub;
        public static final int action_dropbox_content = R.id.action_dropbox_content;
        public static final int action_folder_list = R.id.action_folder_list;
        public static final int action_phone_content = R.id.action_phone_content;
        public static final int action_sortbydate = R.id.action_sortbydate;
        public static final int action_sortbysize = R.id.action_sortbysize;
        public static final int action_sortbytitle = R.id.action_sortbytitle;
        public static final int action_sortbytype = R.id.action_sortbytype;
        public static final int action_tcloud_content = R.id.action_tcloud_content;
        public static final int action_thumbnail_list = R.id.action_thumbnail_list;
        public static final int action_thumbnail_list_hub = R.id.action_thumbnail_list_hub;
        public static final int action_view_hub_all = R.id.action_view_hub_all;
        public static final int action_view_hub_downloadable = R.id.action_view_hub_downloadable;
        public static final int action_view_hub_on_device = R.id.action_view_hub_on_device;
        public static final int list_actionbar_back_btn = R.id.list_actionbar_back_btn;
        public static final int list_actionbar_bar_title = R.id.list_actionbar_bar_title;
        public static final int list_actionbar_search = R.id.list_actionbar_search;
        public static final int list_actionbar_title_area = R.id.list_actionbar_title_area;
        public static final int list_end = R.id.list_end;
        public static final int listcheckbox = R.id.listcheckbox;
        public static final int poster_focused = R.id.poster_focused;
        public static final int poster_fragment = R.id.poster_fragment;
        public static final int poster_frame = R.id.poster_frame;
        public static final int poster_image = R.id.poster_image;
        public static final int poster_image_away = R.id.poster_image_away;
        public static final int poster_main_framelayout = R.id.poster_main_framelayout;
        public static final int poster_progress_bar = R.id.poster_progress_bar;
        public static final int poster_surface = R.id.poster_surface;
        public static final int progress_bar = R.id.progress_bar;
        public static final int realtabcontent = R.id.realtabcontent;
        public static final int stub_poster_away = R.id.stub_poster_away;
        public static final int stub_poster_empty = R.id.stub_poster_empty;
        public static final int stub_poster_local = R.id.stub_poster_local;
        public static final int surface_frame = R.id.surface_frame;
        public static final int title_text = R.id.title_text;
        public static final int value_text = R.id.value_text;
        public static final int video_list_fragment = R.id.video_list_fragment;
    }

    /**
     * Strings.
     */
    public static final class StringIds {
        public static final int autoplayeoff = R.string.autoplayeoff;
        public static final int autoplayeon = R.string.autoplayeon;
        public static final int autoplaysettingtitle = R.string.autoplaysettingtitle;
        public static final int cancel = R.string.cancel;
        public static final int close = R.string.close;
        public static final int details_audio_channel = R.string.details_audio_channel;
        public static final int details_date = R.string.details_date;
        public static final int details_file_name = R.string.details_file_name;
        public static final int details_file_size = R.string.details_file_size;
        public static final int details_format = R.string.details_format;
        public static final int details_forwarding = R.string.details_forwarding;
        public static final int details_resolution = R.string.details_resolution;
        public static final int download = R.string.download;
        public static final int downloading = R.string.downloading;
        public static final int impossible = R.string.impossible;
        public static final int menu_Delete = R.string.menu_Delete;
        public static final int menu_details = R.string.menu_details;
        public static final int menu_download = R.string.menu_download;
        public static final int menu_ShareVia = R.string.menu_ShareVia;
        public static final int menu_video_editor = R.string.menu_video_editor;
        public static final int mono = R.string.mono;
        public static final int nearby_device = R.string.nearby_device;
        public static final int ok = R.string.ok;
        public static final int paused = R.string.paused;
        public static final int pending = R.string.pending;
        public static final int personal = R.string.personal;
        public static final int possible = R.string.possible;
        public static final int rental_info_after_activate = R.string.rental_info_after_activate;
        public static final int rental_info_before_activate = R.string.rental_info_before_activate;
        public static final int samsung_apps_download_message = R.string.samsung_apps_download_message;
        public static final int search = R.string.search;
        public static final int start_download = R.string.start_download;
        public static final int stereo = R.string.stereo;
        public static final int suspended = R.string.suspended;
        public static final int talkback_select_button = R.string.talkback_select_button;
        public static final int talkback_tap = R.string.talkback_tap;
        public static final int video_allshare_devices_found = R.string.video_allshare_devices_found;
        public static final int video_allshare_no_devices_found = R.string.video_allshare_no_devices_found;
        public static final int video_allshare_scan_started = R.string.video_allshare_scan_started;
        public static final int video_editor_download_message = R.string.video_editor_download_message;
    }

    /**
     * Drawables.
     */
    public static final class DrawableIds {
        public static final int icon_bar = R.drawable.icon_bar;
        public static final int selector_bottom_tap = R.drawable.selector_bottom_tap;
        public static final int video_list_hd = R.drawable.video_list_hd;
        public static final int video_list_icon_download = R.drawable.video_list_icon_download;
        public static final int video_list_icon_pause = R.drawable.video_list_icon_pause;
        public static final int video_list_sd = R.drawable.video_list_sd;
    }

    /**
     * Colours.
     */
    public static final class ColorIds {
        public static final int normal_text = R.color.normal_text;
        public static final int transparent = R.color.transparent;
    }

    /**
     * String arrays of the long-press menus; each entry order matches its handler.
     */
    public static final class ContextMenus {
        public static final int cloud_contextual_menu = R.array.cloud_contextual_menu;
        public static final int cloud_folder_contextual_menu = R.array.cloud_folder_contextual_menu;
        public static final int dlna_contextual_menu = R.array.dlna_contextual_menu;
        public static final int drm_contextual_menu = R.array.drm_contextual_menu;
        public static final int folder_contextual_menu = R.array.folder_contextual_menu;
        public static final int hub_cancel_contextual_menu = R.array.hub_cancel_contextual_menu;
        public static final int hub_contextual_menu = R.array.hub_contextual_menu;
        public static final int normal_contextual_menu = R.array.normal_contextual_menu;
        public static final int tcloud_contextual_menu = R.array.tcloud_contextual_menu;
    }

    /**
     * Attribute sets; SlideSwitch is CustomSwitch's (0 track, 1 thumb, 2 pressed thumb drawable, 3 on text, 4 off text, 5 mode).
     */
    public static final class Styleable {
        public static final int[] SlideSwitch = R.styleable.SlideSwitch;
    }
}
