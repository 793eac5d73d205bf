package com.cyveno.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Shows the selected records as HTML in a WebView and sends that WebView to the system print
 * dialog. Records come through the static mRecordsToPrint, which must be set before this activity
 * starts; it is sorted in place.
 */
public class PdfActivity extends BaseActivity {
    public static ArrayList<DiaryRecord> mRecordsToPrint;
    Button mGeneratePdf;
    private WebView webView;
    int mPageOrder = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_print);

        //Nothing to print
        if (mRecordsToPrint == null) {
            // getPrintingHtml sorts the list first thing, so without records the activity closes
            // here.
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Setting enabled the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addInset();

        //Finding the WebView and the generate PDF button
        webView = findViewById(R.id.tos_web_view);
        mGeneratePdf = findViewById(R.id.generate_pdf);

        //If clicked on generate pdf
        mGeneratePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PdfActivity.this, getString(R.string.select_pdf), Toast.LENGTH_LONG).show();
                //Method for web print from the WebView
                createWebPrintJob(webView);
            }
        });
        // Printing stays disabled until onPageFinished, so the print adapter never gets a
        // half-loaded page.
        mGeneratePdf.setEnabled(false);

        //Disabling JavaScript
        webView.getSettings().setJavaScriptEnabled(false);
        //Allowing file access so attachment images can be shown
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        //Creating a new WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            /*If you click on any links it will be disabled as we are using the WebView
             * here we will return true so it means we are overriding it*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView on the generated page, so the credit link
                // cannot navigate away from what will be printed.
                return true;
            }

            /*If you click on any links it will be disabled as we are using the WebView
             * here we will return true so it means we are overriding it*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older-platform overload of the same callback; it also returns true so link
                // handling matches on every API level.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //After Web View is fully loaded
                //Here we will make button enable
                mGeneratePdf.setEnabled(true);
            }
        });

        //Showing the HTML
        loadWebHtml();
    }

    void loadWebHtml() {
        // Rebuilt on each call, so a new page order takes effect on the next load.
        String html = getPrintingHtml();
        //Showing the HTML
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            showPageOrderSelector();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one HTML document: the title, then for each record a date heading, its encoded text
     * and its attachment images, then a credit link. Newlines become <br/> at the end because
     * htmlEncode keeps them and HTML would otherwise collapse them.
     */
    String getPrintingHtml() {

        File attachmentsPath = new File(getFilesDir(), "attachments");
        // 0 is "oldest first", the first entry of the page order dialog; any other value uses the
        // reverse order.
        if(mPageOrder == 0) {
            Collections.sort(mRecordsToPrint, new DiaryRecordComparator());
        }else {
            Collections.sort(mRecordsToPrint, new DiaryRecordReverseComparator());
        }

        String htmlDocument = null;
        if (mRecordsToPrint != null) {

            String title = getIntent().getStringExtra("title");
            if (title == null || title.isEmpty()) {
                // A missing or empty title extra falls back to "Diary".
                title = "Diary";
            }
            //HTML header with the page style
            htmlDocument = "<html><style> @page {      size: A4;      margin: 12mm;     } p.contentstyle {  margin-top: 20px;  margin-bottom: 20px;  margin-right: 00px;  margin-left: 00px;}a:link {  color: black;} </style><body>";
            //Title
            String titleHtml = "<h1 style=\"text-align:center;\">" + TextUtils.htmlEncode(title) + "</h1>";
            htmlDocument += titleHtml;
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            for (DiaryRecord record : mRecordsToPrint) {
                //Adding date
                calendar.set(Calendar.DAY_OF_YEAR, record.mDayOfYear);
                calendar.set(Calendar.MONTH, record.mMonth);
                calendar.set(Calendar.YEAR, record.mYear);
                String dateTitle = formatter.format(calendar.getTime());
                String dateTitleHtml = "<p><i><h3 style=\"text-align:center;\">" + dateTitle + "</h2></i></p>";
                htmlDocument += dateTitleHtml;

                //Adding content
                String content = record.mContent == null ? "" : TextUtils.htmlEncode(record.mContent);
                // Text is HTML-encoded so characters like < or & in an entry print literally
                // instead of acting as markup; null content prints as an empty paragraph.
                String pageContentHtml = "<p class=\"contentstyle\">" + content + "</p><br/><br/>";
                htmlDocument += pageContentHtml;

                //Adding attachments
                ArrayList<String> attachmentList = record.getAttachments(attachmentsPath.getAbsolutePath());
                String attachmentsHtml = "";
                for (String file : attachmentList) {
                    // Every image is 400 px high. The path is encoded so a quote in a file name
                    // cannot end the single-quoted attribute.
                    attachmentsHtml += String.format("<div style=\"text-align:center;margin-top: 5px;margin-bottom: 5px;\"><img src='file://%s' height = '400'/></div>", TextUtils.htmlEncode(file));
                }

                Utils.log("HTML image : " + attachmentsHtml);
                htmlDocument += attachmentsHtml;

            }

            //Credit link to this app
            String creditPlain = "Created using " + getString(R.string.app_name);
            String creditAppLink = "https://play.google.com/store/apps/details?id=" + getPackageName()
                    + "&utm_source=pdf";
            String credit = "<div " + "style=\"text-align:center\"><a href=\"" + creditAppLink
                    + "\">" + creditPlain + "</a></div>";

            htmlDocument += "<br/><br/>" + credit;

            htmlDocument += "</body></html>";
        }

        //Returning the HTML
        return htmlDocument.replace("\n", "<br/>");
    }

    private void createWebPrintJob(WebView webView) {

        //Creating PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        //Creating PrintDocumentAdapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("MyDocument");
        String jobName = getString(R.string.app_name) + " PDF Output";

        //Creating a print job with name and adapter instance
        if (printManager != null) {
            // The page defaults to A4 in color; the user picks the PDF destination in the system
            // dialog, as the toast asks.
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build());
        }
    }

    public void showPageOrderSelector() {
        final String[] pages = new String[]{getString(R.string.oldest_first), getString(R.string.newest_first)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.page_order);
        // mPageOrder changes as soon as an item is tapped; the HTML is rebuilt only when OK is
        // pressed.
        builder.setSingleChoiceItems(pages, mPageOrder, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPageOrder = which;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                 loadWebHtml();
            }
        });

        builder.show();
    }
}
