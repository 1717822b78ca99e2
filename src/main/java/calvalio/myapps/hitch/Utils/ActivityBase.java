package calvalio.myapps.hitch.Utils;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's activities: the support library and MaterialDialogs need an AppCompat
 * activity with an AppCompat theme.
 */
public class ActivityBase extends AppCompatActivity {
}
