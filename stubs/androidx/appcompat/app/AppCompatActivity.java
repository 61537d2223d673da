// Stand-in for androidx.appcompat.app.AppCompatActivity (served only as an AAR): a plain Activity,
// so that requestWindowFeature and setContentView work before super.onCreate as the app calls them.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
