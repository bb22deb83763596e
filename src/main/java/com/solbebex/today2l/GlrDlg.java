package com.solbebex.today2l;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * onSaveInstanceState stores nothing of its own, so after the fragment is recreated the list is
 * reloaded from Dbs in onActivityCreated, while tempLInd, the pending Uris and processed_glr_img
 * start again from their initial values.
 */
public class GlrDlg extends DialogFragment {
  // Popup menu helpers
  private final int DLG_DOTS_NEWGRP = 37500;
  /**
   * These ids only label the entries that show_dotsMenu adds; each entry's click is handled by its
   * own listener, so nothing looks these ids up.
   */
  private final int DLG_DOTS_GOGRP = 37501;
  // Activity result COMMANDS
  private final int DLG_ACT_GETCAM = 37510;
  /**
   * Request codes for startActivityForResult. The crop uses ACTION_CROP_IMG.
   */
  private final int DLG_ACT_GETPIC = 37511;

  /**
   * Assigned in onActivityCreated. The panel helpers check it for null before using it.
   */
  private ListView lvw;
  /**
   * Adapter for the section rows. The data methods call its notifyDataSetChanged after they
   * reorder or remove rows in lvwData.
   */
  private GlrLvwAdapter lvwAdapter;
  /**
   * Holds one entry per section row, in the order load_data built them. sec_addNew, sec_editRec,
   * sec_startEdit and sec_startDel all require a position above 0, so the row at index 0 is never
   * edited, deleted or moved by them.
   */
  private ArrayList<TGlrLvwRec> lvwData;

  /**
   * Row index saved by sec_getImg or sec_getCam before the external activity starts. add_newIco
   * reads it when the result returns to choose the section for the new image, so it has to still
   * point to the same row at that moment.
   */
  private int tempLInd = -1;  // Temporary internal variable
  /**
   * Source Uri that start_crop passes to the crop library. process_uri replaces it with a
   * temporary copy when cropping the original throws.
   */
  private Uri tempUri;
  private Uri tempUriSrc;

  public static GlrDlg newInstance() {
    GlrDlg dlgFrag = new GlrDlg();
    return dlgFrag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Window features must be requested before the dialog's content is set, and DialogFragment
    // sets the content only after this method returns.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View v = inflater.inflate(R.layout.dlg_glr, container, false);
    return v;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // COMMON DIALOG TITLE SET-UP ==================================================================
    TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    lblTitle.setText(getResources().getString(R.string.w_pictures));

    // Back (left) button
    ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnLeft);
    // The back button closes through close_dlg, so any open section panel is hidden before
    // dismiss.
    imgBtn.setImageDrawable(AppGraph.getScaleDrawable("back_64", iDlgTtlMetrics.ico_szMPX()));
    imgBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        close_dlg();
      }
    });
    // Swaps the button background on touch, using the named gradient.
    imgBtn.setOnTouchListener(new ImageBackchgOnTouchListener(imgBtn, "grad_web_btns"));
    imgBtn.setVisibility(View.VISIBLE);

    // Options (right) button
    imgBtn = (ImageButton) view.findViewById(R.id.btnRight);
    imgBtn.setImageDrawable(AppGraph.getScaleDrawable("dots_96", iDlgTtlMetrics.dot_szMPX()));
    imgBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Closes any open section panel first, so it does not stay open behind the popup menu.
        sec_hidePults();
        show_dotsMenu();
      }
    });
    imgBtn.setOnTouchListener(new ImageBackchgOnTouchListener(imgBtn, "grad_web_btns"));
    imgBtn.setVisibility(View.VISIBLE);
    // Apply common dialog header sizes settings
    iDlgTtlMetrics.setCommonDlgTitleParams((ImageButton) view.findViewById(R.id.btnLeft),
            (TextView) view.findViewById(R.id.lblTitle),
            (ImageButton) view.findViewById(R.id.btnRight));
  }

  /**
   * Rebuilds lvwData from Dbs.glr_getGrpList, which is read as a flat list of section/image pairs.
   * A new row starts each time the section Rid differs from the Rid of the previous pair, so all
   * pairs of one section are expected to come together. Example: pairs (A,img1), (A,img2), (B,no
   * image) give row A with [img1, img2] and row B with an empty list.
   */
  private void load_data() {
    if (lvwData == null) {
      lvwData = new ArrayList<>();  // Initialize
    } else {
      // Each old rowImgs list is cleared before the outer list. GlrRvwAdapter instances hold these
      // same list objects, so clearing them also empties any image adapter still bound to them.
      for (TGlrLvwRec glrRec: lvwData) {
        if (glrRec.rowImgs != null && glrRec.rowImgs.size() > 0) {
          glrRec.rowImgs.clear();
        }
      }
      lvwData.clear();
    }

    ArrayList<TGrpImgRec> glrList = new Dbs().glr_getGrpList();
    if (glrList.size() > 0) {
      // Start value compared with the first pair's Rid, so that pair opens the first row unless a
      // section Rid equals this string.
      String lastSecRid = "...";
      TGlrLvwRec currSecRec = null;
      for (TGrpImgRec glrRec: glrList) {
        if (!glrRec.sec.Rid().equals(lastSecRid)) {
          // An empty section Rid marks the unsorted group. Its caption is replaced by the
          // localized "unsorted" text before the row is created.
          if (glrRec.sec.Rid().length() == 0) glrRec.sec.cap = getResources().getString(R.string.w_unsorted);
          lvwData.add(new TGlrLvwRec(glrRec.sec));
          currSecRec = lvwData.get(lvwData.size() - 1);
          lastSecRid = glrRec.sec.Rid();
        }
        // A pair with an empty image Rid stands for a section without images. It creates the row
        // but adds nothing to rowImgs.
        if (glrRec.img.Rid().length() > 0) currSecRec.rowImgs.add(glrRec.img);
      }
    }
  }

  // Service functions ---------------------------------------------------------------------------
  private void close_dlg() {
    // Slow closing of ListViews - if it has visible elements
    if (sec_firstVisiblePultPos() >= 0) {
      // Closing with an open panel hides it without animation and delays dismiss by 100 ms. With
      // no open panel, the dialog is dismissed at once.
      sec_hidePults(true);  // Hide without animation
      // new Handler() binds to the looper of the calling thread, which is the UI thread for the
      // click and key callbacks that call close_dlg.
      new Handler().postDelayed(new Runnable() {
            public void run() {
              dismiss();
            }
        }, 100);
    } else {
      dismiss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Safety check
    Dialog dlg = getDialog();
    // getDialog returns null when this DialogFragment is used as an embedded fragment and not
    // shown as a dialog.
    if (dlg != null) {
      // Setting dialog background and animations
      dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dlg.getWindow().setWindowAnimations(R.style.dlg_in_out);
    }
  }

  @Override
  public void onResume() {
    // The window layout, background and animations are set before super.onResume, so they are in
    // place when the dialog becomes visible.
    Window window = getDialog().getWindow();

    // DESIGN settings
    switch (AppMetrics.deviceType()) {
      case AppConf.DEV_TAB7: case AppConf.DEV_TAB10:
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        break;
      default:
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        break;
    }
    window.setBackgroundDrawableResource(android.R.color.transparent);
    window.setWindowAnimations(R.style.dlg_in_out);

    super.onResume();

    // Support dialog cancel by "back" button
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          close_dlg();
          // Returning true consumes the key, so the default back handling does not also cancel the
          // dialog.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle save) {
    super.onActivityCreated(save);

    // The view exists at this point because onCreateView and onViewCreated have already run, so
    // the ListView can be found and bound.
    View fragView = getView();
    // Data
    load_data();
    // Do adapter if we have data
    if (lvwData != null) {
      lvwAdapter = new GlrLvwAdapter();
      if (lvw == null) lvw = (ListView) fragView.findViewById(R.id.lvw);
      lvw.setAdapter(lvwAdapter);
    
      // Gestures on the list only act when they land on a section bar. Touches on the images are
      // handled by the RecyclerView listeners set in getView and onBindViewHolder.
      lvw.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
        // True if the touch is on the section bar of a list row
        // (a row without images, or within the section bar height)
        private boolean isOnSec(MotionEvent ev) {
          // Direct check for touch coordinates and cur list row there
          int rowPos = AppMisc.getLVRowPosFromME(lvw, ev);
          // A negative position means no list row is under the touch, so the gesture is ignored.
          // Example: with a bar height of 48 px and a row top of 100, a touch at y 140 is 40 px
          // down and counts as on the bar; a touch at y 160 does not.
          if (rowPos >= 0) {
            TGlrLvwRec currRec = lvwData.get(rowPos);  // Data by row position
            // A row without images shows no image strip, so any touch inside it counts as a touch
            // on its bar.
            if (currRec.rowImgs.size() == 0) return true;
            int rowTop = AppMisc.getLVRowTopFromME(lvw, ev);
            // The touch counts as on the section bar only within sec_heightMPX below the row top,
            // which is the same value used as the bar height in getView.
            return (rowTop >= 0 && (ev.getY() - rowTop) <= iGlrMetrics.sec_heightMPX());
          } else {
            return false;
          }
        }

        // A left swipe or a double tap opens that row's panel. A right swipe, a single tap or a
        // long press closes every open panel.
        @Override public void onSwipeLeft(MotionEvent ev) {
          if (isOnSec(ev)) sec_showPult(AppMisc.getLVRowPosFromME(lvw, ev));
        }
        @Override public void onSwipeRight(MotionEvent ev) {
          if (isOnSec(ev)) sec_hidePults();
        }
        @Override public boolean onSingleTapUp(MotionEvent ev) {
          if (isOnSec(ev)) sec_hidePults();
          return true;  // ALWAYS true
        }
        @Override public void onDoubleTap(MotionEvent ev) {
          if (isOnSec(ev)) sec_showPult(AppMisc.getLVRowPosFromME(lvw, ev));
        }
        @Override public void onLongPress(MotionEvent ev) {
          if (isOnSec(ev)) sec_hidePults();
        }
        @Override public boolean onDown(MotionEvent ev) {
          return true; // IMPORTANT!!! return true so other events will happen!!!
        }
      });
    }  // lvwData != null
  }  // onActivityCreated()

  /**
   * Only RESULT_OK results are handled. On any other result nothing below runs, and tempLInd and
   * capturedPhotoUri keep their values.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case AppConf.ACTION_CROP_IMG:  // After crop
          // Crop.getOutput reads the output Uri from the result intent, which is the "cropped"
          // cache file that start_crop named as the destination.
          Uri cropUri = Crop.getOutput(data);
          // Load bitmap with orientation correction
          Bitmap bitmap = AppFiles.fls_getBitmapByUriWithOrientCorrection(getContext(), cropUri);
          // add_newIco puts the bitmap into the section row saved in tempLInd.
          if(bitmap != null) add_newIco(bitmap);

          if (cropUri != null) {
            // Delete the temporary cropped file
            File f = new File(AppFiles.fls_getPathFromURI(AppContext.getContext(), cropUri));
            if (f.exists()) {
              f.delete();
              // Notify media scanner about the deleted file
              getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                      Uri.fromFile(f)));
            }
          }
          break;

        case DLG_ACT_GETCAM:  // After camera
          // Camera results take one of two paths, chosen by main_set.getCamMethod(). Method 2
          // reads the MediaStore record that sec_getCam made before the camera started. Any other
          // method looks up the camera's latest picture afterwards.
          Uri camUri = Uri.EMPTY;
          Boolean camExists = false;
          if (main_set.getCamMethod() == 2) {
            // Already got CapturePhotoUri previously
            if (capturedPhotoUri != Uri.EMPTY) process_uri(capturedPhotoUri, true);
          } else {
            // The latest camera picture is compared with the one recorded just before the camera
            // started. An equal Uri or an empty Uri means no new picture can be found, so the
            // warning is shown in place of adding an image. Example: if both lookups return the
            // same Uri, camExists is true.
            camUri = AppMisc.camera_getUri(AppContext.getContext());
            camExists = (camUri.compareTo(lastBeforeInsertUri) == 0);
            if (camUri != Uri.EMPTY && !camExists) process_uri(camUri, true);
            else if (camUri == Uri.EMPTY || camExists) camera_showOnceWarningIfNeed();
          }
          // Cleared after every successful camera result, so a later result cannot reuse the
          // previous record.
          capturedPhotoUri = Uri.EMPTY;
          break;

        case DLG_ACT_GETPIC:  // After select image
          // The picker returns the chosen image's Uri in the result intent. process_uri is called
          // without the camera flag.
          Uri uriImg = data.getData();
          process_uri(uriImg);
          break;
      }
    }
  }

  /**
   * Shows the camera-method hint while the stored counter is 3 or less, and raises the counter by
   * one each time it is shown. Starting from a counter of 0, the hint therefore appears at most
   * four times.
   */
  private void camera_showOnceWarningIfNeed() {
    // Check conditions
    int camWarnCntr = AppPrefs.app_loadPrefInt(GlrDlg.class.getSimpleName(), "cameraMethodWarnOnce");
    if (camWarnCntr <= 3 && main_set.getCamMethod() != 2) {
      AppPrefs.app_savePrefInt(GlrDlg.class.getSimpleName(), "cameraMethodWarnOnce", camWarnCntr + 1);
      String msg1 = getResources().getString(R.string.lmsg_cam_method1) + " ",
              msg2 = getResources().getString(R.string.lmsg_cam_method2) + " ",
              msg3 = getResources().getString(R.string.lmsg_cam_method3).replace("$", "\"");
      // Builds one HTML string from three colored spans, with the middle span in italics.
      String html_text = "<font color='" + AppColor.getHtmlColorStr("dim_gray") + "'>" + msg1 + "</font>" +
              "<font color='" + AppColor.getHtmlColorStr("light_slate_gray") + "'><i>" + msg2 + "</i></font>" +
              "<font color='" + AppColor.getHtmlColorStr("dim_gray") + "'>" + msg3 + "</font>";
      String title = getResources().getString(R.string.w_attention);
      // The popup is anchored on the dialog's root layout, llayRootGlr.
      AppStDlg.showPopupMsgIcon(getActivity(), AppConf.POP_CLR_SH_DEF,
              title, html_text, "att_64",  getView().findViewById(R.id.llayRootGlr), true);
    }
  }

  /**
   * Decodes the image with its orientation corrected. If its longer side is at most
   * AppConf.BMP_CROP_WH, it is added directly; otherwise a square crop is started and its result
   * arrives in onActivityResult. Example: a 300 x 800 picture has a longer side of 800, so it is
   * cropped unless BMP_CROP_WH is 800 or more. Nothing happens for a null or empty Uri or an
   * undecodable image.
   */
  public void process_uri(Uri uriImg, Boolean... isFromCam) {
    // Safety check
    if(uriImg != null && uriImg != Uri.EMPTY) {
      // See if we can get bitmap and check for image square size to decide - use directly or need crop
      Bitmap bitmap = AppFiles.fls_getBitmapByUriWithOrientCorrection(getContext(), uriImg);
      if (bitmap != null) {
        final int imgW = bitmap.getWidth(), imgH = bitmap.getHeight(),
                  maxIcoSqDm = (imgW > imgH ? imgW : imgH);
        if (maxIcoSqDm <= AppConf.BMP_CROP_WH) add_newIco(bitmap);
        else {
          try {
            tempUri = uriImg;
            if (tempUri != null && tempUri != Uri.EMPTY) {
              // If crop fails on the source Uri - retry with a temporary image copy
              try {
                // If starting the crop on the original Uri throws, the decoded bitmap is written
                // to a temporary image, tempUri is pointed at that copy, and the crop is started
                // once more.
                start_crop();
              } catch (Exception e) {
                tempUri = AppFiles.writeToTempImageAndGetPathUri(getContext(), bitmap);
                start_crop();
              }
            }
          } catch (ActivityNotFoundException ex) {
          }
        }
      }  // if(bitmap != null)
    }
  }

  private void start_crop() {
    // The destination is always the same "cropped" file in the app cache, so each crop writes over
    // the last output. The crop branch of onActivityResult deletes that file after reading it.
    Uri destination = Uri.fromFile(new File(getContext().getCacheDir(), "cropped"));
    // The request code must match the crop case in onActivityResult.
    Crop.of(tempUri, destination).asSquare().start(getContext(), this, AppConf.ACTION_CROP_IMG);
  }

  /**
   * Starts picking a gallery image for section row il. Nothing starts if il is negative or if
   * checkApi23Permission returns false; that call also receives the row index as text together
   * with a request code.
   */
  public void sec_getImg(int il) {
    sec_hidePults();

    // Safety check
    if (il >= 0&& AppMisc.checkApi23Permission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
          AppConf.CODEPOINT_PERMISSIONS_GETIMAGE, Integer.toString(il))) {
      // The row is saved before the picker starts, because the result handling has only tempLInd
      // to tell which section receives the image.
      tempLInd = il;
      // From Android M on, ACTION_PICK is used on the MediaStore images collection. Older versions
      // use ACTION_GET_CONTENT with an image MIME type, and only if some activity can resolve that
      // intent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, DLG_ACT_GETPIC);
      } else {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // Ensure that there's a gallery activity to handle the intent
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
          startActivityForResult(intent, DLG_ACT_GETPIC);
        }
      }
    }
  }

  /**
   * capturedPhotoUri holds the MediaStore record made before the camera starts under method 2, and
   * is cleared after each successful camera result. lastBeforeInsertUri holds the latest camera
   * picture seen before launch; onActivityResult compares it with the latest picture afterwards.
   */
  private Uri capturedPhotoUri = Uri.EMPTY, lastBeforeInsertUri = Uri.EMPTY;
  /**
   * The checks run left to right and stop at the first one that fails: camera hardware, a default
   * capture app, then the CAMERA and WRITE_EXTERNAL_STORAGE permissions. The camera starts only
   * when every check passes.
   */
  public void sec_getCam(int il) {
    sec_hidePults();

    // Safety checks
    if (il >= 0 && AppMisc.cameraExists(getContext())
        && AppMisc.cameraDefAppExists(getContext(), MediaStore.ACTION_IMAGE_CAPTURE)
        && AppMisc.checkApi23Permission(getActivity(), Manifest.permission.CAMERA,
              AppConf.CODEPOINT_PERMISSIONS_STARTCAM, Integer.toString(il))
        && AppMisc.checkApi23Permission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
              AppConf.CODEPOINT_PERMISSIONS_STARTCAM, Integer.toString(il))) {
      // As in sec_getImg, the target row is saved for add_newIco before the external activity
      // starts.
      tempLInd = il;
      // Check method of camera
      lastBeforeInsertUri = AppMisc.camera_getUri(AppContext.getContext());
      // Under any method other than 2, the camera chooses where to store the picture, and
      // onActivityResult later finds that picture through AppMisc.camera_getUri.
      if (main_set.getCamMethod() != 2) {  // Simple startActivityForResult(), then process returned Uri
        final android.content.Intent img_intent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(img_intent, DLG_ACT_GETCAM);
      } else {  // Insert MediaStore record first and pass its Uri to camera as output
        // Locale.US keeps the digits of the yyyyMMdd_HHmmss timestamp in ASCII whatever the device
        // language is.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "T2L_" + timeStamp + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture");
        // insert returns the Uri of a new MediaStore image record. Passing it as EXTRA_OUTPUT
        // tells the camera app to write the photo into that record.
        capturedPhotoUri = getContext().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedPhotoUri);
        camera_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        startActivityForResult(camera_intent, DLG_ACT_GETCAM);
      }
    }
  }

  /**
   * Rid of the image most recently added, moved or renamed. getView scrolls that image's row to it
   * once and then clears this value, and each operation resets it first so that a failed operation
   * leaves no scroll target.
   */
  private String processed_glr_img = "";
  /**
   * Runs only when tempLInd is a valid row. The bitmap is shrunk to at most AppConf.BMP_MAX_WH on
   * its longer side, stored in Dbs as PNG bytes under the row's section Rid with the default "no
   * name" caption, and then inserted into the row's list before the first caption that sorts after
   * it.
   */
  private void add_newIco(Bitmap imgBitmap) {

    processed_glr_img = "";

    // Safety check
    if(tempLInd >= 0 && tempLInd < lvwData.size() && imgBitmap != null) {
      // Limit again to 128 max
      final int imgW = imgBitmap.getWidth(), imgH = imgBitmap.getHeight(),
                maxIcoSqDm = (imgW > imgH ? imgW : imgH), bmpIcoSize = AppConf.BMP_MAX_WH;
      if (maxIcoSqDm > bmpIcoSize) imgBitmap = AppGraph.setBitmapMaxWH(imgBitmap, bmpIcoSize);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument of 100 does not change the output.
      imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] imgBa = stream.toByteArray();

      TDbImg dbImg = new TDbImg();
      dbImg.sec = lvwData.get(tempLInd).rowHdr.Rid();
      dbImg.cap = getResources().getString(R.string.p_no_name);
      dbImg.ico = imgBa;
      // img_addRec returns the new record's Rid. An empty Rid means the insert failed, and then
      // the in-memory list is left unchanged.
      String newImgRid = new Dbs().img_addRec(dbImg);
      if (newImgRid.length() > 0) {  // Add success
        TGlrLvwRec currSecRec = lvwData.get(tempLInd);  // Current section record
        if (currSecRec.rowImgs.size() > 0) {
          int putPos = -1, idx = -1;
          for (TDbImg tdbImg: currSecRec.rowImgs) {
            idx++;
            // Finds the first existing caption that sorts after the new one, ignoring case.
            // Example: with captions [Ant, Cat] and a new caption "Bee", putPos is 1, so the list
            // becomes [Ant, Bee, Cat]; if no caption sorts later, the image goes at the end.
            if(tdbImg.Cap().compareToIgnoreCase(dbImg.Cap()) > 0) {
              putPos = idx;
              break;
            }
          }
          if (putPos >= 0) currSecRec.rowImgs.add(putPos, dbImg);
          else currSecRec.rowImgs.add(dbImg);
        } else {
          currSecRec.rowImgs.add(dbImg);
        }

        processed_glr_img = newImgRid;

        // Call specific viewholder adapter notify function - to get actual ListView
        // item change and do "scroll" to "img"
        View obj = lvw.findViewWithTag("rvw_" + dbImg.sec);
        if (obj != null) {
          RecyclerView rvw = (RecyclerView) obj;
          if (rvw != null) {
            rvw.getAdapter().notifyDataSetChanged();
          }
        }
      } // newImgRid > 0
    }  // tempLInd >= 0
  }  // add_newIco()
  // section functions
  private void show_dotsMenu() {
    // Creating the instance of PopupMenu
    // Anchor must be an actual existing View object
    PopupMenu popup = new PopupMenu(getContext(), getView().findViewById(R.id.popupAnchor));
    // Force icons in popup menu
    AppMisc.forcePopupIcons(popup);

    // Getting the menu
    Menu whMenu = popup.getMenu();

    // NEW GROUP
    whMenu.add(Menu.NONE, DLG_DOTS_NEWGRP, Menu.NONE, getResources().getString(R.string.p_new_group));
    // whMenu.add puts each item last, so the item at size - 1 is the one just added, and its icon
    // and listener can be set on it.
    MenuItem popItem = whMenu.getItem(whMenu.size() - 1);  // Access added object
    popItem.setIcon(AppGraph.getScaleDrawable("add_grp_64", iPopMnuMetrics.ico_szMPX()));
    popItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        sec_startNew();
        return true;
      }
    });

    // GO TO GROUP
    if (lvwData != null && lvwData.size() > 1) {
      whMenu.add(Menu.NONE, DLG_DOTS_GOGRP, Menu.NONE, getResources().getString(R.string.p_go_grp) + " ...");
      popItem = whMenu.getItem(whMenu.size() - 1);  // Access added object
      popItem.setIcon(AppGraph.getScaleDrawable("jump_64", iPopMnuMetrics.ico_szMPX()));
      popItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          sec_startGogrp();
          return true;
        }
      });
    }

    popup.setGravity(Gravity.RIGHT);
    popup.show();
  }

  private void sec_startNew() {
    // Hide any "pults" if they shown
    sec_hidePults();

    TEdDlgRec edRec = new TEdDlgRec();
    // The edit dialog gets an empty value and only the new-section action id. There is no Rid to
    // carry, because the section does not exist yet.
    edRec.ID = AppConf.ED_ACT_NEW_SEC;
    edRec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_pictures),
      getResources().getString(R.string.p_new_group), ". ", 4);
    edRec.msg = getResources().getString(R.string.w_name);
    edRec.flg = 1;

    FragmentManager fragman = getActivity().getSupportFragmentManager();
    // The same tag is used by the new-section, edit-section and rename-image dialogs. If any of
    // them is already showing, no second one is opened.
    String fragtag = GlrDlg.class.getSimpleName() + AppConf.SUFF_ED_DLG;
    Fragment fragobj = fragman.findFragmentByTag(fragtag);
    if (fragobj == null) {
      DialogFragment edDlg = EdDlg.newInstance(edRec);
      edDlg.show(fragman, fragtag);
    }
  }

  /**
   * The trimmed name is ignored when empty. If Dbs already has a section with that caption, only a
   * toast is shown. Otherwise the section is stored, and its row is inserted sorted by caption
   * among the rows after index 0, or appended if no later caption exists.
   */
  public void sec_addNew(String text) {
    text = text.trim();
    if (text.length() > 0) {
      if (new Dbs().sec_capExists(1, text, new String())) {
        Toast.makeText(getContext(), "SECTION EXISTS: " + text, Toast.LENGTH_SHORT).show();
      } else {
        // Try to add record
        TDbSec secData = new TDbSec(new String(), 1, text);
        String newSecRid = new Dbs().sec_addRec(secData);
        if (newSecRid.length() > 0) {
          TGlrLvwRec currSecRec = new TGlrLvwRec(new TDbSec(newSecRid, 1, text));

          // Add new item in sorted position (after the first row)
          int putPos = -1;
          // With only one row there is nothing after index 0 to compare against, so the new
          // section is appended.
          if (lvwData.size() > 1) {
            int idx = -1;
            for (TGlrLvwRec glrRec: lvwData) {
              // Index 0 is skipped, so the first row keeps its place and the new section is never
              // put before it. Captions compare case-insensitively, as images sort. Example: rows
              // [first, "Birds", "Dogs"] and new "Cats" give putPos 2.
              if (++idx > 0 && glrRec.rowHdr.Cap().compareToIgnoreCase(currSecRec.rowHdr.cap) > 0) {
                putPos = idx;
                break;
              }
            }
          }
          // putPos is 0 or more only when the loop matched at an index of 1 or higher, so the
          // check against 0 is enough.
          if (putPos > 0) lvwData.add(putPos, currSecRec);
          else lvwData.add(currSecRec);  // at end
          lvwAdapter.notifyDataSetChanged();
        }
      }
    }
  }  // sec_addNew

  // Single section pult functions
  private boolean sec_isPultVisible(int secPos) {
    // The position must be inside lvwData. A row without a view counts as having its panel hidden.
    if (lvw != null && lvwData != null && lvwData.size() > 0 && secPos >= 0 && secPos < lvwData.size()) {
      View view = AppMisc.getLVRowViewByPos(lvw, secPos);
      if (view != null && view.findViewById(R.id.llSecPult).getVisibility() == View.VISIBLE) return true;
    }
    return false;
  }

  /**
   * Scans the rows from index 0 and returns the first row whose panel is VISIBLE, or -1 when no
   * panel is open or the list is empty.
   */
  private int sec_firstVisiblePultPos() {
    if (lvw != null && lvwData != null && lvwData.size() > 0) {
      for (int ci = 0; ci < lvwData.size(); ci++) {
        View view = AppMisc.getLVRowViewByPos(lvw, ci);
        if (view != null && view.findViewById(R.id.llSecPult).getVisibility() == View.VISIBLE) return ci;
      }
    }
    return -1;
  }

  /**
   * Keeps closing the first open panel until the scan finds none. Each pass sets that panel to
   * GONE, so the next scan moves on to another row. Passing true as the first argument hides
   * without the slide animation, as close_dlg does.
   */
  private void sec_hidePults(Boolean... smallHide) {
    if (lvw != null && lvwData != null && lvwData.size() > 0) {
      int piPos = sec_firstVisiblePultPos();
      while (piPos >= 0) {
        View rowView = AppMisc.getLVRowViewByPos(lvw, piPos);
        if (rowView != null) {
          View pultView = rowView.findViewById(R.id.llSecPult);
          if (pultView != null && pultView.getVisibility() == View.VISIBLE) {
            if (smallHide.length > 0 && smallHide[0]) {
              pultView.setVisibility(View.GONE);
            } else {
              Animation aSlide = AnimationUtils.loadAnimation(getContext(), R.anim.to_right_short);
              pultView.setVisibility(View.GONE);
              pultView.startAnimation(aSlide);
            }
          }
        }
        piPos = sec_firstVisiblePultPos();
      }
    }
  }

  /**
   * Keeps at most one panel open. If this row's panel is already visible nothing changes;
   * otherwise every other panel is closed first and then this row's panel slides in.
   */
  private void sec_showPult(int secPos) {
    // Safety check
    if (!sec_isPultVisible(secPos)) {
      sec_hidePults();
      if (lvw != null && lvwData != null && lvwData.size() > 0 && secPos >= 0 && secPos < lvwData.size()) {
        View rowView = AppMisc.getLVRowViewByPos(lvw, secPos);
        if (rowView != null) {
          View pultView = rowView.findViewById(R.id.llSecPult);
          Animation aSlide = AnimationUtils.loadAnimation(getContext(), R.anim.from_right_medium);
          pultView.setVisibility(View.VISIBLE);
          pultView.startAnimation(aSlide);
        }
      }
    }
  }

  private void sec_startEdit(int secPos) {
    // Hide any "pults" if they shown
    sec_hidePults();

    // Row 0 and rows with an empty Rid (the unsorted group, whose edit button getView hides) are
    // never offered for editing.
    if (secPos > 0 && secPos < lvwData.size()) {
      TGlrLvwRec secRec = lvwData.get(secPos);
      if (secRec.rowHdr.Rid().length() > 0) {  // We have correct rid
        TEdDlgRec edRec = new TEdDlgRec();
        edRec.ID = AppConf.ED_ACT_EDIT_SEC;
        edRec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_pictures),
            secRec.rowHdr.Cap(), ". ", 4);
        edRec.msg = getResources().getString(R.string.w_name);
        // The edit dialog carries the section Rid in tag and the current caption in val, so the
        // new name can be matched back to the same section.
        edRec.tag = secRec.rowHdr.Rid();
        edRec.val = secRec.rowHdr.Cap();
        edRec.flg = 1;

        FragmentManager fragman = getActivity().getSupportFragmentManager();
        String fragtag = GlrDlg.class.getSimpleName() + AppConf.SUFF_ED_DLG;
        Fragment fragobj = fragman.findFragmentByTag(fragtag);
        if (fragobj == null) {
          DialogFragment edDlg = EdDlg.newInstance(edRec);
          edDlg.show(fragman, fragtag);
        }
      }
    }
  }

  /**
   * The caption is changed in Dbs first; memory changes only when that succeeds. The row is then
   * found by Rid, taken out and put back in sorted order among the rows after index 0. Example:
   * rows [first, Ants, Cats, Dogs] with Ants renamed to Eels become [first, Cats, Dogs] after
   * removal, no caption sorts after Eels, so the row is appended.
   */
  public void sec_editRec(String secRid, String secCap) {
    secRid = secRid.trim();
    secCap = secCap.trim();
    if (secRid.length() > 0 && secCap.length() > 0) {
      if (new Dbs().sec_editCap(secRid, secCap)) {
        int secPos = -1, ii = -1;
        for (TGlrLvwRec secRec: lvwData) {
          ii++;
          if (secRec.rowHdr.Rid().equals(secRid)) {
            secPos = ii;
            break;
          }
        }

        // A match at index 0 is not moved, the same as with the other section edits.
        if (secPos > 0) {
          TGlrLvwRec currSecRec = lvwData.get(secPos);
          lvwData.remove(secPos);
          currSecRec.rowHdr.cap = secCap;

          // Just add item in correct sort position
          int putPos = -1;
          // The search runs on the list after the removal, so putPos is an index into the
          // shortened list.
          if (lvwData.size() > 1) {
            int idx = -1;
            for (TGlrLvwRec secRec: lvwData) {
              if (++idx > 0 && secRec.rowHdr.Cap().compareToIgnoreCase(currSecRec.rowHdr.cap) > 0) {
                putPos = idx;
                break;
              }
            }
          }
          if (putPos > 0) lvwData.add(putPos, currSecRec);
          else lvwData.add(currSecRec);  // at end
          lvwAdapter.notifyDataSetChanged();
        }  // secPos > 0
      }
    }  // Have correct parameters
  }  // sec_editRec() ==========================================================

  public void sec_startDel(int secPos) {
    sec_hidePults();

    // Row 0 and rows with an empty Rid cannot be deleted.
    if (secPos > 0 && secPos < lvwData.size()) {
      TGlrLvwRec recData = lvwData.get(secPos);
      if (recData.rowHdr.Rid().length() > 0) {
        String title = getResources().getString(R.string.w_attention),
            msg = getResources().getString(R.string.p_del_group) + " " + AppStDlg.htmlStr("sienna", recData.rowHdr.Cap(), "i") + "?";
        // When the section still has images, the message adds a note that they will be moved.
        if (recData.rowImgs != null && recData.rowImgs.size() > 0)
          msg += "<br>" + AppStDlg.htmlStr("slate_gray", 
            "(" + getResources().getString(R.string.p_del_pic_will_move) + ")",
            "i") + ".";
        // The popup defaults to the No button and carries the section Rid as its tag with the
        // YN_SEC_DEL code.
        AppStDlg.showPopupYnDefPosIcon(getActivity(), AppConf.YN_SEC_DEL, AppConf.POP_CLR_SH_RED, AppConf.POP_BTN_NO,
          title, msg, "qu_64", recData.rowHdr.Rid(), 
          getView().findViewById(R.id.llayRootGlr), true);
      }
    }
  }

  /**
   * The section is deleted in Dbs first. Then each of its images is moved to the unsorted group
   * (empty Rid) with silent set, so only one list refresh happens, after the row itself is
   * removed.
   */
  public void sec_delRec(String secRid) {
    // Safety checks
    if (new Dbs().sec_delRec(secRid)) {
      int secPos = sec_posByRid(secRid);
      if (secPos > 0) {
        ArrayList<TDbImg> rowImgs = lvwData.get(secPos).rowImgs;
        if (rowImgs != null && rowImgs.size() > 0) {
          // Each img_doMoveto call takes the current first image out of this row's rowImgs. The
          // loop ends only when that list is empty.
          do {
            img_doMoveto(rowImgs.get(0).Rid(), "", true);  // Move to unsorted
          } while (rowImgs.size() > 0);
        }

        lvwData.remove(secPos);
        lvwAdapter.notifyDataSetChanged();
      }
    }
  }

  // Item manipulation function
  public void sec_startGogrp() {
    // Closes any open panel before the section menu opens.
    sec_hidePults();

    if (lvwData != null && lvwData.size() > 1) {
      String title = AppStDlg.htmlStr("gray_title_cyan",
        getResources().getString(R.string.p_go_grp));
      // The items go into the static Dmnu.dmnuData list, which is filled only after init_dmnuData
      // returns true. The menu dialog opens only if dmnu_ready then returns true.
      if (Dmnu.init_dmnuData()) {
        TDmnuHeader dmnuHead = new TDmnuHeader();
        dmnuHead.sid = "glr_go_grp";
        dmnuHead.behindPercent = 20;
        dmnuHead.drawable = "jump_64";
        dmnuHead.title = title;

        int i = -1;  // Internal counter for string ival
        TDmnuItem dmnuRec;
        for (TGlrLvwRec secRec: lvwData) {
          dmnuRec = new TDmnuItem();

          // ival numbers the items from 0 in row order. The tag carries the section Rid, which is
          // empty for the unsorted group.
          dmnuRec.ival = ++i;
          dmnuRec.tag = secRec.rowHdr.Rid();
          dmnuRec.caption = secRec.rowHdr.Cap();
          // The unsorted group, with its empty Rid, gets the yellow bullet; every other section
          // gets the blue one.
          dmnuRec.drawable = (secRec.rowHdr.Rid().length() == 0 ? "bullet_yel_96" : "bullet_blu_96");
          // IMG_GOGRP is dispatched in processImgContext to sec_doGogrp with the section Rid as the
          // tag.
          dmnuRec.ID = AppConf.IMG_GOGRP;
          Dmnu.dmnuData.add(dmnuRec);
        }

        if (Dmnu.dmnu_ready()) {
          DmnuDlg.newInstance(dmnuHead).show(getActivity().getSupportFragmentManager(),
            DmnuDlg.class.getSimpleName());
        }  // Dmnu.dmnu_ready()
      }  // Dmnu.init_dmnuData()
    }  // lvwData != null
  }  // sec_startGogrp() ==========================================================

  /**
   * Scrolls the list so that the matching row is at the top. An unknown Rid gives -1, and then
   * nothing happens.
   */
  private void sec_doGogrp(String secRid) {
    int secPos = sec_posByRid(secRid);
    if (secPos >= 0) lvw.setSelection(secPos);
  }

  /**
   * Returns the index of the first row whose Rid equals the trimmed argument, ignoring case, or
   * -1. An empty argument matches the unsorted group.
   */
  private int sec_posByRid(String secRid) {
    int result = -1;
    if (lvwData != null && lvwData.size() > 0) {
      secRid = secRid.trim();
      int si = -1;
      for (TGlrLvwRec secRec: lvwData) {
        si++;
        if (secRec.rowHdr.Rid().equalsIgnoreCase(secRid)) {
          result = si;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Searches every row's images for the trimmed Rid and returns its row and column. When the Rid
   * is empty or not found, the returned TRowCol fails isValid.
   */
  private TRowCol img_posByRid(String imgRid) {
    TRowCol result = new TRowCol();
    if (lvwData != null && lvwData.size() > 0) {
      imgRid = imgRid.trim();
      if (imgRid.length() > 0) {
        for (int ri = 0; ri < lvwData.size(); ri++) {
          TGlrLvwRec secRec = lvwData.get(ri);
          if (secRec.rowImgs.size() > 0) {
            for (int ci = 0; ci < secRec.rowImgs.size(); ci++) {
              TDbImg imgData = secRec.rowImgs.get(ci);
              if (imgData.Rid().equalsIgnoreCase(imgRid))  {
                result.row = ri;
                result.col = ci;
                // This break leaves only the column loop. The isValid check below then stops the
                // row loop.
                break;
              }
            }
          }
          if (result.isValid()) break;
        }
      }
    }
    return result;
  }

  /**
   * Builds the context menu for the image at row and column. Each item's tag is the image Rid, and
   * the menu dialog's choices go on to processImgContext.
   */
  private void startItemContext(int row, int col) {
    // Safety checks
    if (row >= 0 && col >= 0) {
      if (lvwData != null && row < lvwData.size()) {
        TGlrLvwRec secRec = lvwData.get(row);
        if (secRec != null) {
          if (col < secRec.rowImgs.size()) {
            TDbImg imgRec = secRec.rowImgs.get(col);
            // Menu building
            String title  = AppStDlg.htmlStr("gray_title_cyan", secRec.rowHdr.Cap() + ": ") +
                "<small>" +
                AppStDlg.htmlStr("white", Integer.toString(col+1) + ". " + imgRec.Cap(), "i") +
                "</small>";
            if (Dmnu.init_dmnuData()) {
              TDmnuHeader dmnuHead = new TDmnuHeader();
              dmnuHead.sid = "glr_img_popup";
              dmnuHead.behindPercent = 20;
              dmnuHead.ico = imgRec.ico;
              dmnuHead.title = title;

              TDmnuItem dmnuRec;
              dmnuRec = new TDmnuItem();  // Rename
              dmnuRec.tag = imgRec.Rid();
              dmnuRec.caption = getResources().getString(R.string.w_rename);
              dmnuRec.drawable = "rename_64";
              dmnuRec.ID = AppConf.IMG_RENAME;
              Dmnu.dmnuData.add(dmnuRec);

              // "Move to" appears only when there is at least one other section to move the image
              // to.
              if (lvwData.size() > 1) {
                dmnuRec = new TDmnuItem();  // Move to
                dmnuRec.tag = imgRec.Rid();
                dmnuRec.caption = getResources().getString(R.string.p_move_to) + " ...";
                dmnuRec.drawable = "moveto_64";
                dmnuRec.ID = AppConf.IMG_MOVETO;
                Dmnu.dmnuData.add(dmnuRec);
              }  // lvwData.size() > 1

              dmnuRec = new TDmnuItem();  // Rotate right
              dmnuRec.tag = imgRec.Rid();
              dmnuRec.caption = getResources().getString(R.string.p_rot_right);
              dmnuRec.drawable = "rotr_64";
              dmnuRec.ID = AppConf.IMG_ROTR;
              dmnuRec.flg |= 4;

              Dmnu.dmnuData.add(dmnuRec);
              dmnuRec = new TDmnuItem();  // Rotate left
              dmnuRec.tag = imgRec.Rid();
              dmnuRec.caption = getResources().getString(R.string.p_rot_left);
              dmnuRec.drawable = "rotl_64";
              dmnuRec.ID = AppConf.IMG_ROTL;
              Dmnu.dmnuData.add(dmnuRec);

              dmnuRec = new TDmnuItem();  // Delete
              dmnuRec.tag = imgRec.Rid();
              dmnuRec.caption = getResources().getString(R.string.w_delete);
              dmnuRec.drawable = "trash_64";
              dmnuRec.ID = AppConf.IMG_DELETE;
              dmnuRec.flg |= 4;
              Dmnu.dmnuData.add(dmnuRec);

              if (Dmnu.dmnu_ready()) {
                DmnuDlg.newInstance(dmnuHead).show(getActivity().getSupportFragmentManager(),
                    DmnuDlg.class.getSimpleName());
              }  // Dmnu.dmnu_ready()
            }  // Dmnu.init_dmnuData()
          }  // col < secRec.rowImgs.size()
        }  // secRec != null
      }  // lvwData != null
    }  // row >= 0 && col >= 0
  }  // startItemContext() ==========================================================

  // Dmnu call-back function -----------------------------------------------------------------------
  public void processImgContext(int Item_ID, String tag) {
    // The tag is trimmed before use. IDs that match no case are ignored.
    tag = tag.trim();
    // Empty tags are dropped, except for IMG_GOGRP, whose empty Rid is the Unsorted row.
    if (tag.length() > 0 || Item_ID == AppConf.IMG_GOGRP) {
      switch (Item_ID) {
        case AppConf.IMG_RENAME: img_startRen(tag); break;
        case AppConf.IMG_DELETE: img_startDel(tag); break;
        // IMG_ROTL turns 90 degrees to the left, and IMG_ROTR turns 90 degrees to the right.
        case AppConf.IMG_ROTL: img_rotate(tag, -90); break;
        case AppConf.IMG_ROTR: img_rotate(tag, 90); break;
        case AppConf.IMG_MOVETO: img_startMoveto(tag); break;
        case AppConf.IMG_GOGRP: sec_doGogrp(tag); break;
      }
    }
  }  // processImgContext() =======================================================================

  /**
   * Lists every section except the image's own as a move target. The image's section is compared
   * with each row Rid ignoring case, so the unsorted group is offered too when the image sits in
   * another section.
   */
  public void img_startMoveto(String imgRid) {
    if (lvwData != null && lvwData.size() > 1) {
      TRowCol imgPos = img_posByRid(imgRid);
      if (imgPos.isValid() && imgPos.row < lvwData.size()) {
        TGlrLvwRec secRec = lvwData.get(imgPos.row);
        if (secRec != null) {
          if (imgPos.col < secRec.rowImgs.size()) {
            TDbImg imgRec = secRec.rowImgs.get(imgPos.col);
            // Menu building
            String title  = "<small>" +
              AppStDlg.htmlStr("white", imgRec.Cap(), "i") + "</small>. " +
              AppStDlg.htmlStr("gray_title_cyan", getResources().getString(R.string.p_move_to));
            if (Dmnu.init_dmnuData()) {
              TDmnuHeader dmnuHead = new TDmnuHeader();
              dmnuHead.sid = "glr_img_popup";
              dmnuHead.behindPercent = 20;
              dmnuHead.ico = imgRec.ico;
              dmnuHead.title = title;
              // htag carries the image Rid, and each item's tag carries the target section Rid
              // with ID IMG_MOVE_ACTION.
              dmnuHead.htag = imgRec.Rid();

              TDmnuItem dmnuRec;
              for (TGlrLvwRec cSecRec: lvwData) {
                if (!imgRec.Sec().equalsIgnoreCase(cSecRec.rowHdr.Rid())) {  // Skip itself
                  dmnuRec = new TDmnuItem();
                  dmnuRec.tag = cSecRec.rowHdr.Rid();
                  dmnuRec.caption = cSecRec.rowHdr.Cap();
                  dmnuRec.drawable = (cSecRec.rowHdr.Rid().length() == 0 ? "bullet_yel_96" : "bullet_blu_96");
                  // Every target uses ID IMG_MOVE_ACTION, and the chosen section Rid is its tag.
                  dmnuRec.ID = AppConf.IMG_MOVE_ACTION;
                  Dmnu.dmnuData.add(dmnuRec);
                }
              }

              if (Dmnu.dmnu_ready()) {
                DmnuDlg.newInstance(dmnuHead).show(getActivity().getSupportFragmentManager(),
                    DmnuDlg.class.getSimpleName());
              }  // Dmnu.dmnu_ready()
            }  // Dmnu.init_dmnuData()
          } // if (imgPos.col < secRec.rowImgs.size())
        }  // secRec != null
      }  // (imgPos.isValid() && imgPos.row < lvwData.size())
    }  // lvwData != null && lvwData.size() > 1
  }  // img_startMoveto() ==========================================================

  /**
   * The image is moved in Dbs first. In memory it is taken out of its current row, its section is
   * set to secRid, and it is inserted into the target row before the first caption that sorts
   * after it. Equal captions go after existing ones. Example: moving "Cat" into [Ant, Cat, Dog]
   * gives [Ant, Cat, Cat, Dog] with the moved image at index 2. When the source and target rows
   * are the same, nothing in memory changes.
   */
  public void img_doMoveto(String imgRid, String secRid, Boolean... silent) {
    processed_glr_img = "";

    // Safety checks
    imgRid = imgRid.trim(); secRid = secRid.trim();
    if (imgRid.length() > 0) {
      if (new Dbs().img_moveRec(imgRid, secRid)) {
        int secPos = sec_posByRid(secRid);
        TRowCol imgPos = img_posByRid(imgRid);
        if (imgPos.isValid()) {
          // The same-row check keeps an image that is already in the target section from being
          // removed and then added again.
          if (secPos != imgPos.row && lvwData != null &&
              imgPos.row < lvwData.size() && secPos < lvwData.size()) {
            TGlrLvwRec currSecRec = lvwData.get(imgPos.row);
            if (currSecRec != null && imgPos.col < currSecRec.rowImgs.size()) {
              TDbImg imgRec = currSecRec.rowImgs.get(imgPos.col);
              imgRec.sec = secRid;
              currSecRec.rowImgs.remove(imgPos.col);
              // Insert in sorted position
              TGlrLvwRec newSecRec = lvwData.get(secPos);
              if (newSecRec.rowImgs.size() > 0) {
                int putPos = -1, idx = -1;
                for (TDbImg tdbImg: newSecRec.rowImgs) {
                  idx++;
                  if(imgRec.Cap().compareToIgnoreCase(tdbImg.Cap()) < 0) {
                    putPos = idx;
                    break;
                  }
                }
                if (putPos >= 0) newSecRec.rowImgs.add(putPos, imgRec);
                else newSecRec.rowImgs.add(imgRec);
              } else {
                newSecRec.rowImgs.add(imgRec);  // at first index
              }

              processed_glr_img = imgRid;
            } // if (imgPos.col < secRec.rowImgs.size())
          }  // if (secPos != imgPos.row && lvwData != null && ...
        }  // (imgPos.isValid())
      }  // Dbs()...img_moveRec ... Success

      // Main lvw data copied - notify actual ListView of changes
      // Do this only if not-silent (directed from main dialog)
      if (silent.length == 0 || !silent[0]) lvwAdapter.notifyDataSetChanged();

      // Only after a move in memory succeeds is the target section's recycler, found by its Rid
      // tag, refreshed.
      if (processed_glr_img.length() > 0) {
        // Call specific viewholder adapter notify function - to get actual ListView
        // item change and do "scroll" to "img"
        View obj = lvw.findViewWithTag("rvw_" + secRid);
        if (obj != null) {
          RecyclerView rvw = (RecyclerView) obj;
          if (rvw != null) {
            rvw.getAdapter().notifyDataSetChanged();
          }
        }
      }
    }  // imgRid.length() > 0
  }

  private void img_startDel(String imgRid) {
    // Safety checks
    TRowCol imgPos = img_posByRid(imgRid);
    // Confirms that the Rid still maps to an existing row and column before asking about it.
    if (imgPos.isValid() && lvwData != null && imgPos.row < lvwData.size()) {
      TGlrLvwRec secRec = lvwData.get(imgPos.row);
      if (secRec != null && imgPos.col < secRec.rowImgs.size()) {
        TDbImg imgRec = secRec.rowImgs.get(imgPos.col);
        // Safety checks passed for ALL - ask user confirmation
        String imgCap = secRec.rowHdr.Cap() + " " +
            Integer.toString(imgPos.col+1) + "." + imgRec.Cap(),
            title = getResources().getString(R.string.w_attention),
            msg = getResources().getString(R.string.p_del_img) + " " + AppStDlg.htmlStr("sienna", imgCap, "i") + "?";
        // The popup defaults to No and carries the image Rid as its tag with the YN_IMG_DEL code.
        AppStDlg.showPopupYnDefPosIcon(getActivity(), AppConf.YN_IMG_DEL, AppConf.POP_CLR_SH_RED, AppConf.POP_BTN_NO,
          title, msg, "qu_64", imgRec.Rid(), getView().findViewById(R.id.llayRootGlr), true);
      }  // (imgPos.col < secRec.rowImgs.size())
    }  // (imgPos.isValid())
  }

  /**
   * The image is deleted from Dbs first; it is then removed from its row and the whole list is
   * refreshed. When the host activity is MainActivity, mtb_checkImg receives the deleted Rid.
   */
  public void img_delRec(String imgRid) {
    processed_glr_img = "";

    if (new Dbs().img_delRec(imgRid)) {
      TRowCol imgPos = img_posByRid(imgRid);
      if (imgPos.isValid() && lvwData != null && imgPos.row < lvwData.size()) {
        TGlrLvwRec secRec = lvwData.get(imgPos.row);
        if (secRec != null && imgPos.col < secRec.rowImgs.size()) {
          secRec.rowImgs.remove(imgPos.col);
          // Data in main lvw copied - notify actual ListView of changes
          lvwAdapter.notifyDataSetChanged();

          // Special call for MTB check section images
          FragmentActivity act = getActivity();
          if (act instanceof MainActivity) ((MainActivity) act).mtb_checkImg(imgRid);
        }
      }
    }
  }

  /**
   * Opens the shared edit dialog with the image Rid as tag and its caption as the starting value.
   * When another dialog under the same tag is showing, nothing opens.
   */
  private void img_startRen(String imgRid) {
    // Safety checks
    TRowCol imgPos = img_posByRid(imgRid);
    if (imgPos.isValid() && lvwData != null && imgPos.row < lvwData.size()) {
      TGlrLvwRec secRec = lvwData.get(imgPos.row);
      if (secRec != null && imgPos.col < secRec.rowImgs.size()) {
        TDbImg imgRec = secRec.rowImgs.get(imgPos.col);
        // Safety checks passed for ALL - call rename dialog
        TEdDlgRec edRec = new TEdDlgRec();
        edRec.ID = AppConf.ED_ACT_REN_IMG;
        edRec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_rename),
                imgRec.Cap(), ": ", 4);
        edRec.msg = getResources().getString(R.string.w_name);
        edRec.tag = imgRec.Rid();
        edRec.val = imgRec.Cap();
        edRec.flg = 1;

        FragmentManager fragman = getActivity().getSupportFragmentManager();
        String fragtag = GlrDlg.class.getSimpleName() + AppConf.SUFF_ED_DLG;
        Fragment fragobj = fragman.findFragmentByTag(fragtag);
        if (fragobj == null) {
          DialogFragment edDlg = EdDlg.newInstance(edRec);
          edDlg.show(fragman, fragtag);
        }
      }  // (imgPos.col < secRec.rowImgs.size())
    }  // (imgPos.isValid())
  }

  /**
   * An empty name after trimming is ignored. The rename is stored in Dbs first, then the image is
   * renamed in memory. In a row with several images it is taken out and put back before the first
   * caption that sorts after the new name. Example: renaming Ant in [Ant, Bee, Cat] to "Cow" gives
   * [Bee, Cat, Cow].
   */
  public void img_renRec(String imgRid, String newCap) {
    processed_glr_img = "";

    // Safety checks
    newCap = newCap.trim();
    if (newCap.length() > 0 && new Dbs().img_renameRec(imgRid, newCap)) {
      TRowCol imgPos = img_posByRid(imgRid);
      if (imgPos.isValid() && lvwData != null && imgPos.row < lvwData.size()) {
        TGlrLvwRec secRec = lvwData.get(imgPos.row);
        if (secRec != null && imgPos.col < secRec.rowImgs.size()) {
          int putPos = -1;
          if (secRec.rowImgs.size() > 1) {
            TDbImg imgRec = secRec.rowImgs.get(imgPos.col);
            secRec.rowImgs.remove(imgPos.col);  // Remove existing image
            imgRec.cap = newCap;
            int idx = -1;
            for (TDbImg tdbImg: secRec.rowImgs) {
              idx++;
              if(imgRec.Cap().compareToIgnoreCase(tdbImg.Cap()) < 0) {
                putPos = idx;
                break;
              }
            }
            if (putPos >= 0) secRec.rowImgs.add(putPos, imgRec);
            else secRec.rowImgs.add(imgRec);
          } else {  // One image - easy change
            secRec.rowImgs.get(imgPos.col).cap = newCap;
          }  // reorder data on multiple items

          processed_glr_img = imgRid;

        // Call specific viewholder adapter notify function - to get actual ListView
        // item change and do "scroll" to "img"
        View obj = lvw.findViewWithTag("rvw_" + secRec.rowHdr.Rid());
        if (obj != null) {
          RecyclerView rvw = (RecyclerView) obj;
          if (rvw != null) {
            rvw.getAdapter().notifyDataSetChanged();
          }
        }
        }  // (imgPos.col < secRec.rowImgs.size())
      }  // (imgPos.isValid())
    }  // newCap.length() > 0 ...
  }  // renRec

  /**
   * Decodes the stored bytes, rotates them by direction degrees (-90 or 90 from processImgContext)
   * and encodes them again as PNG. The in-memory bytes are replaced only after Dbs.img_setIco
   * succeeds, so memory never runs ahead of the database.
   */
  private void img_rotate(String imgRid, int direction) {
    // Safety checks
    TRowCol imgPos = img_posByRid(imgRid);
    if (imgPos.isValid() && lvwData != null && imgPos.row < lvwData.size()) {
      TGlrLvwRec secRec = lvwData.get(imgPos.row);
      if (secRec != null && imgPos.col < secRec.rowImgs.size()) {
        TDbImg imgRec = secRec.rowImgs.get(imgPos.col);

        Bitmap bf = BitmapFactory.decodeByteArray(imgRec.ico, 0, imgRec.ico.length);
        // Rotate image by given degrees
        bf = AppGraph.rotateBitmap(bf, direction);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bf.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imgBa = stream.toByteArray();

        // Update record in database
        if (new Dbs().img_setIco(imgRid, imgBa)) {
          // Update data in main lvw copied - notify actual ListView of changes
          imgRec.ico = imgBa;
          lvwAdapter.notifyDataSetChanged();

          // Special call for MTB check section images
          FragmentActivity act = getActivity();
          // As with deletion, a MainActivity host is told that this image changed.
          if (act instanceof MainActivity) ((MainActivity) act).mtb_checkImg(imgRid);
        }
      }  // (imgPos.col < secRec.rowImgs.size())
    }  // (imgPos.isValid())
  }

  // =============================================================================================
  private class GlrLvwAdapter extends BaseAdapter {
    public GlrLvwAdapter() {

    }

    @Override public int getCount() {
      return (lvwData != null ? lvwData.size() : 0);
    }

    @Override public Object getItem(int position) {
      return (lvwData != null ? lvwData.get(position) : null);
    }

    /**
     * The id is the position, so a row's id changes whenever rows are inserted or removed before
     * it.
     */
    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * A new row view is inflated on every call and convertView is never reused. Each call
     * therefore also creates a new RecyclerView and image adapter for that row.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      // Build view
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View lView = inflater.inflate(R.layout.glr_item, parent, false);

      // Safety check
      if (lvwData != null && lvwData.size() > position) {
        final TGlrLvwRec lvwItem = lvwData.get(position);

        // SECTION BAR =============================================================================
        TextView sec_title = (TextView) lView.findViewById(R.id.sec_cap);

        // Set pane size to item
        FrameLayout.LayoutParams pars = (FrameLayout.LayoutParams) sec_title.getLayoutParams();
        // The bar height set here comes from the same metric that isOnSec uses to tell bar touches
        // from image touches.
        pars.height = iGlrMetrics.sec_heightMPX();
        sec_title.setLayoutParams(pars);	// Basically set pane size

        // Set pane parameters
        sec_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, iGlrMetrics.sec_fntSP());
        Rect rect = iGlrMetrics.sec_txt_pdMPX();
        sec_title.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        sec_title.setText(lvwItem.rowHdr.Cap());

        // SECTION PULT (add imgs, edit, delete) ===================================================
        ImageButton sec_btn;

        sec_btn = (ImageButton) lView.findViewById(R.id.btn_img);
        sec_btn.setImageDrawable(AppGraph.getScaleDrawable("imagebtn_64", iGlrMetrics.sec_btnMPX()));
        sec_btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The panel buttons capture the row position at bind time. After rows move, they act
            // on whatever row is at that index until the row is bound again.
            sec_getImg(position);
          }
        });

        sec_btn = (ImageButton) lView.findViewById(R.id.btn_cam);
        sec_btn.setImageDrawable(AppGraph.getScaleDrawable("camera_64", iGlrMetrics.sec_btnMPX()));
        sec_btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            sec_getCam(position);
          }
        });

        sec_btn = (ImageButton) lView.findViewById(R.id.btn_edit);
        // The edit and delete buttons exist only for sections with a Rid. The unsorted group shows
        // only the picture and camera buttons.
        if (lvwItem.rowHdr.Rid().length() > 0) {
          sec_btn.setImageDrawable(AppGraph.getScaleDrawable("edit_sec_64", iGlrMetrics.sec_btnMPX()));
          sec_btn.setVisibility(View.VISIBLE);
          sec_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              sec_startEdit(position);
            }
          });
        } else {
          sec_btn.setVisibility(View.GONE);
        }

        sec_btn = (ImageButton) lView.findViewById(R.id.btn_del);
        if (lvwItem.rowHdr.Rid().length() > 0) {
          // A section that still has images gets the trash_ex icon, matching the delete prompt's
          // note that its images will be moved.
          String drwName = (lvwItem.rowImgs.size() > 0 ? "trash_ex_64" : "trash_64");
          sec_btn.setImageDrawable(AppGraph.getScaleDrawable(drwName, iGlrMetrics.sec_btnMPX()));
          sec_btn.setVisibility(View.VISIBLE);
          sec_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              sec_startDel(position);
            }
          });
        } else {
          sec_btn.setVisibility(View.GONE);
        }

        // Common parameters for ICON buttons
        sec_btn = (ImageButton) lView.findViewById(R.id.btn_img);
        // One LayoutParams object with the shared margins is applied to every visible panel
        // button. Hidden buttons keep their layout defaults.
        LinearLayout.LayoutParams btnPars = (LinearLayout.LayoutParams) sec_btn.getLayoutParams();
        rect = iGlrMetrics.sec_btn_mrMPX();
        btnPars.setMargins(rect.left, rect.top, rect.right, rect.bottom);

        sec_btn.setLayoutParams(btnPars);
        sec_btn = (ImageButton) lView.findViewById(R.id.btn_cam);
        sec_btn.setLayoutParams(btnPars);
        sec_btn = (ImageButton) lView.findViewById(R.id.btn_edit);
        if (sec_btn.getVisibility() == View.VISIBLE) sec_btn.setLayoutParams(btnPars);
        sec_btn = (ImageButton) lView.findViewById(R.id.btn_del);
        if (sec_btn.getVisibility() == View.VISIBLE) sec_btn.setLayoutParams(btnPars);

        // IMAGES RECYCLER =========================================================================
        RecyclerView recyclerView = (RecyclerView) lView.findViewById(R.id.recyc_vw);
        recyclerView.setHasFixedSize(true);
        // LayoutManager
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        // ADAPTER
        GlrRvwAdapter rvwAdapter = new GlrRvwAdapter(getContext(), lvwItem.rowImgs);
        recyclerView.setAdapter(rvwAdapter);
        // This tag is how add_newIco, img_doMoveto and img_renRec find this row's recycler by
        // section Rid.
        recyclerView.setTag("rvw_" + lvwItem.rowHdr.Rid());
        // Scroll to the last processed image
        if (processed_glr_img.length() > 0) {
          TRowCol imgPos = img_posByRid(processed_glr_img);
          if (imgPos.isValid() && imgPos.row == position) {
            if (imgPos.col < lvwItem.rowImgs.size()) {
              recyclerView.scrollToPosition(imgPos.col);
            }
            processed_glr_img = "";
          }
        }

        recyclerView.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
          @Override public boolean onDown(MotionEvent ev) {
            sec_hidePults();
            // Returning false lets the ListView keep handling the gesture, while a touch on the
            // images still closes any open panel.
            return false;  // Allow ListView scroll to process long touches
          }
        });


      }
      return lView;
    }  // getView
  }  // GlrLvwAdapter
  // RECYCLER VIEW ADAPTER =======================================================================
  private class GlrRvwAdapter extends RecyclerView.Adapter<GlrRvwAdapter.ViewHolder> {
    private ArrayList<TDbImg> imgs;
    private Context context;

    public GlrRvwAdapter(Context context, ArrayList<TDbImg> imgs) {
      this.imgs = imgs;
      this.context = context;
    }
    @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      // Build view
      View lView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.glr_img, viewGroup, false);

      ViewHolder vHolder = new ViewHolder(lView);
      return vHolder;
    }

    /**
     * The image number shown starts at 1. Captions longer than 15 characters are shortened by
     * makeAutoCaption and followed by "...". Example: position 0 with caption "Cat" shows "1.
     * Cat".
     */
    @Override public void onBindViewHolder(ViewHolder viewHolder, final int imgPos) {
      TDbImg clImg = imgs.get(imgPos);
      String iCap = (clImg.Cap().length() > 15 ?
        AppMisc.makeAutoCaption(clImg.Cap(), 15) + "..." : clImg.Cap());
      viewHolder.gcap.setText(Integer.toString(imgPos+1) + ". " + iCap);
      viewHolder.gimg.setScaleType(ImageView.ScaleType.FIT_CENTER);

      // The stored bytes are decoded again on every bind, and each image is shown in a square
      // whose side comes from iGlrMetrics.img_szMPX().
      Bitmap bf=BitmapFactory.decodeByteArray(clImg.ico,0,clImg.ico.length);
      // Custom recycler ico bitmap dimension
      int szPx = iGlrMetrics.img_szMPX();
      LinearLayout.LayoutParams glrPars = new LinearLayout.LayoutParams(szPx, szPx);
      viewHolder.gimg.setLayoutParams(glrPars);

      viewHolder.gimg.setImageBitmap(bf);
      // GESTURE DETECTOR ======================================================
      viewHolder.itemView.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
        @Override public boolean onDown(MotionEvent ev) {
          sec_hidePults();
          // Returning true from onDown lets the gesture continue, so the long press can be
          // detected.
          return true;  // return true so other events will happen
        }

        @Override public void onLongPress(MotionEvent ev) {
          // The row is found again from the image's own section Rid. imgPos is the adapter
          // position captured when this view was bound.
          int secPos = sec_posByRid(imgs.get(imgPos).Sec());
          startItemContext(secPos, imgPos);
        }
      });
    }

    @Override public int getItemCount() {
      return imgs.size();
    }

    /**
     * Caches the caption and image views of one strip item, so binding does not search the layout
     * each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      private TextView gcap;
      private ImageView gimg;

      public ViewHolder (View v) {
        super(v);

        gcap = (TextView) v.findViewById(R.id.gcap);
        gimg = (ImageView) v.findViewById(R.id.gimg);
      }
    }
  }  // GlrRvwAdapter
}
