/*
 * Shows a spinning Santa image with a caption in a font loaded from the app's assets, then hands
 * over to the Santa screen. onCreate inflates the layout, starts the rotation animation loaded
 * from resources, and attaches a listener that reacts only to the animation's end. The listener is
 * registered in the same onCreate call, before any frame is drawn, so the end event is not missed.
 * When the spin ends, SantaActivity is started and this screen closes.
 */
package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class PreSantaActivity extends Activity {

    TextView santatxt;
    ImageView santa;
    RotateAnimation rotate;
    Context context;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.presanta);

        context = this;

        santatxt = (TextView)findViewById(R.id.santatxt);
        santa = (ImageView)findViewById(R.id.santa);

        santa.setImageDrawable(getResources().getDrawable(R.drawable.santa_frontal));

        rotate = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.rotate);
        santa.startAnimation(rotate);

        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/OZ.ttf");
        santatxt.setTypeface(font1);

        // Move on to the santa screen once the spin has finished
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity is held in the context field because inside this anonymous listener
                // `this` is the listener, not an activity.
                Intent i = new Intent(context, SantaActivity.class);
                startActivity(i);

                // Finishing here takes this screen off the back stack, so pressing back on the
                // Santa screen does not replay the spin.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });



    }


    /**
     * Loads a fresh copy of the rotation animation with the application context and starts it on
     * whichever view is passed in.
     */
    public void startRotatingImage(ImageView v) {
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        v.startAnimation(rotation);
    }

}
