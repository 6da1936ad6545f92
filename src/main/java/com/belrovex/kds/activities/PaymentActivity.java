/*
 * Shows a purchase confirmation page for one ticket in a WebView and lets the user submit it to a
 * payment portal. onCreate reads two JSON intent extras, "data" (holding the transaction) and
 * "ticket", decodes them with Gson and passes them to getPurchaseHTML, which builds a whole HTML
 * page from them. That page lists the route, departure, fare and seats and holds a form that posts
 * the transaction ID to the portal URL. initView has to run before the page loads, because it
 * wires the WebView's two clients (which share mLoading to show load progress), enables JavaScript
 * and registers WebAppInterface so loaded pages can close this screen.
 */
package com.belrovex.kds.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrovex.kds.R;
import com.belrovex.kds.dto.payment.Data;
import com.belrovex.kds.dto.payment.Transaction;
import com.belrovex.kds.dto.tickets.MyTicket;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PaymentActivity extends AppCompatActivity {
    private static final String TAG = "PaymentActivity";
    private WebView mWebView;
    private MyTicket myTicket;
    /**
     * Progress bar found in initView and driven by both clients: indeterminate while a page
     * starts, then a 0 to 100 value as progress arrives, hidden when the page finishes.
     */
    private ProgressBar mLoading;
    /**
     * Runs for every page load in this WebView, including the portal page reached when the form
     * posts, so the bar reappears for each navigation.
     */
    WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoading.setIndeterminate(true);
            mLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading.setVisibility(View.GONE);
        }
    };
    /**
     * Progress reports switch the bar out of indeterminate mode; newProgress is already in the 0
     * to 100 range that matches the max set in initView.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mLoading.setIndeterminate(false);
            mLoading.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Must come before the page is loaded below, since the client callbacks that fire during
        // loading use mLoading and mWebView, which initView assigns.
        initView();
        setTitle("Purchase Ticket");
        // Throws if the activity's theme provides no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Both extras are required: Gson returns null for a null JSON string, and the next line
        // would then throw on data.
        Data data = new Gson().fromJson(getIntent().getStringExtra("data"), Data.class);
        Transaction transaction = data.getTransaction();
        // Assigned to the field before getPurchaseHTML runs, because that method reads the ticket
        // through this.myTicket rather than a parameter.
        myTicket = new Gson().fromJson(getIntent().getStringExtra("ticket"), MyTicket.class);
        String html = getPurchaseHTML(transaction);

        // The asset base URL makes any relative paths in the page resolve inside the app's bundled
        // www folder; a null history URL leaves the back list without a real address for this
        // page.
        mWebView.loadDataWithBaseURL("file:///android_asset/www/", html, "text/html", "UTF-8", null);
    }

    /**
     * Builds the page text from the ticket fields and the transaction; myTicket must already be
     * set, and its departure, seat and fare strings must be non-null.
     */
    private String getPurchaseHTML(Transaction transaction) {

        String transactionID = transaction.getTransactionID();
        // Adds spaces around each hyphen, so a route stored as "A-B" displays as "A - B".
        String route = this.myTicket.getRoute().replace("-"," - ");
        String deptDate = "";
        try {
            // Expects a local date and time with a literal T and seconds; anything else, such as a
            // value with a space instead of T, falls into the catch below.
            Date departureDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(this.myTicket.getDeptDateTime());
            // Twelve-hour clock with a marker, so a time of 14:30:00 prints as 02:30 PM in an
            // English locale.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");

            // Time first, then date; inside the paragraph the browser renders the newline as an
            // ordinary space.
            deptDate += timeFormat.format(departureDateTime) + "\n" + dateFormat.format(departureDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // Otherwise the raw parts either side of "T" or the first space are shown, time first.
            String[] dateAndTime = this.myTicket.getDeptDateTime().split("[T ]", 2);
            // A value with no separator leaves the first part empty, so the text begins with the
            // newline and shows only the date.
            deptDate += (dateAndTime.length > 1 ? dateAndTime[1] : "") + "\n" + dateAndTime[0];
        }
        String seatNo = this.myTicket.getSeatNo();
        String paymentPortal = transaction.getPaymentPortal();

        // Counts seats as comma-separated entries: "A1,A2,A3" gives 3, and an empty seat string
        // still gives 1 because split returns one element.
        int qty = this.myTicket.getSeatNo().split(",").length;

        String fare = "";

        // The per-seat price is integer division of the total, so a fare of "1000" over 3 seats
        // shows "333 X 3 = Rs. 1000/-"; the fare must be whole-number text or parseInt throws
        // NumberFormatException.
        fare += (Integer.parseInt(this.myTicket.getFare())/qty) + " X " + qty + " = " + "Rs. " + this.myTicket.getFare() + "/-";

        // Every ticket and transaction value is passed through TextUtils.htmlEncode, so characters
        // such as <, & and quotes show as text instead of breaking the markup or the single-quoted
        // attributes. The script hides the status label on load; clicking the button, which
        // defaults to a submit button inside the form, shows the label, hides the button and
        // returns true so the post goes ahead.
        String htmlCode = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n\n" +
                "    <title></title>\n" +
                "    <style type=\"text/css\">\n" +
                "        html {\n" +
                "            height: 100%;\n" +
                "        }\n" +
                "        body {\n" +
                "            overflow-x:hidden;\n" +
                "            text-align: center;\n" +
                "            position: absolute;\n" +
                "            font-family: arial, sans-serif;\n" +
                "    \n" +
                "            top: 0;\n" +
                "            bottom: 0;\n" +
                "            right: 0;\n" +
                "            left: 0;\n" +
                "        }\n" +
                "        .purchaseButton {\n" +
                "            color: white;\n" +
                "            padding: 15px 32px;\n" +
                "            text-align: center;\n" +
                "            display: inline-block;\n" +
                "            font-size: 16px;\n" +
                "            margin-bottom: 4px;\n" +
                "            background-color: rgb(255, 4, 4);\n" +
                "            border: solid 1px rgb(255, 4, 4);\n" +
                "            font-family: arial, sans-serif;\n" +
                "        }\n" +
                "        h2 {\n" +
                "            padding-top: 30px;\n" +
                "            font-family: arial, sans-serif;\n" +
                "        }\n" +
                "        .heading {\n" +
                "            font-size: 20px;\n" +
                "            font-family: arial, sans-serif;\n" +
                "        }\n" +
                "        .content {\n" +
                "            color: grey;\n" +
                "            font-family: arial, sans-serif;\n" +
                "        }\n" +
                "        #mainDiv {\n" +
                "            min-height:100%;\n" +
                "            background-repeat: no-repeat;\n" +
                "            position: relative;\n" +
                "            background-position: top;\n" +
                "            font-family: arial, sans-serif;\n" +
                "        \n" +
                "            width: auto;\n" +
                "            resize: both;\n" +
                "        }\n" +
                "        #dataDiv {\n" +
                "            text-align: center;\n" +
                "            position: absolute;\n" +
                "            background-attachment: cover;\n" +
                "            font-family: arial, sans-serif;\n" +
                "    \n" +
                "            right: 0;\n" +
                "            left: 0;\n" +
                "        }\n" +
                "        #formDiv {\n" +
                "            text-align: center;\n" +
                "            position: fixed;\n" +
                "            background-attachment: cover;\n" +
                "            font-family: arial, sans-serif;\n" +
                "            bottom: 0;\n" +
                "            right: 0;\n" +
                "            left: 0;\n" +
                "        }\n" +
                "    </style>\n\n" +
                "    <script type='text/javascript'>\n" +
                "      function myOnLoadFun()\n" +
                "      {\n" +
                "         document.getElementById('labelMsg').style.display = 'none';\n" +
                "      }\n" +
                "      function handleFormSubmisison(arg) {\n" +
                "         document.getElementById('labelMsg').style.display = 'block';\n" +
                "         document.getElementById('submitButton').style.display = 'none';\n" +
                "         return true;\n"+
                "      }\n"+
                "    </script>"+
                "</head>\n" +
                "<body onload=\"myOnLoadFun();\">\n" +
                "    <div class=\"row\" id=\"mainDiv\">\n" +
                "        <div id=\"dataDiv\">\n" +
                "            <h2 style=\"color:#ff0404\">Confirm your Details</h2>\n" +
                "            <div> <strong class=\"heading\"> Route Name</strong></div>\n" +
                "            <p class=\"content\">" + TextUtils.htmlEncode(route) + "</p>\n" +
                "            <div> <strong class=\"heading\">Dept Date & Time </strong></div>\n" +
                "            <p class=\"content\">" + TextUtils.htmlEncode(deptDate) + "</p>\n" +
                "            <div> <strong class=\"heading\"> Fare </strong></div>\n" +
                "            <p class=\"content\">" + TextUtils.htmlEncode(fare) + "</p>\n" +
                "            <div> <strong class=\"heading\"> Seat Selected </strong></div>\n" +
                "            <p class=\"content\">" + TextUtils.htmlEncode(seatNo) + "</p><br><br><br><br>\n" +
                "        </div>\n" +
                "   </div>\n" +
                "    <div class=\"row\" id=\"formDiv\">\n" +
                "        <form id=\"PaymentForm\" name=\"PaymentForm\" style=\"align-content: bottom;\" action='" + TextUtils.htmlEncode(paymentPortal) + "' method='post'>\n" +
                "            <input type='Hidden' name='TransactionID' value='" + TextUtils.htmlEncode(transactionID) + "' />\n" +
                "            <input type='hidden' name='PayButtonColor' value='#ff0404' />\n" +
                "            <input type='hidden' name='ShowLogo' value='true' />\n\n" +
                "            <input type='Hidden' name='Style' value='STL:18'/>\n" +
                "            <label id='labelMsg' name='labelMsg' style='color: green;'> Processing. Please Wait...</label>\n" +
                "            <br><button id='submitButton' name='submitButton' class='purchaseButton' onclick='handleFormSubmisison(this);'>Purchase Ticket</button>" +
                "        </form>\n" +
                "    </div>\n" +
                "</body>\n" +
                "</html>";

        return htmlCode;
    }

    /**
     * Enabling JavaScript triggers a lint warning that this annotation silences; the page's onload
     * and submit handlers need scripts to run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Each load goes to the network instead of the WebView cache, so the portal's response is
        // fetched fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(webClient);
        mWebView.setWebChromeClient(chromeClient);
        // Bind the custom JavaScript interface class to JavaScript token
        mWebView.addJavascriptInterface(new WebAppInterface(this), "MyJSClient");
        // Assigned after the clients are attached, which is fine because their callbacks only fire
        // once onCreate starts loading, after initView has returned.
        mLoading = findViewById(R.id.loading);
        // Matches the 0 to 100 range WebChromeClient reports, so progress values need no scaling.
        mLoading.setMax(100);
        mLoading.setIndeterminate(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        // this function will be called by JavaScript
        @JavascriptInterface
        public void close() {
            // Back navigation and finish touch the activity, so they are posted to the UI thread
            // instead of running on the JavaScript bridge thread.
            runOnUiThread(() -> {
                onBackPressed();
                finish();
            });
        }

        @JavascriptInterface
        public void showMyTickets(String data) {
            // Leaves the screen the same way as close, on the UI thread.
            runOnUiThread(() -> {
                onBackPressed();
                finish();
            });
        }
    }
}
