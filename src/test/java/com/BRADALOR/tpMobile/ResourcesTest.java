/*
 * Two checks that the generated ids and the layouts agree with the packaged resources. The first
 * walks every nested class of R except styleable and requires each id the resources resolve to map
 * back to the same type and field name. It also requires that every type has at least one id that
 * resolves. The second inflates each layout named in LAYOUTS under the app theme and checks each
 * view spec for presence, absence, root id and class. It also checks the gradient overlay's
 * background and the rotation animation.
 */
package com.BRADALOR.tpMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed R.java against the resources aapt packaged, and the layouts against the views
 * the code looks up in them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Per layout the code inflates: views it looks up, as "id,id=Class". "android:" names a
	 * framework id, "a/b" looks b up inside a, "^id" (or "^") is the inflated root itself and
	 * "!id" must be absent.
	 */
	private static final String[] LAYOUTS = {
		"bt_scan scan_tractor_title=TextView bt_scan_list=ListView btn_bt_scan_again,btn_bt_list=Button",
		"clear_text_input_layout text_edit=EditText clear_button=ImageView",
		"common_checked_list_layout list_title=TextView list=ListView btn_accept,btn_cancel=Button",
		"common_dialog_input_layout prompt=TextView clear_input_layout=CTIV",
		"common_expand_list common_expand_list_title,common_expand_list_empty=TextView common_expand_list=ExpandableListView",
		"common_filter_list_layout msg_title=TextView msg_filter_text_input=CTIV msg_list=ListView",
		"common_input_layout title,prompt,hint,optional_prompt,optional_hint=TextView input_layout,optional_input_layout=CTIV"
				+ " optional_input_group=LinearLayout btn_ok,btn_cancel=Button",
		"common_list_item android:text1=TextView",
		"common_list_layout list_title=TextView list=ListView !root_hos_mark",
		"common_list_multiple_item android:text1,android:text2=TextView",
		"common_list_with_buttons_layout msg_title=TextView msg_list=ListView msg_btn,msg_additional_btn=Button",
		"common_radio_list common_radio_list=ListView",
		"common_radio_list_item android:text1=CheckedTextView",
		"common_title_content_layout common_title_text,common_content_text=TextView",
		"datetime msg_title_txt,msg_warn_title,msg_warn_content=TextView msg_btn=Button",
		"datetime_input_layout datetime_input_title=TextView date_input_edit=DatePicker time_input_edit=TimePicker btn_ok,btn_cancel=Button",
		"defect_list_with_severity_selection_list_item severity_text=TextView severity_spinner=Button",
		"defect_severity_choices_list_item ^=CheckedTextView",
		"defect_severity_layout defect_severity_list=ListView defect_severity_title=TextView",
		"diagnostics diagnostics_list=ListView diagnostics_cmd=LinearLayout diagnostics_cmd/clear_input_layout=CTIV diagnostics_cmd_execute=Button",
		"driver_logout btn_yes,btn_no=Button",
		"exit btn_accept,btn_cancel=Button clear_input_layout=CTIV",
		"hos_logout logout_message=TextView btn_logout_confirm,btn_logout_acknowledge=Button",
		"hos_message_answer clear_input_layout=CTIV btn_ok,btn_cancel=Button",
		"hos_message_item hos_message_item_title,hos_message_item_time=TextView hos_message_item_answer,hos_message_item_new=ImageView",
		"hos_message_options hos_message_title=TextView hos_message_list=ListView btn_create_message=Button",
		"hos_remark clear_input_layout=CTIV",
		"hos_remarklist_item hos_remarkid,hos_remarkinfo,hos_remarkinfo_line2=TextView hos_expand_button=ImageButton",
		"hos_rule options_title=TextView shell_options_list=ListView btn_ok,btn_cancel=Button",
		"hos_trip_schedule_input hos_trip_schedule_input_title,hos_trip_schedule_input_subject=TextView clear_input_layout=CTIV"
				+ " hos_trip_schedule_date_edit=DatePicker hos_trip_schedule_time_edit=TimePicker btn_ok,btn_cancel=Button",
		"hos_violations hos_rule_name_value,hos_violations_passible=TextView hos_violations_line=LinearLayout"
				+ " hos_violations_data_list=ExpandableListView",
		"hos_violations_item ^hos_violations_item=TextView",
		"hos_violations_item_list ^hos_violations_item_data=TextView",
		"inspection_certify certify_title,certify_text,type,type_value,condition,condition_value=TextView btn_accept,btn_cancel=Button",
		"inspection_defects defect_title=TextView defect_list=ListView btn_accept,btn_cancel=Button",
		"item_detail item_title,item_detail_text=TextView item_detail_button=Button",
		"keyboard_test_layout title,key_code,key_name,key_char,game,constant,accept_cancel,right_left,up_down=TextView btn_ok=Button",
		"list_separator",
		"login btn_ok,btn_cancel=Button clear_input_layout=CTIV",
		"logout_adjust_time logout_adjust_title,logout_adjust_time,logout_adjust_add,logout_adjust_low=TextView btn_ok,btn_cancel=Button",
		"message msg_title_txt,msg_warn_txt=TextView msg_btn=Button msg_warn_img=ImageView",
		"msg_list msg_title=TextView msg_list=ListView msg_btn,msg_additional_btn=Button",
		"msg_list_item android:text1=TextView",
		"multiple_choices_list_item android:text1=CheckedTextView",
		"multiple_line_textview android:text1=TextView",
		"shell_locale locale_list=ListView",
		"splash",
		"status network_status_id,bluetooth_status_id,ops_status_id,ecm_status_id,download_status_id=ImageView",
		"wait wait_header_txt,wait_title_txt,wait_msg_txt=TextView wait_icon_img=ImageView",
	};

	@Test
	public void rIdsNameTheResourcesAaptPackaged() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<String> typesSeen = new HashSet<String>();
		int types = 0;
		// styleable is skipped because its fields are int arrays and attribute indexes, not
		// resource ids.
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable"))
				continue;
			types++;
			for (Field f : type.getFields()) {
				String name;
				try {
					// getInt(null) reads the static id, and getResourceName gives
					// package:type/entry, so a field btn_ok in class id must come back as
					// com.BRADALOR.tpMobile:id/btn_ok.
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue;	// res/ does not provide it
				}
				assertEquals("com.BRADALOR.tpMobile:" + type.getSimpleName() + "/" + f.getName(), name);
				// A type counts as seen only after one of its ids has resolved and matched.
				typesSeen.add(type.getSimpleName());
			}
		}
		// res/ provides some of every type R.java has, so an unloaded resources file fails here.
		assertEquals(types, typesSeen.size());
	}

	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
		// The themed context lets layouts that use theme attributes inflate under the app theme,
		// not the bare application's.
		Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.normal_theme);
		Resources res = ctx.getResources();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		for (String spec : LAYOUTS) {
			// Specs split on single spaces: the first word is the layout name and each later word
			// is a view check, so an entry that is only a name, such as splash, checks only that
			// it inflates.
			String[] parts = spec.split(" ");
			// A new host for each layout, attached to by the inflate, so the layout's root becomes
			// child 0 and lookups never see an earlier layout.
			FrameLayout host = new FrameLayout(ctx);
			// getIdentifier gives 0 for an unknown layout name, so a misspelled entry makes the
			// inflate fail here.
			inflater.inflate(res.getIdentifier(parts[0], "layout", ctx.getPackageName()), host, true);
			for (int i = 1; i < parts.length; i++) {
				// Every failure message starts with the layout and the spec being checked.
				String where = parts[0] + ": " + parts[i];
				if (parts[i].startsWith("!")) {
					// A spec starting with ! must find no view, so common_list_layout must not
					// hold root_hos_mark.
					assertNull(where, host.findViewById(id(res, parts[i].substring(1))));
					continue;
				}
				// A spec is ids=Class, and every comma-separated id before the = must resolve to a
				// view of that class.
				String[] idsAndClass = parts[i].split("=");
				// CTIV maps to the app's ClearTextInputView, View to android.view.View, and any
				// other name to android.widget, so TextView becomes android.widget.TextView.
				String cls = idsAndClass[1].equals("CTIV") ? "com.BRADALOR.tpMobile.View.ClearTextInputView"
						: (idsAndClass[1].equals("View") ? "android.view." : "android.widget.") + idsAndClass[1];
				for (String path : idsAndClass[0].split(",")) {
					View v;
					// ^ checks the inflated root, the host's first child; a name after the ^, as
					// in ^hos_violations_item, must also equal the root's id.
					if (path.startsWith("^")) {
						v = host.getChildAt(0);
						if (path.length() > 1)
							assertEquals(where, id(res, path.substring(1)), v.getId());
					} else {
						// A path a/b is looked up step by step from the host, b inside whatever a
						// found. A null at any step carries through to the assertNotNull, as for
						// diagnostics_cmd/clear_input_layout.
						v = host;
						for (String name : path.split("/"))
							v = v == null ? null : v.findViewById(id(res, name));
					}
					assertNotNull(where, v);
					// isInstance also accepts subclasses of the named class.
					assertTrue(where + " is " + v.getClass(), Class.forName(cls).isInstance(v));
				}
			}
			// Activities null-check the overlay but then use its background unchecked.
			View overlay = host.findViewById(R.id.gradient_overlay);
			// Layouts with no overlay pass, but any overlay found must have a background.
			assertTrue(parts[0], overlay == null || overlay.getBackground() != null);
		}
		// Wait screens cast the background they set from R.anim.rotation.
		assertTrue(ctx.getResources().getDrawable(R.anim.rotation, ctx.getTheme()) instanceof AnimationDrawable);
	}

	/**
	 * Names with the android: prefix, 8 characters long, are looked up in the framework package,
	 * and all others in the app package. An unknown name gives 0.
	 */
	private static int id(Resources res, String name) {
		return name.startsWith("android:") ? res.getIdentifier(name.substring(8), "id", "android")
				: res.getIdentifier(name, "id", "com.BRADALOR.tpMobile");
	}
}
