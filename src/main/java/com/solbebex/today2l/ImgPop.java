/*
 * Shows a stored image in a small white popup. The constructor inflates the layout and looks the
 * image up by name through Dbs. It decodes the record's ico bytes and scales them to the size from
 * iImgPopMetrics, or uses a built-in question image when there is no record or the bytes are
 * empty. Tapping the image dismisses the popup, and show places it at the right of the window that
 * the given view belongs to.
 */
package com.solbebex.today2l;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

@SuppressWarnings("deprecation")
public class ImgPop extends PopupWindow {

    @SuppressLint("NewApi")
    public ImgPop(final Context aContext, String aImgName, Boolean... aFcsbl){
        super(aContext);
        final LayoutInflater _inflater = LayoutInflater.from(aContext);
        final View _popwRoot = _inflater.inflate(R.layout.pop_img, null);
        setContentView(_popwRoot);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        final View content = getContentView();
        setFocusable((aFcsbl.length>0) ? aFcsbl[0] : false);
        // On Lollipop and later the white background and an elevation from px_forDevice(10) go on
        // the popup window itself; earlier releases paint the layout's popwRoot view white
        // instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            setElevation(AppMetrics.px_forDevice(10));
        }else {
            View _popwRoot2 = content.findViewById(R.id.popwRoot);
            _popwRoot2.setBackground(new ColorDrawable(Color.WHITE));
        }
        final Dbs _dbs=new Dbs();
        TDbImg _img_rec=_dbs.img_getRec(aImgName);
        ImageView img=(ImageView) content.findViewById(R.id.img);
        LinearLayout.LayoutParams _lp=(LinearLayout.LayoutParams) img.getLayoutParams();
        // The image view is made square, with both sides set to the size from iImgPopMetrics.
        _lp.width =_lp.height = iImgPopMetrics.img_szMPX();
        img.setLayoutParams(_lp);
        // A record with an empty ico array counts as missing and falls back to the built-in image.
        if(_img_rec!=null && _img_rec.ico.length>0){
            Bitmap bmp = BitmapFactory.decodeByteArray(_img_rec.ico, 0, _img_rec.ico.length);
            img.setImageDrawable(AppGraph.getScaleDrawableAR(bmp,iImgPopMetrics.img_szMPX()));
        }else{
            img.setImageDrawable(AppGraph.getScaleDrawableAR("questions_128",iImgPopMetrics.img_szMPX()));
        }
        img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ImgPop.this.dismiss();
            }
        });

    }

    /**
     * Offsets the popup 10 pixels in from the right edge and 0 from the vertical centre of the
     * window that root_v belongs to.
     */
    public void show(View root_v){
        showAtLocation(root_v,Gravity.RIGHT | Gravity.CENTER_VERTICAL,10,0);
    }

}
