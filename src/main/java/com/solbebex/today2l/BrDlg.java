/*
 * Shows a modal progress dialog that copies records between the local database and a backup file,
 * in either direction, on a worker thread. newInstance packs the ID, title and path into
 * arguments, and onViewCreated reads them back to fill the labels and reset both progress bars.
 * The first onResume locks rotation and starts process_backup or process_restore. Each worker
 * walks tables 1 to objectCnt, posting table and record counters to the main thread, then
 * process_complete reports to the host through OnCompleteListener, restores rotation and dismisses
 * the dialog. The host activity must implement OnCompleteListener; this is checked on attach.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Progress dialog that runs a backup (ACTION_BACKUP_LOCAL) or a restore (ACTION_RESTORE_LOCAL)
 * between the file in "dlg_path" and the tables counted by DbrTools, reporting the result to the host activity.
 */
public class BrDlg extends DialogFragment {
    /**
     * The host receives DLG_RET_OK or DLG_RET_NO plus a record whose ID is the action that ran and
     * whose tag is the backup file path.
     */
    public interface OnCompleteListener {
        void onCompleteBrDlg(int result_code, TBaseDlgResultRec base_rec);
    }

    /**
     * Set by checkListener during attach and called from process_complete, so the dialog must be
     * attached to an activity that implements the interface before a worker finishes.
     */
    private OnCompleteListener completeListener;

    /**
     * Read from the "dlg_path" argument, passed to Dbr for both directions, shown in lblCPath and
     * returned as the result tag.
     */
    private String backupFile = "";
    /**
     * Table-level bar: its max is the table count, and after each table finishes its progress is
     * set to that table's number.
     */
    private ProgressBar objectProgressBar;
	/**
	 * Record-level bar: cleared before each table, its max set to that table's record count, then
	 * stepped once per record copied.
	 */
	private ProgressBar processProgressBar;
    /**
     * Handed to AppMisc.restoreScreenRotation both on completion and on dismiss.
     */
    private int storedOrientation = -1;
	/**
	 * Set from "dlg_id"; onResume compares it with ACTION_BACKUP_LOCAL and ACTION_RESTORE_LOCAL,
	 * and it is returned as the result record's ID.
	 */
	private int brAction = -1;
	/**
	 * Set on the first onResume so a single worker thread is started per dialog instance, however
	 * many times it resumes.
	 */
	private boolean brStarted = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // for API >=23
        if (context instanceof Activity)
        {
            // The version checks let only one of the two onAttach overloads call checkListener, so
            // the listener is assigned once at any API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkListener((Activity) context);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // for API < 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkListener(activity);
        }
    }

    /**
     * A host without the interface fails at attach time with a ClassCastException whose message is
     * the activity's toString followed by AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER.
     */
    private void checkListener(Activity activity){
        try {
            completeListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }


    /**
     * The record's ID, title and path travel as arguments so they survive re-creation. The ID
     * picks the action: backup or restore, any other value runs nothing.
     */
    public static BrDlg newInstance(TBrDlgRec rec)
	{
		BrDlg dlg = new BrDlg();

		// onViewCreated reads getArguments() directly, so a dialog that is going to be shown needs
		// a non-null record here.
		if (rec != null)
        {
            Bundle args = new Bundle();
			args.putInt("dlg_id", rec.ID);
			args.putString("dlg_title", rec.title);
			args.putString("dlg_path", rec.path);
			dlg.setArguments(args);
        }

		return dlg;
	}


    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Dialog dlg = getDialog();
        // The title feature must be requested before the content view is set; the layout carries
        // its own title label, lblTitle, instead.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return inflater.inflate(R.layout.dlg_br, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

		// Defaults are an empty path and action 0, which matches neither action, so onResume then
		// starts no worker.
		this.backupFile = args.getString("dlg_path", "");
		this.brAction = args.getInt("dlg_id", 0);

		TextView dlgTitle = view.findViewById(R.id.lblTitle);
        // The title goes through Html.fromHtml, so rec.title may carry simple markup.
        dlgTitle.setText(Html.fromHtml(args.getString("dlg_title", "")), TextView.BufferType.SPANNABLE);
        iDlgTtlMetrics.setCommonDlgTitleParams(null, dlgTitle, null);


		TextView lbl = view.findViewById(R.id.lblFile);
        lbl.setText(getResources().getString(R.string.w_file) + ": ");

        lbl = view.findViewById(R.id.lblCPath);
        lbl.setText(this.backupFile);

        lbl = view.findViewById(R.id.lblTObjectsTtl);
        lbl.setText(getResources().getString(R.string.p_br_objects_total) + ": ");

        lbl = view.findViewById(R.id.lblTObjectsCnt);
        // Stays "?" until a worker starts and writes the table count here.
        lbl.setText("?");

        lbl = view.findViewById(R.id.lblCObjectTtl);
        lbl.setText(getResources().getString(R.string.p_br_current_object) + ": ");

        lbl = view.findViewById(R.id.lblCObjectVal);
        lbl.setText("");

        lbl = view.findViewById(R.id.lblCProcessTtl);
		lbl.setText(getResources().getString(R.string.p_br_current_process) + ": ");

        lbl = view.findViewById(R.id.lblCProcessVal);
        lbl.setText("");

        this.objectProgressBar = view.findViewById(R.id.pbo);
        this.objectProgressBar.setProgress(0);

		this.processProgressBar = view.findViewById(R.id.pbp);
		this.processProgressBar.setProgress(0);
	}

    @Override
    public void onResume()
    {
        super.onResume();

        // Rotation stays locked for the whole run; process_complete and onDismiss restore it.
        AppMisc.disableScreenRotation(getActivity(), true);

        // The worker starts on the first resume only; a later resume,
        // after the user left the app and came back, leaves the running worker alone.
        if (this.brStarted) return;
        this.brStarted = true;
        // Any other action value leaves the dialog open with empty counters, because
        // process_complete is reached only from a worker thread.
        if (this.brAction == AppConf.ACTION_BACKUP_LOCAL) {
            process_backup();
        } else if (this.brAction == AppConf.ACTION_RESTORE_LOCAL) {
            process_restore();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (getActivity() != null) {
            AppMisc.restoreScreenRotation(getActivity(), storedOrientation, true);
        }

        super.onDismiss(dialog);
    }

    private void process_backup() {
        // If this Dbr is not ok, or the table count below is not positive, no thread is started
        // and the listener is never called.
        final Dbr dbr = new Dbr(this.backupFile);
        if (dbr.isOk())
        {
            // Tables are numbered from 1. processElement copies only IDs 1 to 5; any higher ID
            // matches no case and only advances the table bar.
            final int objectCnt = DbrTools.dbs_tableCount();

            if (objectCnt > 0)
            {
                TextView lbl = this.getView().findViewById(R.id.lblTObjectsCnt);
                lbl.setText(Integer.toString(objectCnt));
                this.objectProgressBar.setMax(objectCnt);

                // Created while onResume runs on the main thread, so its posts run there; it is
                // used to advance the table bar after each table.
                final Handler mHandler = new Handler();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Records are appended only after the backup file is prepared. If
                        // preparing fails, the host gets DLG_RET_NO and no table is touched.
                        if (DbrTools.dbr_prepareForBackup(dbr))
                        {
                            // Tables run strictly in order, and the label for each is posted
                            // before its records are copied. With objectCnt 5 the table label
                            // reads 1/5 through 5/5.
                            for (int i = 1; i <= objectCnt; i++) {
                                say_curr_obj(i);
                                processElement(i);
                            }

                            // The completion callback is sent to the main thread because the
                            // listener updates UI; DLG_RET_OK means every table was processed.
                            BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    process_complete(AppConf.DLG_RET_OK);
                                }
                            });
                        }
                        else {
                            BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    process_complete(AppConf.DLG_RET_NO);
                                }
                            });
                        }
                    }

                    // Posts the table counter to the UI thread, since say_currObj changes a view.
                    private void say_curr_obj(final int curr)
                    {
                        BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                say_currObj(curr, objectCnt);
                            }
                        });
                    }

                    // Runs before every table so that progress and max start from zero rather than
                    // carrying over the previous table's count.
                    private void reset_pbp()
                    {
                        BrDlg.this.processProgressBar.setProgress(0);
                        BrDlg.this.processProgressBar.setMax(0);
                    }

                    // Posts the record counter to the UI thread, since say_currProc changes a
                    // view.
                    private void say_curr_proc(final int curr, final int ttl)
                    {
                        BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                say_currProc(curr, ttl);
                            }
                        });
                    }

                    // Reads one table from the local database with a dbs_get*List call and appends
                    // each record to the backup file with the matching dbr_appendDb* call. For
                    // example, with 3 image records the process label shows 1/3, 2/3, 3/3 and the
                    // bar reaches 3.
                    private void processElement(final int objId)
                    {
                        int cnt = 0;

                        reset_pbp();

                        switch (objId) {
                            case 1:
                                ArrayList<TDbImg> m_img = DbrTools.dbs_getImgList();
                                BrDlg.this.processProgressBar.setMax(m_img.size());
                                while (cnt < m_img.size()) {
                                    DbrTools.dbr_appendDbImg(dbr, m_img.get(cnt));
                                    cnt++;
                                    // The total is read back from the bar's max, which was set to
                                    // the list size just before the loop.
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 2:
                                ArrayList<TDbLse> m_lse = DbrTools.dbs_getLseList();
                                BrDlg.this.processProgressBar.setMax(m_lse.size());
                                while (cnt < m_lse.size()) {
                                    DbrTools.dbr_appendDbLse(dbr, m_lse.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 3:
                                ArrayList<TDbMsn> m_msn = DbrTools.dbs_getMsnList();
                                BrDlg.this.processProgressBar.setMax(m_msn.size());
                                while (cnt < m_msn.size()) {
                                    DbrTools.dbr_appendDbMsn(dbr, m_msn.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 4:
                                ArrayList<TDbMtb> m_mtb = DbrTools.dbs_getMtbList();
                                BrDlg.this.processProgressBar.setMax(m_mtb.size());
                                while (cnt < m_mtb.size()) {
                                    DbrTools.dbr_appendDbMtb(dbr, m_mtb.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 5:
                                ArrayList<TDbSec> m_sec = DbrTools.dbs_getSecList();
                                BrDlg.this.processProgressBar.setMax(m_sec.size());
                                while (cnt < m_sec.size()) {
                                    DbrTools.dbr_appendDbSec(dbr, m_sec.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;
                        }

                        // The table bar is set to the table ID itself, so after table 3 of 5 it
                        // shows 3 of 5 filled.
                        mHandler.post(new Runnable() {
                            public void run() {
                                BrDlg.this.objectProgressBar.setProgress(objId);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Mirrors process_backup with the direction reversed: the local database is prepared, then
     * each table is read from the backup file and inserted record by record.
     */
    private void process_restore() {
        final Dbr dbr = new Dbr(this.backupFile);
        if (dbr.isOk())
        {
            final int objectCnt = DbrTools.dbs_tableCount();

            if (objectCnt > 0)
            {
                TextView lbl = this.getView().findViewById(R.id.lblTObjectsCnt);
                lbl.setText(Integer.toString(objectCnt));
                this.objectProgressBar.setMax(objectCnt);

                final Handler mHandler = new Handler();

                new Thread(new Runnable() {

                    // A single Dbs instance is created with the worker and shared by all five
                    // table cases for their inserts.
                    Dbs dbs = new Dbs();

                    @Override
                    public void run() {
                        // The local database is prepared before any insert. If preparing fails,
                        // DLG_RET_NO is reported and no table is read from the file.
                        if (DbrTools.dbs_prepareForRestore())
                        {
                            for (int i = 1; i <= objectCnt; i++) {
                                say_curr_obj(i);
                                processElement(i);
                            }

                            BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    process_complete(AppConf.DLG_RET_OK);
                                }
                            });
                        }
                        else
                        {
                            BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    process_complete(AppConf.DLG_RET_NO);
                                }
                            });
                        }
                    }

                    private void say_curr_obj(final int curr)
                    {
                        BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                say_currObj(curr, objectCnt);
                            }
                        });
                    }

                    private void reset_pbp()
                    {
                        BrDlg.this.processProgressBar.setProgress(0);
                        BrDlg.this.processProgressBar.setMax(0);
                    }

                    private void say_curr_proc(final int curr, final int ttl)
                    {
                        BrDlg.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                say_currProc(curr, ttl);
                            }
                        });
                    }

                    // Reads one table from the backup file with a dbr_get*List call and inserts
                    // each record as is through the matching Dbs *_addRecAsIs method, stepping the
                    // record bar and label per record.
                    private void processElement(final int objId)
                    {
                        int cnt = 0;

                        reset_pbp();

                        switch (objId) {
                            case 1:
                                ArrayList<TDbImg> m_img = DbrTools.dbr_getImgList(dbr);
                                BrDlg.this.processProgressBar.setMax(m_img.size());
                                while (cnt < m_img.size()) {
                                    dbs.img_addRecAsIs(m_img.get(cnt));
                                    cnt++;
                                    // The total is the bar's max, just set to the size of the list
                                    // read from the file.
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 2:
                                ArrayList<TDbLse> m_lse = DbrTools.dbr_getLseList(dbr);
                                BrDlg.this.processProgressBar.setMax(m_lse.size());
                                while (cnt < m_lse.size()) {
                                    dbs.lse_addRecAsIs(m_lse.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 3:
                                ArrayList<TDbMsn> m_msn = DbrTools.dbr_getMsnList(dbr);
                                BrDlg.this.processProgressBar.setMax(m_msn.size());
                                while (cnt < m_msn.size()) {
                                    dbs.msn_addRecAsIs(m_msn.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 4:
                                ArrayList<TDbMtb> m_mtb = DbrTools.dbr_getMtbList(dbr);
                                BrDlg.this.processProgressBar.setMax(m_mtb.size());
                                while (cnt < m_mtb.size()) {
                                    dbs.mtb_addRecAsIs(m_mtb.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;

                            case 5:
                                ArrayList<TDbSec> m_sec = DbrTools.dbr_getSecList(dbr);
                                BrDlg.this.processProgressBar.setMax(m_sec.size());
                                while (cnt < m_sec.size()) {
                                    dbs.sec_addRecAsIs(m_sec.get(cnt));
                                    cnt++;
                                    say_curr_proc(cnt, BrDlg.this.processProgressBar.getMax());
                                    BrDlg.this.processProgressBar.incrementProgressBy(1);
                                }
                                break;
                        }

                        // As in backup, the table bar progress becomes the finished table's ID.
                        mHandler.post(new Runnable() {
                            public void run() {
                                BrDlg.this.objectProgressBar.setProgress(objId);
                            }
                        });
                    }

                }).start();
            }
        }
    }

    /**
     * Renders "current/total" as colored HTML into lblCObjectVal, so current 2 and total 5 shows
     * 2/5. It touches a view, so every caller reaches it through runOnUiThread.
     */
    private void say_currObj(int current, int total)
    {
        TextView lbl = this.getView().findViewById(R.id.lblCObjectVal);

        String s = "<font color='#0080C0'>" + Integer.toString(current)
                + "</font><font color='#0080C0'>/" + Integer.toString(total) + "</font>";

        lbl.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
    }

    /**
     * Same format for the record counter in lblCProcessVal, for example 12/40 while copying the
     * twelfth of forty records.
     */
    private void say_currProc(int current, int total)
    {
        TextView lbl = this.getView().findViewById(R.id.lblCProcessVal);

        String s = "<font color='#0080C0'>" + Integer.toString(current)
                + "</font><font color='#0080C0'>/" + Integer.toString(total) + "</font>";

        lbl.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
    }

    /**
     * Always invoked on the main thread by a worker's final runOnUiThread post, with DLG_RET_OK
     * after every table ran or DLG_RET_NO when preparation failed.
     */
    private void process_complete(int process_result)
	{
		TBaseDlgResultRec rec = new TBaseDlgResultRec();
		rec.ID = brAction;
		rec.tag = this.backupFile;
        // The host is notified first, before rotation is restored and before the dialog is
        // dismissed.
        this.completeListener.onCompleteBrDlg(process_result, rec);

        AppMisc.restoreScreenRotation(getActivity(), storedOrientation, true);

        // The dismiss is posted to a main-thread Handler to run 100 ms later instead of running
        // inside this call; onDismiss then restores rotation again.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();
            }
        }, 100  );
	}
}
