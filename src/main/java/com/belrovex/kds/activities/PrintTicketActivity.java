/*
 * Renders a printable receipt for a purchased ticket in a WebView, one table per seat with its own
 * QR code, and sends that WebView to the system print service from the menu. onCreate decodes the
 * "ticket" JSON extra into myTicket, then initPrint configures the WebView with JavaScript off and
 * loads the HTML from getPrintHTML. The passenger name comes from Data, looked up by booking ID
 * for anonymous tickets or taken from the stored user otherwise. createWebPrintJob prints whatever
 * the WebView currently shows, so it depends on initPrint having loaded the page first.
 */
package com.belrovex.kds.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.dto.tickets.MyTicket;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PrintTicketActivity extends AppCompatActivity {

    private WebView mWebView;
    private MyTicket myTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_ticket);
        initView();
        setTitle("Receipt");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Must be set before initPrint, because getPrintHTML reads the route, seats, departure and
        // IDs from this field; a missing extra makes Gson return null here.
        this.myTicket = new Gson().fromJson(getIntent().getStringExtra("ticket"), MyTicket.class);

        initPrint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the menuPrint item handled below.
        getMenuInflater().inflate(R.menu.print_tickets_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id != R.id.menuPrint) {
            // Any other item, including the Up arrow, goes to the default handling.
            return super.onOptionsItemSelected(item);
        }

        // Returning true marks the print click as consumed.
        createWebPrintJob();
        return true;
    }

    private void initPrint() {

        mWebView = findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        // The receipt is static HTML with no script, so JavaScript and script-opened windows stay
        // off.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(true);
        // Built-in zoom lets the user enlarge the small table text on screen; it does not change
        // the printed output.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {
            // Returning false keeps any navigation inside this WebView instead of handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageFinished(WebView view, String url) {

            }
        });

        // With the asset base URL, the relative logo image path in the page loads from the app's
        // bundled www folder.
        mWebView.loadDataWithBaseURL("file:///android_asset/www/", getPrintHTML(), "text/HTML", "UTF-8", null);
    }

    private String getPrintHTML() {
        // Anonymous tickets take the name stored for their booking ID; all others use the current
        // user's Name.
        String name = this.myTicket.isAnonymous ? Data.getName(this.myTicket.getBookingId()) : Data.getUser().Name;
        String deptTime = "";
        String deptDate = "";

        try {
            // On a parse failure the date and time are taken raw from either side of "T" or the
            // first space in the stored value; a date alone leaves the time empty.
            Date departureDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(this.myTicket.getDeptDateTime());
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
            // Time and date are kept in separate strings here because the receipt shows them in
            // separate cells.
            deptTime += timeFormat.format(departureDateTime);
            deptDate += dateFormat.format(departureDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            String[] dateAndTime = this.myTicket.getDeptDateTime().split("[T ]", 2);
            deptDate = dateAndTime[0];
            deptTime = dateAndTime.length > 1 ? dateAndTime[1] : "";
        }

        String routeName = this.myTicket.getRoute();
        // Captures the device time when the HTML is built in onCreate, so a later print of the
        // same screen still shows the time it was opened.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        String ticketPrintTime = sdf.format(Calendar.getInstance().getTime());
        // One receipt is produced per comma-separated seat: "A1,A2" yields two tables on two
        // pages.
        String[] tickets = this.myTicket.getSeatNo().split(",");

        String htmlCode = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "   <head>\n" +
                "      <title>Purchased Ticket Download - Summit Travels - Faisalabad</title>\n" +
                "      <style>\n" +
                "         table {\n" +
                "\t         font-family: arial, sans-serif;\n" +
                "\t         border-collapse: collapse;\n" +
                "\t         width: 100%;\n" +
                "\t         margin-bottom: .5cm;\n" +
                "         }\n" +
                "         #ticketTable td {\n" +
                "\t         border: 2px solid #dddddd;\n" +
                "\t         text-align: left;\n"+
                "\t         font-size: 14px;\n"+
                "\t         padding: 5px;\n" +
                "\t         color: #111111\n" +
                "         }\n" +
                "\t     strong{\n" +
                "\t         font-size:14px;\n" +
                "\t         color:#ff0404;\n" +
                "\t     }\n" +
                "\t     b{\n" +
                "\t\t\tfont-size:14px;\n" +
                "\t\t\tcolor:#000000;\n" +
                "\t     }\n" +
                "      </style>\n" +
                "   </head>\n" +
                "   <body style=\"overflow:visible; min-width: 14cm\"><!--page-break-before: always;-->\n";
        for (int i = 0; i < tickets.length; i++) {
            // Each seat gets its own code of ticket ID, hyphen, seat and a trailing Q; for an ID
            // of 57 and seat A1 it is "57-A1Q".
            String ticketCode = this.myTicket.getPid()+"-"+tickets[i]+"Q";
            MultiFormatWriter mfWriter = new MultiFormatWriter();
            BitMatrix matrix;
            String imageURI = null;
            try {
                // A 300 by 300 module QR matrix is turned into a bitmap and then into PNG bytes.
                matrix = mfWriter.encode(ticketCode, BarcodeFormat.QR_CODE, 300, 300);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap qrCode = barcodeEncoder.createBitmap(matrix);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                qrCode.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteFormat = stream.toByteArray();
                String imgString = Base64.encodeToString(byteFormat, Base64.DEFAULT);
                // Embedding the PNG as a data URI puts the image inside the HTML itself, so it
                // needs no file on disk.
                imageURI = "data:image/png;base64," + imgString;
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Only the first receipt skips the page break, so page one is not blank and each later
            // seat starts on a new printed page.
            if(i == 0) {
                htmlCode += "      <div style=\"padding: 0.2cm; \">\n";
            }else{
                htmlCode += "      <div style=\"padding: 0.2cm; page-break-before: always; \">\n";
            }
            // Ticket values are passed through TextUtils.htmlEncode before insertion;
            // ticketPrintTime is not, as it comes from the fixed date format above.
            htmlCode += "         <table id=\"ticketTable\">\n" +
                    "            <tr>\n" +
                    "               <td colspan=4>\n" +
                    "               \t<div>\n" +
                    "\t\t\t\t<img style=\"float:left; width:8cm; height:auto; padding: 5px; vertical-align: middle; align-items: center\" src=\"logo_kohistan.png\" />\n" +
                    "\t\t\t\t<img style=\"float:right; width:4cm; height:4cm; padding: 5px;\" alt=\""+ TextUtils.htmlEncode(ticketCode) +"\" src=\""+ imageURI +"\" />\n" +
                    "\t\t\t\t</div>\n" +
                    "               </td>\n" +
                    "            </tr>\n" +
                    "            <tr>\n" +
                    "               <td><b>Name</b></td>\n" +
                    "               <td><strong>" + TextUtils.htmlEncode(name) + "</strong></td>\n" +
                    "               <td><b>Seat #</b></td>\n" +
                    "               <td><strong>" + TextUtils.htmlEncode(tickets[i]) + "</strong></td>\n" +
                    "            </tr>\n" +
                    "            <tr>\n" +
                    "               <td><b>Departure Date</b></td>\n" +
                    "               <td><strong>" + TextUtils.htmlEncode(deptDate) + "</strong></td>\n" +
                    "               <td><b>Departure Time</b></td>\n" +
                    "               <td><strong>" + TextUtils.htmlEncode(deptTime) + "</strong></td>\n" +
                    "            </tr>\n" +
                    "            <tr>\n" +
                    "               <td><b>Ruote</b></td>\n" +
                    "               <td><strong>" + TextUtils.htmlEncode(routeName) + "</strong></td>\n" +
                    "               <td><b>Issued</b></td>\n" +
                    "               <td>Mobile</td>\n" +
                    "            </tr>\n" +
                    "\t\t\t<tr>\n" +
                    "\t\t\t   <td colspan=\"4\">\n" +
                    "\t\t\t      <div style=\"text-align: left; padding: 8px;\">\n" +
                    "\t\t\t         <div style=\"color: #ff0404; font-size:18px; font-family: arial, sans-serif; font-weight: bold; margin-left: -4px;\">Note:</div>\n" +
                    "\t\t\t            <strong>></strong>Each super luxury time will be charged Rs.50 rupees extra.<br>\n" +
                    "\t\t\t            <strong>></strong>No retrun/refund policy for e-Ticket.<br>\n" +
                    "\t\t\t            <strong>></strong>You can print/download ticket on your system.<br>\n" +
                    "\t\t\t            <strong>></strong>If you are getting issue in downloading/printing of ticket on your system, please take a screen shot of ticket 'or' at boarding time connect with internet via mobile to show your ticket to boarding staff. If still getting issue please take ticket from booking counter.<br>\n" +
                    "\t\t\t      </div>\n" +
                    "\t\t\t      <div style=\"text-align: right; padding-right: 0.2cm; margin-bottom: 0.2cm; font-family: arial, sans-serif; font-size:14px;\"><br>Ticket Printed At: " + ticketPrintTime + "</div>\n" +
                    "\t\t\t   </td>\n" +
                    "\t\t\t</tr>\n" +
                    "         </table>\n" +
                    "      </div>\n";
        }
        // Closes the document only after the loop has appended every seat's table.
        htmlCode += "   </body>\n" +
                "</html>";
        return htmlCode;
    }

    private void initView() {
        mWebView = findViewById(R.id.webView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private void createWebPrintJob() {

        // Adding Date.toString() to the route makes each job name differ by the moment it is
        // created.
        String ticketName = "SummitTravels_Ticket_" + this.myTicket.getRoute() + "_" + new Date().toString();

        // The name-taking WebView.createPrintDocumentAdapter needs API 21, so older devices get a
        // toast instead of a print job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Get a print manager instance
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // Create a print job with name and adapter instance
            PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter(ticketName);
            // Asks for colour output on A4; PrintAttributes.Margins takes mils (thousandths of an
            // inch) in the order left, top, right, bottom.
            PrintJob printJob = printManager.print(ticketName, printAdapter,
                    new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(new PrintAttributes.Margins(10, 20, 10, 20)).build());
            List<PrintJob> printJobs = new LinkedList<>();
            printJobs.add(printJob);
        } else {
            Toast.makeText(this, "Print/Save as pdf is not supported in your device. You may take screenshot.", Toast.LENGTH_SHORT).show();
        }
    }
}
