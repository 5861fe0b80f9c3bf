/*
 * Shows the help alert on the given activity: OK only closes it, and the never-show button stores
 * a true "nevershowhelp" flag in the preferences file named after the package.
 */
package us.dortenix.smoke.virtual.cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells how to smoke; "Don't show again" keeps it from opening at the next start.
 */
public class HelpDialog {
    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.never_show, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the flag is already stored when the
                        // next start reads it.
                        activity.getSharedPreferences(activity.getPackageName(),
                                Context.MODE_PRIVATE).edit()
                                .putBoolean("nevershowhelp", true).commit();
                    }
                }).show();
    }
}
