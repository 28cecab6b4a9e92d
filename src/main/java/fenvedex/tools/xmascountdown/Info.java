package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name, what it does and its website.
 */
public class Info extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
    }
}
