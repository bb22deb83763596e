/*
 * Shows a full-screen dialog with an embedded browser, a URL entry bar, back and forward buttons,
 * a home page and a bookmark list, with all state kept in preferences under the class's simple
 * name. Opening the dialog builds the views and wires their listeners. It then loads an explicit
 * page, a start page chosen by the web settings, or the last loaded URL. Every page start saves
 * its URL as "lastUrlStr", which is what a reopened dialog loads. The home page is one string of
 * Base64 title, '|' and URL. Bookmarks are a string set whose entries use that same format, and
 * they are decoded into a title-to-URL map whenever they are needed.
 */
package com.solbebex.today2l;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WebDlg extends DialogFragment {

  /**
   * Menu item ids spaced ten apart; the popup items here are handled by their own click listeners
   * rather than by id.
   */
  final private int DLG_LINE_SETTINGS = 1150;
  final private int DLG_REVERSE_HOME = DLG_LINE_SETTINGS + 10;
  final private int DLG_REVERSE_BOOKMARK = DLG_REVERSE_HOME + 10;
  /**
   * Request code for the settings activity started from the lines menu.
   */
  final private int ACTION_SETTINGS = 1;
  final private int ACTION_GO_URL = 2;

  /**
   * A null page gets empty arguments, so the dialog reopens the last loaded page. An empty page
   * string means the start page is taken from the web settings. dlg_newinst marks the first display and is cleared once it has been
   * used.
   */
  public static WebDlg newInstance(String dlg_page) {
    WebDlg wvv = new WebDlg();

    if (dlg_page != null) {
      Bundle args = new Bundle();
      args.putString("dlg_page", dlg_page);
      args.putBoolean("dlg_newinst", true);

      wvv.setArguments(args);
    } else wvv.setArguments(new Bundle());

    return wvv;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppPrefs.app_loadPrefSetStr(WebDlg.class.getSimpleName(), "webdlg_bookmarks");
  } // onCreate

  /**
   * Removes the dialog's title bar before inflating, since a window feature has to be requested
   * before any content is set.
   */
  @Override
  public View onCreateView(LayoutInflater lay_inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    return lay_inflater.inflate(R.layout.dlg_web, container, false);
  } // onCreateView

  /**
   * Wires every control to the main WebView and then picks the first URL to load; the listeners
   * close over local views, so they act on this view instance.
   */
  @SuppressWarnings("deprecation")
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Context ctx = this.getContext();
    final int dp4 = AppMisc.dpToPxDC(4);
    final int dp8 = AppMisc.dpToPxDC(8);

    // Drops session cookies each time the view is built; the call is split by API level because
    // removeSessionCookies replaced the older method from Lollipop on.
    CookieManager cookieManager = CookieManager.getInstance();
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.removeSessionCookie();
    } else {
      cookieManager.removeSessionCookies(null);
    }

    // The URL entry bar; it is hidden at the end of setup and shown only by the right title
    // button.
    final View llayGo = view.findViewById(R.id.llayGo);

    TextView lbl_title = (TextView) view.findViewById(R.id.lblTitle);
    lbl_title.setText(Html.fromHtml(getResources().getString(R.string.p_web_browser)), TextView.BufferType.SPANNABLE);
    lbl_title.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide_go();
      } // onClick
    });

    final ImageButton btnErase = (ImageButton) view.findViewById(R.id.btnErase);
    final EditText edUrl = (EditText) this.getView().findViewById(R.id.edUrl);

    edUrl.setHintTextColor(AppColor.getColorByName(ctx, "salmon"));
    edUrl.setHint(Html.fromHtml("<small><i>" + getResources().getString(R.string.p_enter_web) + "</i></small>"));

    // Keeps the erase button visible only while the URL field has text, and updates it on each
    // edit.
    edUrl.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        btnErase.setVisibility((edUrl.getText().length() > 0) ? View.VISIBLE : View.GONE);
      }
    }); // edUrl.addTextChangedListener

    ImageButton btnPgBk = (ImageButton) view.findViewById(R.id.btnPgBk);
    LinearLayout.LayoutParams btn_pgbkLP = (LinearLayout.LayoutParams) btnPgBk.getLayoutParams();
    btn_pgbkLP.setMargins(dp8, 0, dp8, 0);
    btnPgBk.setLayoutParams(btn_pgbkLP);

    ImageButton btnPgFw = (ImageButton) view.findViewById(R.id.btnPgFw);
    LinearLayout.LayoutParams btn_pgfwLP = (LinearLayout.LayoutParams) btnPgFw.getLayoutParams();
    btn_pgfwLP.setMargins(dp8, 0, dp8, 0);
    btnPgFw.setLayoutParams(btn_pgfwLP);

    // wvwl is a second WebView used as a loading spinner overlay, while wvw is the browser itself.
    final WebView wvwl = (WebView) view.findViewById(R.id.wvwl);
    final WebView wvw = this.get_wvw();

    // Page events drive the overlay, the title label, the saved last URL and the back/forward
    // icons.
    wvw.setWebViewClient(new Webc() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        llayGo.setVisibility(View.GONE);

        // The spinner overlay is shown only when the web settings ask for a load cursor.
        if (web_set.showLoadCursor()) {
          wvwl.loadUrl(AppConf.WEB_LOADSPIN);
          wvwl.setVisibility(View.VISIBLE);
        }

        // A single tap on the overlay hides it early, so the user can see the page while it is
        // still loading.
        wvwl.setOnTouchListener(new AppSwipeTouchListener(ctx) {
          @Override
          public boolean onSingleTapUp(MotionEvent e) {
            wvwl.setVisibility(View.GONE);
            return false;
          }

          @Override
          public boolean onDown(MotionEvent e) {
            return false;
          }
        }); // wvwl.setOnTouchListener

        // Until the real title is known, the label shows a file name guessed from the URL.
        if (lbl_title != null) {
          lbl_title.setText(Html.fromHtml(URLUtil.guessFileName(url, null, null)), TextView.BufferType.SPANNABLE);
        }

        // Saved on every page start, so reopening the dialog without a page resumes here.
        AppPrefs.app_savePrefStr(WebDlg.class.getSimpleName(), "lastUrlStr", url);
      } // onPageStarted

      @SuppressLint("NewApi")
      @Override
      public void onPageFinished(WebView wvv, String url) {
        // Clears the overlay's history each time it is hidden, so the spinner page does not pile
        // up entries.
        if (wvwl.getVisibility() == View.VISIBLE) {
          wvwl.clearHistory();
          wvwl.setVisibility(View.GONE);
        }

        String ttl_str = wvv.getTitle();
        if (ttl_str != null) {
          ttl_str = ttl_str.trim();
        } else ttl_str = "";

        if ((lbl_title != null) && (ttl_str.length() > 0)) {
          // Cuts the title at a '|' only when more than five characters come before it; "Headline
          // text | Site" becomes "Headline text ", while "News | Site" stays whole.
          int bpos = ttl_str.indexOf('|');
          if (bpos > 5) {
            ttl_str = ttl_str.substring(0, bpos);
          }

          // On phones, titles longer than 90 characters keep their first 90 and gain "...".
          if (!AppMetrics.isTablet())
            if (ttl_str.length() > 90) {
              ttl_str = ttl_str.substring(0, 90) + "...";
            }

          lbl_title.setText(Html.fromHtml((ttl_str.length() > 0) ? ttl_str : url), TextView.BufferType.SPANNABLE);
        }

        // Back and forward icons switch to their disabled images when the history has nowhere to
        // go.
        btnPgBk.setImageDrawable(AppGraph.getScaleDrawable(wvw.canGoBack() ? "page_bk_96" : "page_bk_96_dis", iStatusBarMetrics.ico_szMPX()));
        btnPgFw.setImageDrawable(AppGraph.getScaleDrawable(wvw.canGoForward() ? "page_fw_96" : "page_fw_96_dis", iStatusBarMetrics.ico_szMPX()));
      }// onPageFinished
    }); // wvw.setWebViewClient

    // A tap on the page closes the URL bar; returning false lets the WebView still handle the
    // touch.
    wvw.setOnTouchListener(new AppSwipeTouchListener(ctx) {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        hide_go();
        return false;
      }

      @Override
      public boolean onDown(MotionEvent e) {
        return false;
      }
    }); // wvw.setOnTouchListener

    // Enables JavaScript and pinch zoom without the on-screen zoom buttons, and fits wide pages to
    // the screen width.
    WebSettings webSettings = wvw.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setSupportZoom(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);

    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    ImageButton btnRefresh = (ImageButton) view.findViewById(R.id.btnRefresh);
    btnRefresh.setImageDrawable(AppGraph.getScaleDrawable("refresh_64", iStatusBarMetrics.ico_szMPX()));

    LinearLayout.LayoutParams btn_refreshLP = (LinearLayout.LayoutParams) btnRefresh.getLayoutParams();
    btn_refreshLP.setMargins(dp4, 0, dp8, 0);
    btnRefresh.setLayoutParams(btn_refreshLP);

    // Resets the cache mode to the default before reloading, so the reload follows normal cache
    // rules.
    btnRefresh.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();

        WebSettings webSettings = wvw.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        wvw.reload();
      }// onClick
    });

    ImageButton btnLeft = (ImageButton) view.findViewById(R.id.btnLeft);
    btnLeft.setImageDrawable(AppGraph.getScaleDrawable("lines_menu_w_64", iDlgTtlMetrics.ico_szMPX()));
    btnLeft.setVisibility(View.VISIBLE);
    // Opens the menu holding settings plus the home and bookmark toggles for the current page.
    btnLeft.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WebDlg.this.hide_go();
        start_linesMenu();
      } // onClick
    });
    btnLeft.setOnTouchListener(new ImageBackchgOnTouchListener(btnLeft, "grad_web_btns"));

    final ImageButton btnRight = (ImageButton) view.findViewById(R.id.btnRight);
    btnRight.setImageDrawable(AppGraph.getScaleDrawable("open_pan_64", iDlgTtlMetrics.ico_szMPX()));
    btnRight.setVisibility(View.VISIBLE);
    // Toggles the URL bar; when opening it, the bar also takes focus and the soft keyboard is
    // requested.
    btnRight.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (llayGo.getVisibility() == View.VISIBLE)
          hide_go();
        else {
          llayGo.setVisibility(View.VISIBLE);

          edUrl.requestFocus();
          InputMethodManager imm = (InputMethodManager) WebDlg.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) imm.showSoftInput(edUrl, InputMethodManager.SHOW_IMPLICIT);
        }
      } // onClick
    }); // btnRight.setOnClickListener
    btnRight.setOnTouchListener(new ImageBackchgOnTouchListener(btnRight, "grad_web_btns"));

    iDlgTtlMetrics.setCommonDlgTitleParams(btnLeft, lbl_title, btnRight);
    lbl_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppMetrics.isTablet() ? 14 : 12);

    Drawable drb = AppGraph.getScaleDrawable("eraser_64", iStatusBarMetrics.ico_szMPX());
    btnErase.setImageDrawable(drb);
    // Sets the initial state here, because the text watcher fires only on later changes.
    btnErase.setVisibility((edUrl.getText().length() > 0) ? View.VISIBLE : View.GONE);
    btnErase.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        edUrl.setText("");
      } // onClick
    }); // btnErase.setOnClickListener
    btnErase.setOnTouchListener(new ImageBackchgOnTouchListener(btnErase, "grad_web_btns"));

    // The three text buttons edit the URL field in place and do not load anything.
    Button btnHttp = (Button) view.findViewById(R.id.btnHttp);
    setTextButtonParams(btnHttp);
    btnHttp.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setPrefix("http://");
      }// onclick
    });

    Button btnHttps = (Button) view.findViewById(R.id.btnHttps);
    setTextButtonParams(btnHttps);
    btnHttps.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setPrefix("https://");
      }// onClick
    });

    Button btnWww = (Button) view.findViewById(R.id.btnWww);
    setTextButtonParams(btnWww);
    btnWww.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String tmps = edUrl.getText().toString().toLowerCase();
        int bpos = tmps.indexOf("://");
        if (bpos > 0) {
          bpos += 3;
          int wwwpos = tmps.indexOf("www.");

          if (wwwpos != bpos)
            edUrl.getText().insert(bpos, "www.");
        } else if (!tmps.startsWith("www."))
          edUrl.getText().insert(0, "www.");
      }// onClick
    });

    ImageButton btnGo = (ImageButton) view.findViewById(R.id.btnGo);
    btnGo.setImageDrawable(AppGraph.getScaleDrawable("go_64", iStatusBarMetrics.ico_szMPX()));
    btnGo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();
        String str = edUrl.getText().toString().trim();
        if (str.length() > 0) {
          if (str.indexOf("://") < 0) {
            if (str.compareToIgnoreCase(AppConf.WEB_BLANK) != 0)
              str = "http://" + str;
            edUrl.setText(str);
          }

          load_url(str);
        } // (str.length > 0)
      }// OnClick
    }); // btnGo
    btnGo.setOnTouchListener(new ImageBackchgOnTouchListener(btnGo, "grad_web_btns"));

    llayGo.setVisibility(View.GONE);

    // Each history step is guarded by canGoBack/canGoForward, so a tap with no history does
    // nothing beyond closing the URL bar.
    btnPgBk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();

        if (wvw.canGoBack())
          wvw.goBack();
      }
    });
    btnPgBk.setOnTouchListener(new ImageBackchgOnTouchListener(btnPgBk, "grad_web_btns"));

    btnPgFw.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();

        if (wvw.canGoForward())
          wvw.goForward();
      }
    });
    btnPgFw.setOnTouchListener(new ImageBackchgOnTouchListener(btnPgFw, "grad_web_btns"));

    ImageButton btnBookmarkLst = (ImageButton) view.findViewById(R.id.btnBookmarkLst);
    btnBookmarkLst.setImageDrawable(AppGraph.getScaleDrawable("bookmark_lst_64", iStatusBarMetrics.ico_szMPX()));
    LinearLayout.LayoutParams btn_bookmarkLP = (LinearLayout.LayoutParams) btnBookmarkLst.getLayoutParams();
    btn_bookmarkLP.setMargins(0, 0, dp4, 0);
    btnBookmarkLst.setLayoutParams(btn_bookmarkLP);

    // The bookmark list button is shown only when bookmarks or a home page exist.
    String tmps = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr").trim();
    btnBookmarkLst.setVisibility((bookmarks().size() > 0) || (tmps.length() > 0) ? View.VISIBLE : View.GONE);
    btnBookmarkLst.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();
        start_bookmarksMenu();
      }// onClick
    });
    btnBookmarkLst.setOnTouchListener(new ImageBackchgOnTouchListener(btnBookmarkLst, "grad_web_btns"));

    View llay_foot = view.findViewById(R.id.llayFoot);
    Rect rc = iStatusBarMetrics.bar_pdMPX();
    llay_foot.setPadding(rc.left, rc.top, rc.right, rc.bottom);
    llay_foot.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hide_go();
      }// onClick
    });

    // The flag is cleared in the arguments, so a recreated view of the same fragment takes the
    // else branch and reloads the last URL; cache and history are wiped only on this first
    // display.
    if (getArguments().getBoolean("dlg_newinst")) {
      wvw.clearCache(true);
      wvw.clearHistory();

      getArguments().putBoolean("dlg_newinst", false);

      String url_str = getArguments().getString("dlg_page", "");
      if (url_str.length() == 0) {
        // Start page id 2 resumes the last URL and id 3 uses the home page; any other id, or an
        // empty stored value, falls back to the blank page.
        switch (web_set.startPageID()) {
          case 2:
            url_str = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "lastUrlStr").trim();
            if (url_str.length() <= 0) url_str = AppConf.WEB_BLANK;

            break;

          case 3:
            tmps = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr");

            // Skips the Base64 title before '|'; if no '|' exists, indexOf gives -1 and the whole
            // string is used as the URL.
            url_str = (tmps.length() > 0) ? tmps.substring(tmps.indexOf('|') + 1) : "";
            if (url_str.length() <= 0) url_str = AppConf.WEB_BLANK;

            break;

          default:
            url_str = AppConf.WEB_BLANK;
        } // switch (web_set.startPageID())
      } // (url_str.length() == 0)

      this.load_url(url_str);
    } else {
      // Повторное открытие: последняя загруженная страница
      this.load_url(AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "lastUrlStr").trim());
    }
  } // onViewCreated

  @Override
  public void onDestroyView() {
    // For a retained instance, clearing the dismiss message stops the dialog from being dismissed
    // when its view is destroyed on a configuration change.
    if ((getDialog() != null) && this.getRetainInstance())
      getDialog().setDismissMessage(null);

    super.onDestroyView();
  } // onDestroyView

  @Override
  public void onStart() {
    super.onStart();
  } // onStart

  @Override
  public void onResume() {
    // Makes the dialog window fill the screen with a transparent background and custom animations,
    // applied on every resume before the parent call.
    Window wnd = getDialog().getWindow();
    wnd.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    wnd.setBackgroundDrawableResource(android.R.color.transparent);

    wnd.setWindowAnimations(R.style.dlg_in_out);
    super.onResume();
  } // onResume

  /**
   * Looks the browser up in the current view on each call, so it only works while the fragment has
   * a view.
   */
  private WebView get_wvw() {
    return (WebView) this.getView().findViewById(R.id.wvw);
  } // get_wvw

  /**
   * Uses the same rule as the initial setup and is re-run after the home page or bookmarks change.
   */
  private void check_btnBookmarkLstVis() {
    ImageButton v = (ImageButton) this.getView().findViewById(R.id.btnBookmarkLst);
    String str = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr").trim();
    v.setVisibility((bookmarks().size() > 0) || (str.length() > 0) ? View.VISIBLE : View.GONE);
  } // check_btnBookmarkLstVis

  public void load_url(String url_str) {
    WebView wvv = this.get_wvw();
    wvv.loadUrl(url_str);
  } // load_url

  /**
   * Looks up by the title shown in the menu; a title with no entry is ignored.
   */
  public void load_bookmarkUrl(String menu_ttl) {
    Map<String, String> bm_tm = bookmarks();

    if (bm_tm.containsKey(menu_ttl))
      load_url(bm_tm.get(menu_ttl));
  } // load_bookmarkUrl

  /**
   * Makes a text button compact: it drops the minimum width, sets a small side padding, uses the
   * status bar icon size as its height and keeps an 8dp left margin.
   */
  private void setTextButtonParams(Button btn) {
    if (btn == null) return;

    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
    btn.setMinimumWidth(0);
    btn.setMinWidth(0);
    btn.setPadding(AppMisc.dpToPxDC(2), 0, AppMisc.dpToPxDC(2), 0);

    LinearLayout.LayoutParams btn_lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
    btn_lp.height = iStatusBarMetrics.ico_szMPX();
    btn_lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    btn_lp.setMargins(AppMisc.dpToPxDC(8), 0, 0, 0);

    btn.setLayoutParams(btn_lp);
  } // setTextButtonParams

  /**
   * Hides the URL bar and its keyboard only if the bar is showing; passing true as the first
   * argument also clears the URL field.
   */
  private void hide_go(Boolean... argv) {
    View v = getView().findViewById(R.id.llayGo);

    if (v.getVisibility() == View.VISIBLE) {
      v.setVisibility(View.GONE);
      AppMisc.hideViewKeyboard(getActivity(), getView().findViewById(R.id.edUrl));
    }

    if ((argv.length > 0) && argv[0]) {
      ((EditText) getView().findViewById(R.id.edUrl)).setText("");
    }
  } // hide_go

  private void setPrefix(String prefix) {
    EditText edUrl = (EditText) this.getView().findViewById(R.id.edUrl);

    String tmps = prefix.trim().toLowerCase();
    String tmps2 = edUrl.getText().toString().toLowerCase();

    if (tmps2.indexOf(tmps) != 0) {
      int bpos = tmps2.indexOf("://");

      if (bpos > 0)
        edUrl.getText().replace(0, bpos + 3, tmps);
      else
        edUrl.getText().insert(0, tmps);
    } // (tmps2.indexOf(tmps) != 0)
  } // setPrefix

  /**
   * Builds the menu fresh on each open so its labels and icons reflect the current page's home and
   * bookmark state.
   */
  private void start_linesMenu() {
    PopupMenu popup = new PopupMenu(this.getContext(), getView().findViewById(R.id.popupAnchor));
    AppMisc.forcePopupIcons(popup);

    Menu menu = popup.getMenu();

    menu.add(Menu.NONE, DLG_LINE_SETTINGS, Menu.NONE, getResources().getString(R.string.w_settings));

    MenuItem mi = menu.getItem(menu.size() - 1);
    mi.setIcon(AppGraph.getScaleDrawable("settings_96", iPopMnuMetrics.ico_szMPX()));

    mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        start_settings();
        return true;
      }
    });

    // The home and bookmark toggles are added only when the page has a non-empty URL.
    String url = this.get_wvw().getUrl().trim();

    String tmps = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr");
    int bpos = tmps.indexOf('|');
    String home_url_str = tmps.length() > 0 ? tmps.substring(bpos + 1) : ""; 

    if (url.length() > 0) {
      // Home matching ignores case and compares the full URL string.
      boolean is_home = (url.compareToIgnoreCase(home_url_str) == 0);

      // Square brackets in the string resource become an italic, colored, quoted span.
      menu.add(Menu.NONE, DLG_REVERSE_HOME, Menu.NONE,
          Html.fromHtml(getResources().getString(is_home ? R.string.p_home_unmark : R.string.p_home_mark)
              .replace("[", "<font color='#1652C0'><i>'").replace("]", "'</i></font>")));

      mi = menu.getItem(menu.size() - 1);
      mi.setIcon(AppGraph.getScaleDrawable(is_home ? "home_del_64" : "home_64", iPopMnuMetrics.ico_szMPX()));
      mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          current_reverseHome();
          return true;
        }
      });

      boolean is_bookmarked = is_urlInBookmarks(url);

      menu.add(Menu.NONE, DLG_REVERSE_BOOKMARK, Menu.NONE,
          getResources().getString(is_bookmarked ? R.string.p_bookmark_del : R.string.p_bookmark_add));

      mi = menu.getItem(menu.size() - 1);
      mi.setIcon(AppGraph.getScaleDrawable(is_bookmarked ? "bookmark_del_64" : "bookmark_add_64", iPopMnuMetrics.ico_szMPX()));
      mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          current_reverseBookmark();
          return true;
        }
      });
    }

    popup.setGravity(Gravity.LEFT);
    popup.show();
  } // start_linesMenu

  /**
   * The settings activity is started for a result with the ACTION_SETTINGS request code.
   */
  private void start_settings() {
    Intent itn = new Intent();
    itn.setClass(this.getContext(), PrefWebActivity.class);
    startActivityForResult(itn, ACTION_SETTINGS);
  } // start_settings

  /**
   * Makes the current page the home page unless it already is, in which case the home page is
   * removed; the matching ignores case.
   */
  private void current_reverseHome() {
    WebView acwv = (WebView) this.getView().findViewById(R.id.wvw);
    String home_url_str = "";
    String url_str = this.get_wvw().getUrl().trim();

    String tmps = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr");

    if (tmps.length() > 0)
      home_url_str = tmps.substring(tmps.indexOf('|') + 1);

    if (url_str.compareToIgnoreCase(home_url_str) != 0) {
      String ttl_str = acwv.getTitle().trim();

      // An empty URL is stored as the blank page with that as its title; a page without a title
      // uses its URL as the title.
      if (url_str.length() == 0) {
        url_str = AppConf.WEB_BLANK;
        ttl_str = url_str;
      } else if (ttl_str.length() == 0)
        ttl_str = url_str;

      // The title is Base64-encoded so that a '|' inside it cannot break the title|URL split.
      tmps = AppMisc.utf8_toBase64(ttl_str) + "|" + url_str;
      AppPrefs.app_savePrefStr(WebDlg.class.getSimpleName(), "homeUrlStr", tmps);
    } else
      AppPrefs.app_removePrefKey(WebDlg.class.getSimpleName(), "homeUrlStr");

    this.check_btnBookmarkLstVis();
  } // current_reverseHome

  /**
   * Decodes each stored "base64title|url" entry into a new map, sorted by title through the
   * TreeMap; each call returns a fresh copy.
   */
  private Map<String, String> bookmarks() {
    Set<String> bm_ss = AppPrefs.app_loadPrefSetStr(WebDlg.class.getSimpleName(), "WebDlg_bookmarkSet");
    HashMap<String, String> bmh_tm = new HashMap<String, String>();

    for (String tmps : bm_ss) {
      int bpos = tmps.indexOf('|');
      // Entries with no '|' or an empty title part are skipped. Two entries with the same decoded
      // title collapse to one.
      if ((bpos > 0) && (bpos < tmps.length()))
        bmh_tm.put(AppMisc.utf8_fromBase64(tmps.substring(0, bpos)), tmps.substring(bpos + 1));
    }

    return new TreeMap<String, String>(bmh_tm);
  } // bookmarks

  /**
   * Compares trimmed URLs ignoring case against every stored bookmark, whatever its title.
   */
  private boolean is_urlInBookmarks(String url_str) {
    url_str = url_str.trim();
    if (url_str.length() == 0) return false;

    Map<String, String> bm_tm = this.bookmarks();
    if (bm_tm == null) return false;

    for (Map.Entry<String, String> es : bm_tm.entrySet())
      if (es.getValue().trim().compareToIgnoreCase(url_str) == 0)
        return true;

    return false;
  } // is_urlInBookmarks

  private void current_reverseBookmark() {
    WebView wvv = this.get_wvw();
    String ttl_str = wvv.getTitle().trim();
    String url_str = wvv.getUrl().trim();

    // Needs both a title and a URL. If the URL is already bookmarked, every entry with that URL is
    // removed, whatever title it was saved under. Otherwise the page is added under its title.
    if ((ttl_str.length() > 0) && (url_str.length() > 0)) {
      // The map is a private copy, so removing through its values iterator only edits the copy,
      // which is then saved as a whole.
      Map<String, String> bm_tm = this.bookmarks();

      if (bm_tm != null) {
        if (this.is_urlInBookmarks(url_str)) {
          for (Iterator<String> it = bm_tm.values().iterator(); it.hasNext(); )
            if (it.next().trim().compareToIgnoreCase(url_str) == 0) it.remove();
        } else
          bm_tm.put(ttl_str, url_str);
      } // (bm_tm != null)

      pref_saveBookmarks(bm_tm);
      check_btnBookmarkLstVis();
    } // ((ttl_str.length() > 0) && (url_str.length() > 0))
  } // current_reverseBookmark

  /**
   * Rebuilds the whole stored set from the map, replacing the previous one; a null map saves an
   * empty set.
   */
  private void pref_saveBookmarks(Map<String, String> bm_tm) {
    Set<String> bm_ss = new HashSet<String>();

    if (bm_tm != null)
      for (Map.Entry<String, String> es : bm_tm.entrySet()) {
        // Titles are trimmed before encoding, and entries whose encoded title comes out empty are
        // left out.
        String tmps = AppMisc.utf8_toBase64(es.getKey().trim());
        if (tmps.length() > 0)
          bm_ss.add(tmps + "|" + es.getValue().trim());
      } // for Map.Entry<String, String> es : bm_tm.entrySet

    AppPrefs.app_savePrefSetStr(WebDlg.class.getSimpleName(), "WebDlg_bookmarkSet", bm_ss);
  } // pref_saveBookmarks

  /**
   * Lists bookmarks in title order and adds the home page last; if there is nothing to list, no
   * menu is shown.
   */
  private void start_bookmarksMenu() {
    String str = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr").trim();

    String home_ttl_str = "";

    // A home title is shown only when the stored value has a non-empty part before '|'.
    int bpos = str.indexOf('|');
    if ((bpos > 0) && (bpos < str.length())) {
      home_ttl_str = AppMisc.utf8_fromBase64(str.substring(0, bpos));
    }

    Map<String, String> bm_tm = this.bookmarks();
    if ((bm_tm.size() <= 0) && (home_ttl_str.length() == 0)) return;

    PopupMenu popup = new PopupMenu(this.getContext(), getView().findViewById(R.id.btnBookmarkLst));
    AppMisc.forcePopupIcons(popup);

    Menu menu = popup.getMenu();
    MenuItem mi;

    if (bm_tm.size() > 0) {
      for (Map.Entry<String, String> es : bm_tm.entrySet()) {
        // Every bookmark item shares one id, and each click is resolved by the item's title
        // through load_bookmarkUrl.
        menu.add(Menu.NONE, DLG_LINE_SETTINGS, Menu.NONE, es.getKey().trim());

        mi = menu.getItem(menu.size() - 1);
        mi.setIcon(AppGraph.getScaleDrawable("web_page_64", iPopMnuMetrics.ico_szMPX()));

        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            WebDlg.this.load_bookmarkUrl(item.getTitle().toString());
            return true;
          }
        });
      } // for Map.Entry<String, String> es : bm_tm.entrySet
    } // (bm_tm.size() > 0)

    if (home_ttl_str.length() > 0) {
      menu.add(Menu.NONE, ACTION_GO_URL, Menu.NONE, home_ttl_str);

      mi = menu.getItem(menu.size() - 1);
      mi.setIcon(AppGraph.getScaleDrawable("home_64", iPopMnuMetrics.ico_szMPX()));

      mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // Re-reads the home preference at click time and loads the part after '|'.
          String str = AppPrefs.app_loadPrefStr(WebDlg.class.getSimpleName(), "homeUrlStr").trim();

          int bpos = str.indexOf('|');

          WebDlg.this.load_url(str.substring(bpos + 1));
          return true;
        }
      });
    } // (home_ttl_str.length() > 0)

    if (menu.size() > 0) {
      popup.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
      popup.show();
    }
  } // start_bookmarksMenu

} // WebDlg class
