/*
 * Shows a dialog that browses folders on internal storage and, when present, a removable card, and
 * lets the user pick a file or a folder to read or write. The chosen absolute path goes back to
 * the host activity through OnCompleteListener. newInstance packs a request record into the
 * fragment arguments. onViewCreated reads those arguments and wires the header, the filename edit
 * and the storage tabs. onActivityCreated binds the list, works out the start folder and fills it
 * through set_currentLocation and makeList. Taps then move between folders or pick a file, and
 * each change reruns targetChanged, which keeps the OK state in the OK button's tag.
 * currentLocation, currentPos and lvwData are shared by the handlers and the list adapter.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FmanDlg extends DialogFragment {
    // chooser types
    public static final int CHOOSE_FILE     = 401001;
    /**
     * Chooser types travel in the "dlg_id" argument, and CHOOSE_FILE is the default when it is
     * missing; makeList treats any value other than CHOOSE_FILE like CHOOSE_DIR and lists folders
     * only.
     */
    public static final int CHOOSE_DIR      = 401002;
    // for action
    public static final int ACTION_COMMON   = 400040;
    /**
     * Actions are only copied from "dlg_action" into the result record, with ACTION_COMMON as the
     * default.
     */
    public static final int ACTION_TEST     = 400041;
    // for purpose
    public static final int PURPOSE_COMMON  = 401020;
    /**
     * PURPOSE_READ accepts an existing readable file or a readable folder; PURPOSE_WRITE accepts a
     * name that passes AppFiles.fileEnableRW or a writable folder.
     */
    public static final int PURPOSE_READ    = 401021;
    /**
     * With PURPOSE_COMMON the OK button stays enabled, but getValueForPurpose returns an empty
     * string, so OK only closes the dialog without calling the listener.
     */
    public static final int PURPOSE_WRITE   = 401022;

    // class const
    private final String UP_LEVEL_STR = "../";
    /**
     * Used when "dlg_ext" is empty: accept then lets every entry through, and currentRealFileName
     * leaves typed names unchanged.
     */
    private final String FILTER_ALLOW_ALL = "*.*";
    /**
     * Item id of the single entry added to the left-button popup menu.
     */
    private final int FMAN_NEW_FOLDER = 38620;

    // listener
    private OnCompleteListener completeListener;

    // args props
    public int chooserType;
    /**
     * Both are read from the arguments in onViewCreated and do not change while the dialog lives.
     */
    public int purposeType;

    // self props
    private String filesType;
    /**
     * Set from bit 0x01 of "dlg_flags"; when true, the filename edit is disabled and the
     * new-folder entry is never enabled.
     */
    private boolean objectMustExists = false;

    /**
     * Both paths serve as prefixes in get_currentRoot and tabBar_update to decide which storage
     * tab the current folder belongs to.
     */
    private String internalPhPath = "";
    /**
     * An empty value means there is no second storage; onViewCreated clears it when it equals the
     * internal path.
     */
    private String externalSdPath = "";

    // views
    ListView lvw = null;
    /**
     * Created lazily by makeList on the first fill and kept afterwards; it reads lvwData directly,
     * so any change to that list needs notifyDataSetChanged.
     */
    FmanLvwAdapter lvwAdapter = null;
    /**
     * Cleared and refilled in place by makeList; taps index into it by row position.
     */
    ArrayList<FmanFileData> lvwData = null;

    // work props
    private File currentLocation = null;
    /**
     * Row index of the file the user tapped, or -1; makeList resets it, and the adapter paints
     * that row with the selection background.
     */
    private int currentPos = -1;


    // the host activity must implement OnCompleteListener
    @Override
    public void onAttach(Context context) {
        // Together with the Activity overload, this binds the listener once: this path runs from
        // Marshmallow on and the other below it, matching where each callback is expected.
        super.onAttach(context);
        // The version test keeps checkListener to a single call on newer systems.
        if(context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkListener((Activity) context);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            checkListener(activity);
        }
    }

    /**
     * Binds completeListener to the host; a host that does not implement OnCompleteListener fails
     * at attach time instead of when OK is pressed.
     */
    private void checkListener(Activity activity){
        try {
            completeListener = (OnCompleteListener)activity;
        } catch (ClassCastException e) {
            // The rethrown exception carries the activity's string form followed by a message from
            // AppConf.
            throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    /**
     * Copies the request record into an argument Bundle, so the values survive fragment
     * recreation; the rest of the dialog reads only these keys.
     */
    public static FmanDlg newInstance(TFmanDlgRec dlgRec) {
        FmanDlg dlgObj = new FmanDlg();
        // A null record leaves the fragment with no arguments at all.
        if(dlgRec != null){
            Bundle args = new Bundle();
            args.putInt("dlg_id",        dlgRec.ID);
            args.putInt("dlg_purpose",   dlgRec.purpose);
            args.putInt("dlg_action",    dlgRec.action);
            args.putInt("dlg_flags",     dlgRec.flags);
            args.putString("dlg_title",  dlgRec.title);
            args.putString("dlg_val",    dlgRec.val);
            args.putString("dlg_ext",    dlgRec.ext);
            args.putString("dlg_hint",   dlgRec.hint);
            args.putString("dlg_tag",    dlgRec.tag);
            dlgObj.setArguments(args);
        }
        return dlgObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);



        // Not attached to the container here, because the dialog window hosts the inflated view.
        return inflater.inflate(R.layout.dlg_fman, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get props
        internalPhPath = AppFiles.getInternalMemoryStoragePath();
        // Returns the removable card path, which then drives whether the second tab is set up in
        // tabBar_prepare.
        externalSdPath = AppFiles.getRemovableSDCardStoragePath();
        // Some devices report the same path for both storages; clearing it keeps the second tab
        // and its checks from acting on a duplicate.
        if(internalPhPath.equalsIgnoreCase(externalSdPath)){
            externalSdPath = "";
        }
        // get args
        Bundle args = getArguments();
        // The dialog id doubles as the chooser type, so callers must pass CHOOSE_FILE or
        // CHOOSE_DIR as the id.
        chooserType = args.getInt("dlg_id", CHOOSE_FILE);
        purposeType = args.getInt("dlg_purpose", PURPOSE_COMMON);
        // Bit 0x01 means the object must exist; for example, flags 0x11 set it and also turn on
        // the size column, which the adapter reads from bit 0x10.
        objectMustExists = ((args.getInt("dlg_flags", 0x0000) & 0x01) == 0x01);
        // Lower-cased so accept can match names case-insensitively; accept compares the extension
        // including its dot, so ".txt" matches "report.TXT".
        String argsExt = args.getString("dlg_ext").trim().toLowerCase();
        // An empty extension falls back to the allow-all filter.
        filesType = argsExt.length() > 0 ? argsExt : FILTER_ALLOW_ALL;
        // header
        final TextView lblTitle = (TextView)view.findViewById(R.id.lblTitle);
        // The title is parsed as HTML so callers can pass simple markup.
        lblTitle.setText(Html.fromHtml(args.getString("dlg_title", "")), TextView.BufferType.SPANNABLE);

        final ImageButton btnLeft = (ImageButton)view.findViewById(R.id.btnLeft);
        // The left button opens the popup menu with the new-folder command.
        btnLeft.setImageDrawable(AppGraph.getScaleDrawable("lines_menu_w_64",  iDlgTtlMetrics.ico_szMPX()));
        btnLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                show_linesMenu();
            }
        });

        btnLeft.setOnTouchListener(new ImageBackchgOnTouchListener(btnLeft, "grad_web_btns"));
        btnLeft.setVisibility(View.VISIBLE);

        final ImageButton btnRight = (ImageButton)view.findViewById(R.id.btnRight);
        // OK handler: it reports a result only when the stored OK state is on and a value can be
        // built at press time.
        btnRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closes the new-folder panel and keyboard before reading the entered name.
                hideAllDialogs();
                if(okEnabled()){
                    // Recomputed at press time rather than trusted from the last targetChanged,
                    // since files can change between checks.
                    String rsltStr = getValueForPurpose();
                    if(rsltStr.length() > 0){
                        TFmanResultRec dialogResult = new TFmanResultRec();
                        Bundle argsRslt = getArguments();
                        // Argument values win; the defaults only apply if a key is missing.
                        dialogResult.ID       = argsRslt.getInt("dlg_id", chooserType);
                        dialogResult.purpose  = argsRslt.getInt("dlg_purpose", PURPOSE_COMMON);
                        dialogResult.action   = argsRslt.getInt("dlg_action", ACTION_COMMON);
                        dialogResult.val      = rsltStr;
                        // Tag is handed back trimmed, and is empty when none was given.
                        dialogResult.tag      = argsRslt.getString("dlg_tag", "").trim();
                        // DLG_RET_OK is the outlet code handed to the listener with the result.
                        completeListener.onCompleteFmanDlg(AppConf.DLG_RET_OK, dialogResult);
                    }
                    // delayed-close
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Closing is posted 100 ms later and happens whenever OK was enabled,
                            // even if no result was sent.
                            dismiss();
                        }
                    }, 100);
                }
            }
        });
        btnRight.setOnTouchListener(new ImageBackchgOnTouchListener(btnRight, "grad_web_btns"));
        // Sizes the header so the OK button sits centered next to the title.
        btnRight.setVisibility(View.VISIBLE);
        // change size if need, for center btnRight
        iDlgTtlMetrics.setEqualDlgTitleParams(btnLeft, lblTitle, btnRight);
        // body
        TextView lblCurrPath = (TextView)view.findViewById(R.id.lblCurrPath);
        // Tapping the path label only closes helper panels.
        lblCurrPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllDialogs();
            }
        });

        EditText edCurrFile = (EditText)view.findViewById(R.id.edCurrFile);
        // The filename edit exists only for file choosing; when the object must exist it is
        // disabled, so names come only from tapping list rows.
        if(chooserType == CHOOSE_FILE){
            edCurrFile.setHint("<" + getResources().getString(R.string.p_fman_filename).toLowerCase() + ">");
            edCurrFile.setHintTextColor(getResources().getColor(R.color.dark_gray));
            edCurrFile.setVisibility(View.VISIBLE);
            edCurrFile.setEnabled(!objectMustExists);
        } else if(chooserType == CHOOSE_DIR){
            // Folder choosing hides the edit, so setCurrentFilenameIfNeed and anyDialogVisible
            // skip it.
            edCurrFile.setVisibility(View.GONE);
        }
        edCurrFile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the typed name re-evaluates whether OK is allowed.
                targetChanged();
            }
        });
        edCurrFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the filename edit closes the new-folder panel, so only one input is
                // open at a time.
                if(hasFocus){
                    hideNDir();
                }
            }
        });
        // listener for back btn
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, final KeyEvent event) {
                // Back first closes any open helper panel or keyboard and consumes the key; only
                // when none is open does the dialog handle Back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(anyDialogVisible()){
                        hideAllDialogs();
                        return true;
                    }
                }
                // Returning false lets the default handling close the dialog.
                return false;
            }
        });
        // фон табов
        tabBar_prepare();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // The list view is looked up once and kept in lvw for all later calls.
        super.onActivityCreated(savedInstanceState);
        // bind list view once
        if(lvw == null)
            lvw = (ListView)getView().findViewById(R.id.lvw);
        // for swipe event
        lvw.setOnTouchListener(new AppSwipeTouchListener(getActivity()){
            // A single tap either closes helper panels or acts on the tapped row; swipes are left
            // to the listener base class.
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                if(anyDialogVisible()){
                    // first - need to hide any helper dialogs
                    hideAllDialogs();
                } else if (lvwData != null) {
                    // так как здесь реальный список, то координаты тапа нужно привести в к списку
                    int posLV = AppMisc.getLVRowPosFromME(lvw,ev);
                    if(posLV >= 0){

                        // Guards taps below the last row.
                        if(posLV < lvwData.size()){
                            // The "../" row moves to the parent folder and refills the list
                            // through refresh_currentLocation, which also updates the path label
                            // and tab highlight.
                            if (((FmanFileData)lvwAdapter.getItem(posLV)).getFileName().compareTo(UP_LEVEL_STR) == 0) {
                                String newCurrLoc = currentLocation.getParent();
                                // getParent returns null at the filesystem root, where the tap
                                // does nothing.
                                if (newCurrLoc != null) {
                                    currentLocation = new File(newCurrLoc);
                                    refresh_currentLocation();
                                }
                            } else {
                                // Any other row is opened as a folder or picked as a file.
                                onItemSelect(posLV);
                            }
                            // Returning true marks the tap handled; taps that hit no row fall
                            // through and return false.
                            return true;
                        }
                    }
                }
                // Not consumed when a helper was closed or the tap hit no row.
                return false;
            }
        });
        // remember current sdcard dir (from target data)
        String fullPath = getArguments().getString("dlg_val", "");
        // Splits the initial "dlg_val" into a start folder and a file name. For example, a missing
        // "/sdcard/Docs/new.txt" whose folder exists gives pth "/sdcard/Docs" and nam "new.txt".
        String pth = "",
               nam = "";
        if(fullPath.length() > 0){
            if(chooserType == CHOOSE_FILE){
                // An existing file gives its folder and its name.
                if(AppFiles.fileExists(fullPath)){
                    pth = AppFiles.pathToFile(fullPath);
                    nam = AppFiles.nameOnly(fullPath);
                } else if(AppFiles.dirExists(fullPath)){
                    // возможно, указан путь без файла, до директории (на всякий случай проверяем)
                    pth = fullPath;
                } else {
                    // For a file that does not exist yet, the folder is kept only if it exists,
                    // while the name is kept in any case.
                    pth = AppFiles.pathToFile(fullPath);
                    if(!AppFiles.dirExists(pth))
                        pth = "";
                    nam = AppFiles.nameOnly(fullPath);
                }
            } else {
                // For folder choosing, the value itself is used if it is a folder, otherwise its
                // parent.
                if(AppFiles.dirExists(fullPath)){
                    pth =  fullPath;
                } else {
                    pth = AppFiles.pathToFile(fullPath);
                    if(!AppFiles.dirExists(pth))
                        pth = "";
                }
            }
        }
        // With no usable folder the dialog starts on internal storage; the name is kept only for
        // writing, where a new file name is still useful.
        if(pth.length() == 0 || !AppFiles.dirExists(pth)){
            pth = internalPhPath;
            if(purposeType != PURPOSE_WRITE){
                nam = "";
            }
        }
        // make list files in current mask
        set_currentLocation(pth);
        // if find file in list, then pre-select item
        setCurrentFilenameIfNeed(nam);
        // Focus goes to the list so the keyboard does not open on the filename edit at start.
        lvw.requestFocus();
    }

    /**
     * Opens a tapped folder or puts a tapped file's name in the edit; entries that cannot be read
     * are ignored.
     */
    private void onItemSelect(int pos){
        if (lvwAdapter != null) {
            String fileChoosed = ((FmanFileData)lvwAdapter.getItem(pos)).getFileName();
            String chosenFile = currentLocation.getAbsolutePath() + File.separator + fileChoosed;
            File sel = new File(chosenFile);
            if (sel.canRead()) {
                if (sel.isDirectory()) {
                    // Entering a folder calls makeList directly, which sets the path label only
                    // when the folder listing succeeds and does not touch the tab highlight.
                    currentLocation = sel;
                    makeList(currentLocation, filesType);
                } else if(sel.isFile()){
                    // select file for save
                    if(chooserType == CHOOSE_FILE){
                        // Stored before the text is set so the adapter highlights this row on the
                        // next redraw.
                        currentPos = pos;
                        ((EditText)getView().findViewById(R.id.edCurrFile)).setText(fileChoosed);
                        // setText already triggers afterTextChanged; this call makes the OK state
                        // current even if the name did not change.
                        targetChanged();
                        if (lvwAdapter != null) {
                            // Redraws rows so the new selection background appears.
                            lvwAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * PURPOSE_COMMON always passes; other purposes pass only when getValueForPurpose can build a
     * non-empty path.
     */
    private boolean checkValidForPurpose(){
        boolean rslt = true;
        if(purposeType != PURPOSE_COMMON){
            rslt = getValueForPurpose().length() > 0;
        }
        return rslt;
    }

    /**
     * Builds the absolute path that OK would report, or an empty string when the current choice is
     * not acceptable for the purpose.
     */
    private String getValueForPurpose(){
        String value = "";
        // Nothing is valid unless the current location is an existing folder.
        if(currentLocation.isDirectory()){
            try{
                switch (chooserType) {
                    case CHOOSE_FILE:
                        // только желаемое название файла, сам файл неизвестен
                        String fvalue = ((EditText)getView().findViewById(R.id.edCurrFile)).getText().toString().trim();
                        if(fvalue.length() > 0){
                            // full name (pth + name)
                            String fullName = currentLocation.getAbsolutePath()+ File.separator + fvalue;
                            File fileChoosed = new File(fullName);
                            // Reading needs the typed name, without extension change, to be an
                            // existing readable file.
                            if(purposeType == PURPOSE_READ &&
                               fileChoosed.isFile() && fileChoosed.canRead()){
                                value = fileChoosed.getAbsolutePath();
                            }else if(purposeType == PURPOSE_WRITE){
                                // wt midlemens_txt (txt) => midlemens.txt (txt)
                                String fnameOrg = currentRealFileName();
                                if(AppFiles.isValidName(fnameOrg)){
                                    fullName = currentLocation.getAbsolutePath()+ File.separator + fnameOrg;
                                    // Only names that AppFiles.fileEnableRW accepts at that full
                                    // path produce a value.
                                    if(AppFiles.fileEnableRW(fullName))
                                        value = new File(fullName).getAbsolutePath();
                                }
                            }
                        }
                        break;
                    // Folder choosing checks only the current folder against read or write access.
                    case CHOOSE_DIR:
                        // целая директория
                        if((purposeType == PURPOSE_READ  && currentLocation.canRead()) ||
                           (purposeType == PURPOSE_WRITE && currentLocation.canWrite())){
                            value = currentLocation.getAbsolutePath();
                        }
                        break;
                }
            } catch (Exception e){
            }
        }
        // Any exception above is swallowed and leaves the empty value, which keeps OK disabled.
        return value;
    }

    /**
     * Returns the trimmed typed name, with the extension replaced by filesType unless the filter
     * is allow-all.
     */
    private String currentRealFileName(){
        String fvalue = ((EditText)getView().findViewById(R.id.edCurrFile)).getText().toString().trim();
        if(fvalue.length() > 0 && filesType.length() > 0 &&
                                 filesType.compareTo(FILTER_ALLOW_ALL) != 0){
            fvalue = AppFiles.replaceExt(fvalue, filesType);
        }
        return fvalue;
    }
    // набор правил для всех диалогов
    private void targetChanged(){
        // Central point that turns the purpose check into the OK button state.
        setOkState(checkValidForPurpose());
    }

    /**
     * The OK state lives in the button's tag as a Boolean; a missing tag counts as disabled.
     */
    private boolean okEnabled(){
        boolean rslt = false;
        Object tagok = getView().findViewById(R.id.btnRight).getTag();
        if(tagok != null){
            rslt = ((Boolean)tagok).booleanValue();
        }
        return rslt;
    }
    // For OK btn pict & click action
    private void setOkState(boolean enbStat){
        // Writes the tag only when the state changes, then redraws the icon from the stored tag so
        // picture and state match.
        ImageButton btnOk = (ImageButton)getView().findViewById(R.id.btnRight);
        // state is kept in the button tag
        Object tag = btnOk.getTag();
        if(tag == null || ((Boolean)tag).booleanValue() != enbStat){
            btnOk.setTag(Boolean.valueOf(enbStat));
        }
        // icon reflects the current state
        btnOk.setImageDrawable(
                AppGraph.getScaleDrawable(
                                okEnabled() ? "ok_round_66" : "ok_round_66_dis",
                                iDlgTtlMetrics.dot_szMPX())
        );
    }

    @Override
    public void onResume() {
        // for different screen size
        Window window = getDialog().getWindow();
        // Portrait fills the screen; landscape uses 80 percent of the width, for example 1280
        // pixels wide gives 1024.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Tablets and other devices are checked separately, but both get the same window sizes.
        int deviceType = AppMetrics.deviceType();
        if(deviceType == AppConf.DEV_TAB7 || deviceType == AppConf.DEV_TAB10){
            if (metrics.widthPixels < metrics.heightPixels) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                window.setLayout((int)(metrics.widthPixels * 0.8), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            // for other
            if (metrics.widthPixels < metrics.heightPixels) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                window.setLayout((int)(metrics.widthPixels * 0.8), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // Layout is set before the base onResume runs.
        super.onResume();
    }

    private void set_currentLocation(String path){
        // currentLocation is set first because tabBar_update and makeList (through
        // get_currentRoot) read it.
        currentLocation = new File(path);
        ((TextView) getView().findViewById(R.id.lblCurrPath)).setText(currentLocation.getAbsolutePath());
        // Updates which storage tab is highlighted before the list is rebuilt.
        tabBar_update();                // возможно, смена рута
        makeList(currentLocation, filesType);
    }

    private void refresh_currentLocation(){
        // Rebuilds the list, label and tab state for the folder currently held.
        String oldPath = currentLocation.getAbsolutePath();
        if(oldPath.length() > 0){
            set_currentLocation(oldPath);
        }
    }

    /**
     * Builds the popup menu each time, so the enabled state of the new-folder entry matches the
     * current folder.
     */
    private void show_linesMenu(){
        hideAllDialogs();
        PopupMenu pmnu = new PopupMenu(getContext(), getView().findViewById(R.id.popupAnchor));
        // force popup menu icons
        AppMisc.forcePopupIcons(pmnu);
        // not write new directories when the object must exist
        boolean enbNDir = false;
        // new folder only if the current folder allows creating one
        if(!objectMustExists){
            // Asks AppFiles.testCreateDir whether a folder can be created here; that result
            // enables the entry and picks its icon.
            enbNDir = AppFiles.testCreateDir(currentLocation.getAbsolutePath());
        }
        Menu mm = pmnu.getMenu();
        mm.add(Menu.NONE, FMAN_NEW_FOLDER, Menu.NONE, getResources().getString(R.string.p_fman_new_folder));
        // The item just added is the last in the menu.
        MenuItem mnuItem = mm.getItem(mm.size() - 1);
        mnuItem.setIcon(AppGraph.getScaleDrawable(
                enbNDir ? "folder_new_64" : "folder_new_64_dis", iPopMnuMetrics.ico_szMPX()));
        mnuItem.setEnabled(enbNDir);
        // A click handler is attached only when creating a folder is allowed.
        if(enbNDir){
            mnuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    start_newDir();
                    return true;
                }
            });
        }
        // Anchored to the popupAnchor view and aligned to the left.
        pmnu.setGravity(Gravity.LEFT);
        pmnu.show();
    }
    //  - addition for hide any helper dialogs (new folder, text input)
    private boolean anyDialogVisible(){
        // A helper counts as open when the filename edit is visible and focused, or when the
        // new-folder panel is visible.
        boolean rslt = false;
        EditText edit = (EditText)getView().findViewById(R.id.edCurrFile);
        rslt = edit.getVisibility() == View.VISIBLE && edit.isFocused();
        if(rslt)
            return rslt;
        View nlay = getView().findViewById(R.id.llayNDir);
        rslt = nlay.getVisibility() == View.VISIBLE;
        return rslt;
    }
    // hide llayNDir with keyboard, show hidden buttons
    private void hideNDir(){
        // 01|hide ndir layout
        View nlay = getView().findViewById(R.id.llayNDir);
        // The keyboard is hidden before the panel goes away so it does not stay open without a
        // target.
        if(nlay.getVisibility() == View.VISIBLE){
            AppMisc.hideViewKeyboard(getActivity(),nlay);
            nlay.setVisibility(View.GONE);
        }
        // 02|show hidden buttons
        View btnRght = getView().findViewById(R.id.btnRight);
        // Brings back the OK button that start_newDir hid.
        if(btnRght.getVisibility() != View.VISIBLE){
            btnRght.setVisibility(View.VISIBLE);
        }
    }
    // hide all helper dialogs (new folder, text input)
    private void hideAllDialogs(){
        // 01|hide new-dir
        hideNDir();
        // 02|hide text edit
        EditText edit = (EditText)getView().findViewById(R.id.edCurrFile);
        // Only the keyboard is hidden here; the edit itself stays visible.
        if(edit.getVisibility() == View.VISIBLE){
            AppMisc.hideViewKeyboard(getActivity(), edit);
        }
        // 03|focused to lvw
        if(lvw != null){
            // Moving focus to the list takes it away from either edit.
            lvw.requestFocus();
        }
    }
    // enter folder name manually
    private void start_newDir(){
        // Rechecks both conditions because the menu state may be stale when the item is tapped.
        if(!objectMustExists){
            if(AppFiles.testCreateDir(currentLocation.getAbsolutePath())){
                // The confirm button is styled and wired each time the panel opens.
                Button btn = (Button)getView().findViewById(R.id.btnNDirOk);
                AppMisc.drawStandardButton(btn, "btn_key_120");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        do_newDir();
                    }
                });
                // show panel #2 (edit-text)
                getView().findViewById(R.id.btnRight).setVisibility(View.GONE);
                // The panel replaces the OK button until hideNDir runs, so OK cannot be pressed
                // while a folder name is being typed.
                getView().findViewById(R.id.llayNDir).setVisibility(View.VISIBLE);
                // open keyboard delayed
                final EditText ed =  (EditText)getView().findViewById(R.id.edNDirName);
                // Focus and the soft keyboard are requested 100 ms later, after the panel has been
                // made visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ed.requestFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm!=null){
                            imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                },100);
            }
        }
    }
    // определить имя папки, создаём
    private void do_newDir(){
        // Closes the panel and keyboard first, whatever the outcome.
        hideAllDialogs();
        // 03|check data
        final String newFolderName = ((EditText)getView().findViewById(R.id.edNDirName)).getText().toString().trim();
        // An empty name does nothing.
        if(newFolderName.length() > 0){
            // 04|make obj-dir ()
            String fullName = currentLocation + File.separator + newFolderName;
            // 05|dir exists?
            boolean ndirExsist = AppFiles.dirExists(fullName);
            // An already existing folder is neither created nor selected.
            if(!ndirExsist){
                File ndirObj = new File(fullName);
                // The mkdirs result is not used; success is judged by dirExists just after.
                ndirObj.mkdirs();
                // make
                ndirExsist = AppFiles.dirExists(fullName);
                // On success the list is rebuilt with the new folder marked through the extra
                // makeList argument.
                if(ndirExsist){
                    // 07|refresh list
                    makeList(currentLocation, filesType, newFolderName);
                    // 08|но не обновив данные, перейти на новую папку  - не проиходит
                    new Handler().postDelayed(new Runnable() {
                        // Posted 100 ms later so the selection is applied after the rebuilt list
                        // has been redrawn.
                        @Override
                        public void run() {
                            // найти позицию
                            int ndx = -1;
                            // ndx counts every row including "../", so it matches list positions;
                            // only folder rows are matched.
                            for (FmanFileData fd : lvwData) {
                                // The counter advances before the test so it equals the row index
                                // of the current entry.
                                ndx++;
                                // The name match ignores case, and only folder rows count.
                                if(fd.getFileType() == FmanFileData.DIRECTORY &&
                                   fd.getFileName().compareToIgnoreCase(newFolderName) == 0){
                                    // Scrolls the list to the new folder row.
                                    lvw.setSelection(ndx);
                                    break;
                                }
                            }
                        }
                    }, 100);
                }

            }
        }
    }

    private void tabBar_prepare(){
        // 01|internal storage tab
        ImageButton ph = (ImageButton)getView().findViewById(R.id.btnTabPh);
        // The first tab shows the card icon when the internal path equals the removable path,
        // meaning the device exposes only one storage.
        ph.setImageDrawable(AppGraph.getScaleDrawable(!internalPhPath.equalsIgnoreCase(AppFiles.getRemovableSDCardStoragePath())
                                                                   ? "fman_ph_64" : "fman_sd_64", iFmanMetrics.tab_bar_btn_szMPX()));
        ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllDialogs();
                // Switching happens only when another root is active; it then refills the list,
                // recomputes OK and scrolls to the top.
                if(get_currentRoot().compareToIgnoreCase(internalPhPath) != 0){
                    set_currentLocation(internalPhPath);
                    targetChanged();
                    lvw.setSelection(0);
                }
            }
        });
        ph.setOnTouchListener(new ImageBackchgOnTouchListener(ph, "grad_web_btns"));
        // 02|internal.header
        TextView lblPh = (TextView)getView().findViewById(R.id.lblTabPh);
        // Label size and padding come from the shared metrics so both tabs match.
        lblPh.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFmanMetrics.tab_bar_lblSP());
        lblPh.setText(Html.fromHtml(getResources().getString(R.string.p_fman_ph)), TextView.BufferType.SPANNABLE);
        // 02|set padding
        Rect phPd = iFmanMetrics.tab_bar_pdMPX();
        getView().findViewById(R.id.llayTabPh).setPadding(phPd.left, phPd.top, phPd.right, phPd.bottom);
        // The second tab is wired only when a distinct card path exists.
        if(externalSdPath.length() > 0){
            ImageButton sd = (ImageButton)getView().findViewById(R.id.btnTabSd);
            sd.setImageDrawable(AppGraph.getScaleDrawable("fman_sd_64", iFmanMetrics.tab_bar_btn_szMPX()));
            sd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAllDialogs();
                    // Same switching rule as the first tab, applied to the card path.
                    if(get_currentRoot().compareToIgnoreCase(externalSdPath) != 0){
                        set_currentLocation(externalSdPath);
                        targetChanged();
                        lvw.setSelection(0);
                    }
                }
            });
            sd.setOnTouchListener(new ImageBackchgOnTouchListener(sd, "grad_web_btns"));

            TextView lblSd = (TextView)getView().findViewById(R.id.lblTabSd);
            lblSd.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFmanMetrics.tab_bar_lblSP());
            lblSd.setText(Html.fromHtml(getResources().getString(R.string.p_fman_sd)), TextView.BufferType.SPANNABLE);
            Rect sdPd = iFmanMetrics.tab_bar_pdMPX();
            getView().findViewById(R.id.llayTabSd).setPadding(sdPd.left, sdPd.top, sdPd.right, sdPd.bottom);
        }
    }
    // get current root
    private String get_currentRoot(){
        // Returns the storage root the current folder starts with, or an empty string when it lies
        // under neither.
        String rslt = "";
        // path
        String currPth = currentLocation != null ? currentLocation.getAbsolutePath() : "";
        // 01
        if(currPth.indexOf(internalPhPath) == 0){
            rslt = internalPhPath;
        }else if (externalSdPath.length() > 0 && currPth.indexOf(externalSdPath) == 0){
            rslt = externalSdPath;
        }
        return rslt;
    }

    private void tabBar_update(){
        // Highlights the tab whose root prefixes the current folder and clears the other; with no
        // card only the internal tab is highlighted.
        if(currentLocation != null) {
            String currPth = currentLocation.getAbsolutePath();
            View phLay = getView().findViewById(R.id.llayTabPh);
            if (externalSdPath.length() > 0) {
                View sdLay = getView().findViewById(R.id.llayTabSd);
                if (currPth.indexOf(internalPhPath) == 0) {
                    AppMisc.setViewBackground(phLay, "lvwbar_act");
                    sdLay.setBackgroundResource(android.R.color.transparent);
                } else if (currPth.indexOf(externalSdPath) == 0) {
                    AppMisc.setViewBackground(sdLay, "lvwbar_act");
                    phLay.setBackgroundResource(android.R.color.transparent);
                }
            } else {
                AppMisc.setViewBackground(phLay, "lvwbar_act");
            }
        }
    }

    // параметром могут задать следующее значение, мы отталкиваемся от переданного параметра
    // и значения listFiles от исходного рута
    private void makeList(File targetSdcardDir, String fileMask, String ... extArgs){
        // 01|reset
        currentPos = -1;
        // Without a list view there is nothing to fill, and OK is not re-evaluated.
        if(lvw == null){
            return;
        }
        // The same list object is reused, so the adapter keeps a valid reference.
        if(lvwData == null){
            lvwData = new ArrayList<FmanFileData>();
        } else {
            lvwData.clear();
        }
        // The adapter is created and attached once, on the first fill.
        if(lvwAdapter == null){
            lvwAdapter  = new FmanLvwAdapter();
            lvw.setAdapter(lvwAdapter);
        }
        // 01|set select mark for target file (from receive)
        String targetNewFolder = extArgs.length > 0 ? extArgs[0].trim() : "";
        // 02|определить родительский путь (без-файла)
        String rootPath = get_currentRoot();
        // 03|заполнить таблицу : target
        if(rootPath.length() > 0){
            // path
            String currPth = currentLocation.getAbsolutePath();
            // 01|add item for up level
            if( currPth.indexOf(rootPath) == 0 &&
                    currPth.length() > rootPath.length() ){
                // An up row is added only when the folder lies below its root, so the user cannot
                // go above a storage root with it; for example the root itself gets no up row.
                lvwData.add(new FmanFileData(UP_LEVEL_STR, FmanFileData.UP_FOLDER, 0L));
            }
            TextView currPthLbl = (TextView) getView().findViewById(R.id.lblCurrPath);
            // listFiles returns null for folders that cannot be listed; then only the up row
            // remains and the path label keeps its old text.
            File[] fileList = targetSdcardDir.listFiles();
            if (fileList != null) {
                // The label follows the folder that was actually listed.
                currPthLbl.setText(targetSdcardDir.getAbsolutePath());
                // item types: 1 - folder, 2 - file, -1 - hidden
                ArrayList<FmanFileData> flfiles = new ArrayList<FmanFileData>();
                for (int i = 0; i < fileList.length; i++) {
                    int fType = FmanFileData.FILE;
                    // Files that fail the extension filter and every entry in folder mode are
                    // typed -1 and skipped.
                    if(chooserType == CHOOSE_FILE)
                    {
                        if(accept(fileList[i], fileMask)){
                            if(!fileList[i].isDirectory()){
                                fType = FmanFileData.FILE;
                            } else {
                                fType = FmanFileData.DIRECTORY;
                            }

                        } else {
                            // эти не видно
                            fType = -1;
                        }
                    }
                    else
                    {
                        // выбираем только каталоги
                        if(!fileList[i].isDirectory()){
                            fType = -1;
                        } else {
                            fType = FmanFileData.DIRECTORY;
                        }
                    }
                    // Only visible entries are added.
                    if(fType >= 0){
                        // 2|add obj
                        FmanFileData fdExp = new FmanFileData(fileList[i].getName(), fType, fType == FmanFileData.DIRECTORY ? 0L: fileList[i].length());
                        // Marks the newly created folder so the adapter paints it with the
                        // highlight colour.
                        if(fdExp.getFileName().compareTo(targetNewFolder) == 0){
                            fdExp.selected = true;
                        }
                        flfiles.add(fdExp);
                    }
                }
                // Entries are sorted by FmanFileData's own ordering.
                lvwData.addAll(flfiles);
                // 04|sortedList
                Collections.sort(lvwData);
            }
            // 05|anyway refresh
            lvwAdapter.notifyDataSetChanged();
        }
        // OK state follows the new folder, because the result path depends on it.
        targetChanged();
        // reset the file name unless writing
        if(purposeType != PURPOSE_WRITE){
            // Clears any typed name on each refill unless writing; onActivityCreated sets the
            // start name after its first fill, so that name survives.
            setCurrentFilenameIfNeed("");
        }
    }

    /**
     * Only the visible filename edit is written, so folder choosing ignores the call.
     */
    private void setCurrentFilenameIfNeed(String fname){
        TextView edit = (TextView)getView().findViewById(R.id.edCurrFile);
        if(edit.getVisibility() == View.VISIBLE){
            edit.setText(fname);
        }
    }
    // test filter with simple masks
    private boolean accept(File dir, String filtr) {
        if(filtr.compareTo(FILTER_ALLOW_ALL) == 0)
            return true;
        else if (dir.isDirectory()) {
            return true;
        } else {
            int lpos = dir.getName().lastIndexOf('.');
            if (lpos == -1)
                return false;
            String ext = dir.getName().substring(lpos);
            return (ext.compareToIgnoreCase(filtr) == 0);
        }
    }

    /**
     * The host activity gets a result code and the filled result record when OK produces a value.
     */
    public interface OnCompleteListener {
        public abstract void onCompleteFmanDlg(int result_code, TFmanResultRec base_rec);
    }
    // ListView adapter
    @SuppressWarnings("deprecation")
    private class FmanLvwAdapter extends BaseAdapter {
        // constructor
        public FmanLvwAdapter(){
            super();
        }
        @Override
        public int getCount() {
            // A missing list counts as empty.
            return lvwData != null ? lvwData.size() : 0;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int pos) {
            // Out-of-range positions give null instead of throwing.
            return lvwData != null && pos >= 0 && pos < lvwData.size() ? lvwData.get(pos) : null;
        }
        @Override
        public View getView(int ndx, View view, ViewGroup viewgroup) {
            // With an empty list the given view is returned unchanged.
            if (lvwData != null && lvwData.size() > 0) {
                FmanFileData vItem = lvwData.get(ndx);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row view is inflated on every call; the view passed in is not reused.
                view = inflater.inflate(R.layout.dlg_fman_litem, null);
                TextView itemNameVw = (TextView)view.findViewById(R.id.fman_item_text);
                // Row text size comes from main_set.getDmnuFntSz.
                itemNameVw.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getDmnuFntSz());
                itemNameVw.setText(vItem.getFileName());
                // image icons
                Drawable ico = null;
                // Icon by entry type: up row, folder or file.
                switch (vItem.getFileType()){
                    case FmanFileData.UP_FOLDER :
                        ico = AppGraph.getScaleDrawable("folder_up_64", iListIcoMetrics.ico_szMPX());
                        break;
                    case FmanFileData.DIRECTORY :
                        ico = AppGraph.getScaleDrawable("fclose_64", iListIcoMetrics.ico_szMPX());
                        break;
                    case FmanFileData.FILE :
                        ico = AppGraph.getScaleDrawable("pg_child_64", iListIcoMetrics.ico_szMPX());
                        break;
                }
                ImageView icoVw = (ImageView)view.findViewById(R.id.fman_item_ico);
                icoVw.setImageDrawable(ico);
                // support select
                if((currentPos >= 0) && (currentPos == ndx)){
                    // setBackground is used from Jelly Bean on, and the older
                    // setBackgroundDrawable on earlier versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(AppGraph.getDrawable("grad_li_sel"));
                    } else {
                        view.setBackgroundDrawable(AppGraph.getDrawable("grad_li_sel"));
                    }
                } else {
                    // Other rows are white, or papaya whip when marked as a just-created folder.
                    view.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                           vItem.selected ? "papaya_whip" : "white"));
                }
                // sizes : Размер показывать в случае заданного условия
                // - выбора файла и задание определять размер также
                TextView itemSizeVw = (TextView)view.findViewById(R.id.fman_item_size);
                int dlgFLags = getArguments().getInt("dlg_flags", 0x00);
                // Sizes show only for file rows and only when bit 0x10 of "dlg_flags" is set, in a
                // font two points smaller than the name.
                if(((dlgFLags & 0x10) == 0x10) &&
                      vItem.getFileType() == FmanFileData.FILE){
                    itemSizeVw.setText(vItem.getFileSizeStr());
                    itemSizeVw.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getDmnuFntSz() - 2);
                    itemSizeVw.setVisibility(View.VISIBLE);
                }else{
                    itemSizeVw.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }
    // end class adapter for ListView
}
