package android.support.v7.app.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's AlertDialog.Builder under its short name: hands the work on
 * to the framework's AlertDialog.Builder.
 */
public class a_2 extends AlertDialog.Builder {
    public a_2(Context context) {
        super(context);
    }

    public a_2 b(CharSequence message) {
        setMessage(message);
        return this;
    }

    public a_2 a(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public a_2 a(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialog b() {
        return create();
    }
}
