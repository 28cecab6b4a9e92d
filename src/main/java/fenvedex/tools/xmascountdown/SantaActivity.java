/*
 * Shows Santa doing one activity and keeps that choice for ten minutes across visits, using the
 * default shared preferences. On 24 and 25 December it instead shows a fixed image and the text
 * "on his way". Otherwise the stored santaID picks an image from santas and the text from the
 * santaactions string array at the same index, so the two must stay in the same order. While
 * endTime lies ahead, the saved image and sentence are shown again, with a toast on repeat visits.
 * Once it has passed, a new random Santa is chosen, a new endTime is stored, and setSantaValues
 * builds and saves the sentence.
 */
package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Random;

public class SantaActivity extends Activity {

    TextView santatxt;
    Context context;
    SharedPreferences sP;
    AdView adView;
    ImageView santa;
    long endTime;
    int randomnumber;
    boolean newSanta = true;
    boolean repeatvisit = false;

    Typeface font1;
    /**
     * Loaded only outside the holiday branch; it needs at least as many entries as santas (40),
     * because both are indexed by randomnumber.
     */
    private String[] santatext;

    /**
     * Order matters: setSantaValues adds extra text for specific indices, for example 2 for the
     * book and 21 for the movie.
     */
    private Integer[] santas = {
            R.drawable.santa_bag,
            R.drawable.santa_beach,
            R.drawable.santa_book,
            R.drawable.santa_camping,
            R.drawable.santa_chess,
            R.drawable.santa_chemist,
            R.drawable.santa_cocktail,
            R.drawable.santa_doctor,
            R.drawable.santa_drum,
            R.drawable.santa_flying,
            R.drawable.santa_gaming,
            R.drawable.santa_gift,
            R.drawable.santa_guitar,
            R.drawable.santa_headset,
            R.drawable.santa_jumping,
            R.drawable.santa_kayak,
            R.drawable.santa_knitting,
            R.drawable.santa_laptop,
            R.drawable.santa_magnifier,
            R.drawable.santa_meditation,
            R.drawable.santa_moped,
            R.drawable.santa_movie,
            R.drawable.santa_resting,
            R.drawable.santa_running,
            R.drawable.santa_shopping,
            R.drawable.santa_singing,
            R.drawable.santa_snorkel,
            R.drawable.santa_surfing,
            R.drawable.santa_swimming,
            R.drawable.santa_toilet,
            R.drawable.santa_treadmill,
            R.drawable.santa_umbrella,
            R.drawable.santa_wrench,
            R.drawable.santa_biceps,
            R.drawable.santa_running2,
            R.drawable.santa_fish,
            R.drawable.santa_mega,
            R.drawable.santa_pushing,
            R.drawable.santa_camera,
            R.drawable.santa_shoppingbags
    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.santa);

        context = this;


        sP = PreferenceManager.getDefaultSharedPreferences(this);


        santatxt = (TextView)findViewById(R.id.santatxt);
        santa = (ImageView)findViewById(R.id.santa);
        adView = (AdView)findViewById(R.id.adView);

        font1 = Typeface.createFromAsset(context.getAssets(), "fonts/OZ.ttf");


        boolean adsRemoved = sP.getBoolean("purchased2017", false);
        Misc.showAds(adView, "purchased2017", sP, null, false);


        // counted as in a year of 365 days, so that 358 and 359 are 24 and 25 December in leap years too
        Calendar cal = Calendar.getInstance();
        // Worked example: in a leap year, 24 December is day 359 of 366, and 359 + 365 − 366 =
        // 358; in other years it is day 358 of 365, which also stays 358.
        int day = cal.get(Calendar.DAY_OF_YEAR) + 365 - cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        boolean isDay = day == 359 | day == 358;
        if (isDay){
            santa.setImageDrawable(getResources().getDrawable(R.drawable.santaonhisway));
            santatxt.setText("Santa is on his way!");
        }else {

            santatext = getResources().getStringArray(R.array.santaactions);

            newSanta = sP.getBoolean("newSanta", false);
            repeatvisit = sP.getBoolean("repeatvisit", false);

            // 999 lies outside the valid indices 0 to 39 and marks that no Santa has been chosen
            // yet.
            randomnumber = sP.getInt("santaID", 999);
            if (randomnumber == 999) {
                // Inclusive on both ends, so the result is 0 to 39 for the 40 entries.
                randomnumber = getRandomNumber(0, santas.length - 1);
                savePreferences("santaID", randomnumber);
                savePreferences("endTime", setEndTime());
                repeatvisit = false;
                // On a first visit the branch below also runs, because endTime was just set ahead
                // of now; it redraws the values saved here, and the toast is skipped because
                // repeatvisit is false.
                setSantaValues();
            } else {
                repeatvisit = true;
            }

            if (!timeIsOver()) {
                savePreferences("newSanta", false);

                // santaID has already been written at this point, so the default 0 is used only if
                // the preferences lack it.
                santa.setImageDrawable(getResources().getDrawable(santas[sP.getInt("santaID", 0)]));

                // The saved sentence keeps the randomly appended book, name and similar pieces, so
                // a repeat visit shows the same text without rolling again.
                santatxt.setText(sP.getString("santaText", ""));
                if (repeatvisit) {
                    showToast();
                }
            } else if (timeIsOver()) {
                // The new pick can repeat the previous one, because nothing excludes it.
                randomnumber = getRandomNumber(0, santas.length - 1);
                savePreferences("endTime", setEndTime());
                savePreferences("newSanta", true);

                setSantaValues();
            }
        }


    }


    /**
     * Requires randomnumber to be in 0 to 39 and santatext to be loaded. The method shows the
     * image and base text, appends a random extra for some indices, then saves the id and the
     * final sentence.
     */
    private void setSantaValues() {

        santa.setImageDrawable(getResources().getDrawable(santas[randomnumber]));
        santatxt.setText(santatext[randomnumber] + "");
        if (randomnumber == 2) {
            String[] books = getResources().getStringArray(R.array.books);
            int rand = getRandomNumber(0, books.length-1);
            // Each branch stores the constant 99 under its key rather than rand; the chosen item
            // survives only inside santaText, which is saved below.
            savePreferences("bookID", 99);
            santatxt.append(" '" + books[rand] + "'.");
        }
        else if (randomnumber == 5) { // santa chemist
            String[] names = getResources().getStringArray(R.array.names);
            int rand = getRandomNumber(0, names.length-1);
            savePreferences("namesID", 99);
            // For the chemist the name follows the base text directly, with no space or quotes
            // added.
            santatxt.append(names[rand] + " wants to be invisible for Christmas. Santa is working on it.");
        }
        else if (randomnumber == 16) {
            String[] names = getResources().getStringArray(R.array.names);
            int rand = getRandomNumber(0, names.length-1);
            savePreferences("namesID", 99);
            santatxt.append(" " + names[rand] + ".");
        }
        else if (randomnumber == 21) {
            String[] movies = getResources().getStringArray(R.array.movies);
            int rand = getRandomNumber(0, movies.length-1);
            savePreferences("movieID", 99);
            santatxt.append(" '" + movies[rand] + "'. So exciting!");
        }
        else if (randomnumber == 24) {
            String[] countries = getResources().getStringArray(R.array.countries);
            int rand = getRandomNumber(0, countries.length-1);
            savePreferences("countriesID", 99);
            santatxt.append(" " + countries[rand] + ".");
        }
        else if (randomnumber == 25) {
            String[] songs = getResources().getStringArray(R.array.songs);
            int rand = getRandomNumber(0, songs.length-1);
            savePreferences("songsID", 99);
            santatxt.append(" '" + songs[rand] + "'.");
        }
        else if (randomnumber == 26) {
            String[] names = getResources().getStringArray(R.array.names);
            int rand = getRandomNumber(0, names.length-1);
            savePreferences("namesID", 99);
            santatxt.append(" " + names[rand] + ".");
        }
        else if (randomnumber == 32) {
            String[] names = getResources().getStringArray(R.array.names);
            int rand = getRandomNumber(0, names.length-1);
            savePreferences("namesID", 99);
            santatxt.append(" " + names[rand] + ".");
        }
        else if (randomnumber == 38) {
            String[] countries = getResources().getStringArray(R.array.countries);
            int rand = getRandomNumber(0, countries.length-1);
            savePreferences("namesID", 99);
            santatxt.append(" " + countries[rand] + ".");
        }
        else if (randomnumber == 39) {
            String[] names = getResources().getStringArray(R.array.names);
            int rand = getRandomNumber(0, names.length-1);
            savePreferences("namesID", 99);
            santatxt.append(" " + names[rand] + ".");
        }

        // Saving here also covers the path where time ran out, where the new id is not stored
        // anywhere else.
        savePreferences("santaID", randomnumber);
        savePreferences("santaText", santatxt.getText().toString());

    }


    private int getRandomNumber(int min, int max){
        // The bound (max − min) + 1 is exclusive, so for (0, 39) nextInt(40) gives 0 to 39. An
        // empty array gives max = −1 and nextInt(0), which throws IllegalArgumentException.
        return new Random().nextInt((max - min) + 1) + min;
    }

    private void savePreferences(String tag, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(tag, value);
        // commit returns after the write, and the same default preferences that sP reads see the
        // value straight away, which onCreate relies on when it reads santaID and santaText back.
        editor.commit();
    }

    private void savePreferences(String tag, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    private void savePreferences(String tag, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    private void savePreferences(String tag, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    // A santa stays for ten minutes
    private long setEndTime(){
        long currentTime = System.currentTimeMillis();
        // Returns an absolute wall-clock time in milliseconds, which timeIsOver compares with the
        // current time.
        return currentTime + 600000;
    }

    private boolean timeIsOver(){
        long currentTime = System.currentTimeMillis();
        // A missing endTime reads as 0, so the time counts as over.
        long previousTime = sP.getLong("endTime", 0);

        return (currentTime >= previousTime);
    }

    private void showToast(){

        Toast t = Toast.makeText(getApplicationContext(), "Nothing has changed. Check back later.", Toast.LENGTH_SHORT);
        // Places the toast in the middle of the screen with no offset.
        t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        t.show();

    }

}
