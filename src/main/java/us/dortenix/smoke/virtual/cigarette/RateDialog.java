/*
 * Shows the rating alert on the given activity and records the answer as boolean flags in the
 * package-named preferences file: "rated" for Rate, "nevershowrate" for Never, and nothing for
 * Later.
 */
package us.dortenix.smoke.virtual.cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating: Rate opens the app's market page, Never stops the reminder, Later only closes.
 */
public class RateDialog {
    public void show(final Activity activity) {
        // Fetched once so that both button listeners write to the same file.
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the market page is tried, so it stays set even
                        // when nothing can open the link.
                        prefs.edit().putBoolean("rated", true).commit();
                        // Without an app for market links, startActivity throws; the exception is
                        // swallowed, so Rate then only closes the dialog, with rated still set.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNeutralButton(R.string.later, null)
                .setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("nevershowrate", true).commit();
                    }
                }).show();
    }
}
