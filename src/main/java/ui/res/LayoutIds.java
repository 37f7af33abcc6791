/*
 * Holds resource identifiers for layouts, grouped by name prefix: abc_ entries, two mz_banner
 * layouts, notification templates and actions, select_dialog items and one spinner dropdown item.
 * Each field is a public static int that is not final, so any code in the process can read or
 * overwrite it. The values appear in ascending numeric order.
 */
package ui.res;

public abstract class LayoutIds {
    /**
     * The abc_ block rises from 2131427328 in steps of one, except for a single skipped value
     * between abc_alert_dialog_title_material and abc_dialog_title_material.
     */
    public static int abc_action_bar_title_item = 2131427328;
    public static int abc_action_bar_up_container = 2131427329;
    public static int abc_action_menu_item_layout = 2131427330;
    public static int abc_action_menu_layout = 2131427331;
    public static int abc_action_mode_bar = 2131427332;
    public static int abc_action_mode_close_item_material = 2131427333;
    public static int abc_activity_chooser_view = 2131427334;
    public static int abc_activity_chooser_view_list_item = 2131427335;
    public static int abc_alert_dialog_button_bar_material = 2131427336;
    public static int abc_alert_dialog_material = 2131427337;
    public static int abc_alert_dialog_title_material = 2131427338;
    public static int abc_dialog_title_material = 2131427340;
    public static int abc_expanded_menu_layout = 2131427341;
    public static int abc_list_menu_item_checkbox = 2131427342;
    public static int abc_list_menu_item_icon = 2131427343;
    public static int abc_list_menu_item_layout = 2131427344;
    public static int abc_list_menu_item_radio = 2131427345;
    public static int abc_popup_menu_header_item_layout = 2131427346;
    public static int abc_popup_menu_item_layout = 2131427347;
    public static int abc_screen_content_include = 2131427348;
    public static int abc_screen_simple = 2131427349;
    public static int abc_screen_simple_overlay_action_mode = 2131427350;
    public static int abc_screen_toolbar = 2131427351;
    public static int abc_search_dropdown_item_icons_2line = 2131427352;
    public static int abc_search_view = 2131427353;
    public static int abc_select_dialog_material = 2131427354;
    /**
     * The two mz_banner layouts follow a jump in values after the abc_ block, one for the effect
     * variant and one for the normal variant.
     */
    public static int mz_banner_effect_layout = 2131427466;
    public static int mz_banner_normal_layout = 2131427467;
    /**
     * The notification entries form one contiguous run of fifteen values, from notification_action
     * through notification_template_part_time.
     */
    public static int notification_action = 2131427468;
    public static int notification_action_tombstone = 2131427469;
    public static int notification_media_action = 2131427470;
    public static int notification_media_cancel_action = 2131427471;
    public static int notification_template_big_media = 2131427472;
    public static int notification_template_big_media_custom = 2131427473;
    public static int notification_template_big_media_narrow = 2131427474;
    public static int notification_template_big_media_narrow_custom = 2131427475;
    public static int notification_template_custom_big = 2131427476;
    public static int notification_template_icon_group = 2131427477;
    public static int notification_template_lines_media = 2131427478;
    public static int notification_template_media = 2131427479;
    public static int notification_template_media_custom = 2131427480;
    public static int notification_template_part_chronometer = 2131427481;
    public static int notification_template_part_time = 2131427482;
    /**
     * Three select_dialog layouts follow another jump, one each for a plain item, multiple choice
     * and single choice. They sit just before the spinner dropdown item that closes the class.
     */
    public static int select_dialog_item_material = 2131427521;
    public static int select_dialog_multichoice_material = 2131427522;
    public static int select_dialog_singlechoice_material = 2131427523;
    public static int support_simple_spinner_dropdown_item = 2131427524;
}
