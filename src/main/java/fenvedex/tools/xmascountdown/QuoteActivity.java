/*
 * Shows the quote for today's day of the month over the user's themed background, and lets the
 * user share a screenshot of that screen. onCreate reads the theme and purchase flags from the
 * default preferences, sets the background and ads through Misc, and loads the quote list through
 * InitializeData. The send button checks the storage permissions. When both are granted it calls
 * startSharing; otherwise it asks for permission, and onRequestPermissionsResult resumes sharing
 * once access is granted. startSharing renders the main layout to a JPEG on external storage and
 * offers it through a share chooser. The shared progressDialog reference lets every lifecycle exit
 * close the wait dialog.
 */
package fenvedex.tools.xmascountdown;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

import org.joda.time.DateTime;

public class QuoteActivity extends Activity {

    Context context;
    SharedPreferences sP;
    boolean adsRemoved;
    boolean hasPremium;
    int themeID;
    AdView adView;
    Resources res;
    RelativeLayout relbg;
    int screenWidth;
    int screenHeight;
    ImageView bgImage;
    int bg;
    int month;
    TextView quote;
    TextView author;
    Button send;
    StringBuilder sb = new StringBuilder();
    ProgressDialog progressDialog;
    /**
     * Last JPEG written by startSharing; its length is checked to tell whether the write worked.
     */
    File sharefile = null;
    /**
     * Set only by prepareScreenshot and read only by shareQuote; startSharing uses a local
     * variable of the same name instead.
     */
    Uri uri;

    Vector<Quote> quotes;
    /**
     * Zero-based day of the month used to pick the quote, for example 0 on the 1st and 24 on the
     * 25th.
     */
    int index;

    String quoteStr;
    String authorStr;

    ProgressDialog shareWaitDialog;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.quote);
        context = this;

        //---------------------------------------------------------------
        res = getResources();

        //---------------------------------------------------------------
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = sP.getBoolean("purchased2017", false);
        hasPremium = sP.getBoolean("hasPremium", false);

        //---------------------------------------------------------------
        themeID = sP.getInt("theme", 0);


        //---------------------------------------------------------------
        adView = (AdView) findViewById(R.id.adView);
        quote = (TextView)findViewById(R.id.quote);
        author = (TextView)findViewById(R.id.author);
        send = (Button)findViewById(R.id.send);
        relbg = (RelativeLayout)findViewById(R.id.relmain);

        //---------------------------------------------------------------
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();

        //---------------------------------------------------------------
        bgImage = (ImageView)findViewById(R.id.bgimage);
        Misc.setImgReferences();
        // Maps the stored theme id (default 0) to a drawable resource id, which is also kept in bg
        // so startSharing can paint it into the screenshot.
        bg = Misc.setUserTheme(themeID);
        bgImage.setImageResource(bg);
        // CENTER_CROP fills the view while keeping the image's aspect ratio, cropping whatever
        // overflows.
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //---------------------------------------------------------------
        shareWaitDialog = new ProgressDialog(context, 0);
        //---------------------------------------------------------------
        Misc.showAds(adView, "purchased2017", sP, null, false);

        //---------------------------------------------------------------

        InitializeData.initializeData();
        // Both setup calls run before getQuotes reads the list.
        InitializeData.setQuotes();

        DateTime jodaTime = new DateTime();
        index = jodaTime.getDayOfMonth()-1;
        month = jodaTime.getMonthOfYear();

        quotes = InitializeData.getQuotes();

        //get quote for this day of the month
        quoteStr = quotes.get(index).getQuote();
        authorStr = quotes.get(index).getAuthor();

        quote.setText(quoteStr);
        author.setText(authorStr);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck1 = ContextCompat.checkSelfPermission(QuoteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permissionCheck2 = ContextCompat.checkSelfPermission(QuoteActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                // Sharing needs both read and write access to external storage; if either is
                // missing, the code asks for permission instead.
                if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
                    startSharing();
                } else {
                    //request permissions
                    askForPermission();
                }
            }
        });

    }


    private void askForPermission(){
        // The result comes back asynchronously in onRequestPermissionsResult, tagged with request
        // code 77.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                77
        );
    }


    private Bitmap getScreenshot(View v) {
        // With the drawing cache enabled, the bitmap shows the view as last drawn, children
        // included.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        return bitmap;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode){
            case 77:{
                // grantResults can be empty when the request is interrupted, hence the length
                // check; only the first entry is read because only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSharing();
                }
            }
        }
    }


    private void startSharing(){

        // The dialog is shown first, but the capture and file write below run on the UI thread in
        // the same call.
        shareWaitDialog.setTitle("Preparing screenshot");
        shareWaitDialog.setMessage("Please wait...");
        shareWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        shareWaitDialog.setIndeterminate(true);
        shareWaitDialog.show();
        // Stored in progressDialog so that onPause and the other lifecycle methods can dismiss it.
        // Opening the chooser pauses this activity, which closes the dialog.
        progressDialog = shareWaitDialog;

        // The theme drawable is set as the layout's own background only for the capture, so it
        // appears in the bitmap, and is removed straight after.
        relbg.setBackgroundResource(bg);
        Bitmap bitmapScreen = getScreenshot(relbg);
        relbg.setBackground(null);

        DateTime dateTime = new DateTime();
        // Current time in milliseconds makes each file name distinct, giving names like
        // xmasCountdown<millis>.jpg.
        long dt = dateTime.toDateTime().getMillis();


        String fname = "xmasCountdown" + dt + ".jpg";

        File path = new File(Environment.getExternalStorageDirectory().toString() + "/xmascountdown");
        if (!path.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the file write
            // fails and the length check below catches it.
            path.mkdirs();
        }


        Uri uri = null;

        // file:// URIs may only be shared before Android 7.0; newer versions need the FileProvider
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            sharefile = new File(Environment.getExternalStorageDirectory().toString() + "/xmascountdown", "xmasCountdown" + dt + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(sharefile);
                // Quality 100 is the highest JPEG quality setting.
                bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("FILE NOT FOUND", "error " + e.getMessage());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            uri = Uri.fromFile(sharefile);
        } else {
            // Same folder and file name as the branch above, built from parts instead.
            File imagePath = new File(Environment.getExternalStorageDirectory(), "xmascountdown");
            File newFile = new File(imagePath, fname);
            sharefile = newFile;
            try {
                FileOutputStream out = new FileOutputStream(newFile);
                bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, "fenvedex.tools.xmascountdown.provider", sharefile);
        }
        // File.length returns 0 for a file that does not exist, so a failed open and an empty
        // write both stop here.
        if (sharefile.length() == 0) { // the screenshot could not be written
            shareWaitDialog.dismiss();
            Toast.makeText(context, "Could not save the screenshot", Toast.LENGTH_SHORT).show();
            return;
        }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + ": " + Uri.parse(getResources().getString(R.string.appwebsite)));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The MIME type comes from the file's extension, so the name "…jpg" gives "image/jpg".
            String imgExt = sharefile.getAbsolutePath().substring(sharefile.getAbsolutePath().lastIndexOf(".") + 1);
            intent.setType("image/" + imgExt);
            // Lets the receiving app read the content URI produced by the FileProvider branch.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Image"));

    }



    /**
     * Writes the current capture of the main layout to a fixed file name in the external storage
     * root and stores its file URI in the uri field for shareQuote.
     */
    private void prepareScreenshot(){

        Bitmap bitmapScreen = getScreenshot(relbg);


        String root = Environment.getExternalStorageDirectory().toString();
        String fname = "2131230819.jpg";
        File file = new File(root, fname); // the File to save to
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("FILE NOT FOUND", "error " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        uri = Uri.fromFile(file);
    }



    private void shareQuote(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " for Android: " + Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Image"));

    }


    //-------------------------------------------------------------------------GET SCREEN WIDTH-------------------------------------------------------------------------//
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    //-------------------------------------------------------------------------GET SCREEN HEIGHT-------------------------------------------------------------------------//
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Setting the field to null after dismissing turns the same check in the other lifecycle
        // methods into a no-op.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed here as well, in case back is pressed while it is showing.
        super.onBackPressed();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
