package com.solbebex.today2l;

import android.app.Activity;
import android.view.View;

import java.util.Locale;

class AppStDlg {
	public static String htmlStr(String cl_id, String txt, String...p) {
		// Flag letters may appear anywhere in p[0], in any case. "BI" gives bold and italic.
		String attr = p.length > 0 ? p[0].toLowerCase(Locale.getDefault()) : "";
		String fmt = "<font color='" + AppColor.getHtmlColorStr(cl_id) + "'>";
		if (attr.length() > 0) {
			if (attr.indexOf("i") >= 0) fmt += "<i>";
			if (attr.indexOf("b") >= 0) fmt += "<b>";
			if (attr.indexOf("u") >= 0) fmt += "<u>";
		}
		// txt is inserted as is, so any markup inside it is interpreted.
		fmt += txt;
		if (attr.length() > 0) {
			// Tags close in the reverse of their opening order, so the nesting stays valid.
			if (attr.indexOf("u") >= 0) fmt += "</u>";
			if (attr.indexOf("b") >= 0) fmt += "</b>";
			if (attr.indexOf("i") >= 0) fmt += "</i>";
		}
		fmt +="</font>";
		return fmt;
	}

	/**
	 * Make dlg-title HTML-string with its 'short' format for tablet
	 *
	 * @param title
	 * @param subtitle
	 * @param sep
	 * @param p
	 * @return
	 */
	public static String dlg_titleAsHTML_Sh(String title, String subtitle, String sep, Integer...p) {
		title = title.trim();
		subtitle = subtitle.trim();
		// The separator is added only when both parts are non-empty after trimming.
		if ((title.length() > 0) && (subtitle.length() > 0)) title += sep;
		int fmt = p.length > 0 ? p[0] : -1;
		String cl1 = "", cl2 = "";
		// Formats 0 to 3 share one colour pair. Any other value, including -1 when no argument is
		// given, falls to the default pair.
		switch (fmt) {
			case 0:
			case 1:
			case 2:
			case 3:
				cl1 = AppColor.getHtmlColorStr("white");
				cl2 = AppColor.getHtmlColorStr("white_gray");
				break;
			case 4:
				cl1 = AppColor.getHtmlColorStr("white_gray");
				cl2 = AppColor.getHtmlColorStr("gray_title_cyan");
				break;
			default:
				cl1 = AppColor.getHtmlColorStr("white_gray");
				cl2 = AppColor.getHtmlColorStr("white");
		}
		String itl_2 = subtitle;
		// The subtitle is italic unless a second argument is given and is nonzero.
		if ((p.length < 2) || (p[1] == 0)) itl_2 = "<i>" + subtitle + "</i>"; // Italic for 'short' format
		String res_str = "<font color='" + cl1 + "'>" + title + "</font>" + "<font color='" + cl2 + "'>" + itl_2 + "</font>";
		return res_str;
	}

	/**
	 * Show a context popup MsgPop with an icon
	 *
	 * @param ac
	 * @param fmt
	 * @param title
	 * @param msg
	 * @param icon_rnm
	 * @param anchor
	 * @param p
	 */
	public static void showPopupMsgIcon(Activity ac, int fmt, String title, String msg, String icon_rnm, View anchor, Boolean...p) {
		// Data
		TMsgPopRec pp = new TMsgPopRec();
		pp.scheme = fmt;
		pp.title = title;
		pp.msg = msg;
		pp.icon = icon_rnm;
		// Show Msg
		MsgPop mp = new MsgPop(ac, pp, p.length > 0 ? p[0] : false);
		mp.show(anchor);
	}

	/**
	 * Full YnPop annotation
	 *
	 * @param ac
	 * @param ID
	 * @param fmt
	 * @param btn
	 * @param title
	 * @param msg
	 * @param icon
	 * @param tag
	 * @param ival
	 * @param sval
	 * @param anchor
	 * @param p
	 */
	public static void showPopupYnFull(Activity ac, int ID, int fmt, int btn, String title, String msg, String icon, String tag, int ival, String sval, View anchor, Boolean...p) {
		TYnPopRec pp = new TYnPopRec();
		// IDs
		pp.ID = ID;
		// Msg & Icon
		pp.scheme = fmt;
		// Any btn value other than POP_BTN_YES becomes POP_BTN_NO.
		if(btn == AppConf.POP_BTN_YES) pp.btn = AppConf.POP_BTN_YES;
		else pp.btn = AppConf.POP_BTN_NO; // Default
		pp.title = title;
		pp.msg = msg;
		pp.icon = icon;
		pp.tag = tag;
		pp.ival = ival;
		pp.sval = sval;
		// Show Msg
		YnPop yn = new YnPop(ac, (YnPop.OnCompleteListener)ac, pp, p.length > 0 ? p[0] : false);
		yn.show(anchor);
	}

	/**
	 * YnPop annotation with default icon & position
	 *
	 * @param ac
	 * @param ID
	 * @param fmt
	 * @param btn
	 * @param title
	 * @param msg
	 * @param icon
	 * @param tag
	 * @param anchor
	 * @param p
	 */
	public static void showPopupYnDefPosIcon(Activity ac, int ID, int fmt, int btn, String title, String msg, String icon, String tag, View anchor, Boolean...p) {
		// ival is fixed to 0 and sval to "".
		showPopupYnFull(ac, ID, fmt, btn, title, msg, icon, tag, 0, "", anchor, p);
	}	
}
