/*
 * Dialog that sends a report about one item, taking the reason from a spinner and an optional
 * explanation from a text field. newInstance stores the item id and report type in the fragment
 * arguments, and onCreate reads them back. The send button starts a ReportTask on TaskExecutor's
 * short pool, which shows progress, calls the repository off the UI thread, and then shows a toast
 * for the result.
 */
package com.zalvarex.ohmygif;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalvarex.common.async.AsyncTaskBase;
import com.zalvarex.view.binding.ViewBinder;
import com.zalvarex.ohmygif.data.ContentRepository;
import com.zalvarex.ohmygif.data.RemoteResult;
import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

/**
 * Dialog for reporting an item. A reportType of 2 shows the comment reasons. Type 1 sends through
 * reportGif and every other type through reportComment.
 */
public class ReportDialog extends ActionDialog
{
    private ContentRepository repository;
    long comicId;
    private int reportType;

    public static ReportDialog newInstance(long comicId, int reportType)
    {
        ReportDialog dialog = new ReportDialog();

        Bundle args = new Bundle();
        // The argument keys must match the ones read back in onCreate, or the id and type come
        // back as 0.
        args.putLong("OkIMyBtBs7NS8mas9kg", comicId);
        args.putInt("OliKifasnu8jsfg7", reportType);
        dialog.setArguments(args);

        return dialog;
    }

    private ReportViewHolder reportHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comicId = getArguments().getLong("OkIMyBtBs7NS8mas9kg");
        reportType = getArguments().getInt("OliKifasnu8jsfg7");

        repository = ContentRepository.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds the spinner and text field here; onDestroyView drops the holder again.
        reportHolder = new ReportViewHolder(view);

        boolean commentReport = reportType == 2;

        // The reasons list is chosen from the report type, while the send path is chosen in
        // ReportTask.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), commentReport ? R.array.report_comment_reasons : R.array.report_reasons, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportHolder.reasonSpinner.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        reportHolder = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gif_report_dialog;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_report);
    }

    @Override
    protected String getMessage() {
        return null;
    }

    @Override
    protected int getPositiveTextId() {
        return R.string.send;
    }

    @Override
    protected int getNegativeTextId() {
        return 0;
    }

    @Override
    protected void onPositiveClicked(View positiveButton) {
        // Reads the selected reason and the text now, so later edits to the fields do not affect
        // the report being sent.
        new ReportTask(
                repository,
                comicId,
                reportType,
                reportHolder.reasonSpinner.getSelectedItem().toString(),
                reportHolder.explainEdit.getText().toString()).executeOnExecutor(TaskExecutor.getShortPool(), new Void[0]);
    }

    @Override
    protected void onNegativeClicked(View negativeButton) {

    }

    /**
     * Non-static so it can call the dialog's showProgress, hideProgress and dismiss; its values
     * are copied at click time.
     */
    private final class ReportTask extends AsyncTaskBase<Void, Void, RemoteResult>
    {
        private final ContentRepository reportService;
        private final long comicId;
        private final String reasonText;
        private final String explanationText;
        private final int reportType;

        public ReportTask(ContentRepository reportService, long comicId, int reportType, String reasonText, String explanationText) {
            this.reportService = reportService;
            this.comicId = comicId;
            this.reasonText = reasonText;
            this.explanationText = explanationText;
            this.reportType = reportType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected RemoteResult doInBackground(Void... params) {
            // Only type 1 goes to reportGif; every other value, 2 included, goes to reportComment.
            switch (reportType)
            {
                case 1:
                    return reportService.reportGif(comicId, reasonText, explanationText);
                default:
                    return reportService.reportComment(comicId, reasonText, explanationText);
            }
        }

        @Override
        protected void onPostExecute(RemoteResult result)
        {
            super.onPostExecute(result);

            // A report that was sent or was already reported closes the dialog; any exception from
            // dismiss is ignored.
            if (result.isOk()) {
                Toast.makeText(reportService.getContext(), R.string.image_report_sent, Toast.LENGTH_SHORT).show();
                try{ dismiss(); } catch (Exception ex) {}
            }
            else if (result.isUnavailable()) {
                Toast.makeText(reportService.getContext(), R.string.image_report_error_already_reported, Toast.LENGTH_SHORT).show();
                try{ dismiss(); } catch (Exception ex) {}
            }
            else if (result.isNoNetwork()) {
                Toast.makeText(reportService.getContext(), R.string.image_report_error_no_internet, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(reportService.getContext(), R.string.image_report_sent_failed, Toast.LENGTH_SHORT).show();
            }

            // Skips hideProgress when the view was destroyed before the task finished.
            if (reportHolder != null) {
                hideProgress();
            }
        }

    }

    private static final class ReportViewHolder extends ViewBinder {

        Spinner reasonSpinner;
        EditText explainEdit;

        public ReportViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindView(View view)
        {
            // Fills the two fields from the inflated report layout.
            reasonSpinner = (Spinner)view.findViewById(R.id.report_spinner);
            explainEdit = (EditText)view.findViewById(R.id.report_explain_et);
        }
    }
}
