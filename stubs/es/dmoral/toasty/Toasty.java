// Stand-in for the library Toasty (es.dmoral.toasty), which no registry here serves.
// Own code, written from the callers: the app only calls Toasty.warning.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private Toasty() {
    }

    /**
     * A warning toast. Kept as a plain Toast.makeText so the message is the toast's own text.
     */
    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
