/*
 * Hosts the post-login home screen and its side menu, each entry opening an app screen, a share
 * sheet, a web page or a notice. Session state lives in static AppConfig fields: each resume calls
 * checkSession, which either slides the stored time forward or clears the customer fields and
 * routes the user back to the splash screen through a dialog. Both message helpers post their
 * dialogs to the UI thread and restyle them with the AppConfig fonts through styleDialog once
 * shown. Back presses go to an optional ActionListener as a "LOGOUT" request instead of closing
 * the screen.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.BobContact;
import com.ixrelor.mconnectuk.common.BobFaq;
import com.ixrelor.mconnectuk.map.BobBrachAtmLocator;
import com.ixrelor.mconnectuk.mysetup.SyncAccountList;

import permission.request.util.PermissionManager;
import com.ixrelor.mconnectuk.menu.BaseActivity;
import com.ixrelor.mconnectuk.menu.MenuItem;
import com.ixrelor.mconnectuk.menu.MenuView;
import com.ixrelor.mconnectuk.menu.MenuClickListener;
import com.ixrelor.mconnectuk.menu.MenuListener;

import java.util.Calendar;

public class BobHomeMenuPage extends BaseActivity implements MenuListener {

    /**
     * Reference to this activity, set in onCreate, onNewIntent and setupMenu, used as the Context
     * for intents in menu click handlers and by showMessageAndRestart; it is null until one of
     * those runs.
     */
    Activity activity;
    /**
     * Receives "LOGOUT" on back press and "EXIT" from onCreate; it stays null unless setListener
     * is called.
     */
    public ActionListener listener;

    /**
     * Returns false and clears the stored customer fields when more than AppConfig.sessionMinutes
     * minutes have passed since the stored time. For example, with a stored time of 10:00 and
     * sessionMinutes 5, a call at 10:06 expires the session. A call at 10:04 resets the stored time to
     * 10:04, so the window slides with each successful check.
     */
    public boolean checkSession() {
        // The session expires once the configured number of minutes has passed since the last check.
        Calendar currentTime = Calendar.getInstance();
        Calendar sessionTime = AppConfig.calendar;
        if (sessionTime != null) {
            // Calendar.add changes the shared AppConfig.calendar object itself, which is fine
            // because the stored value is either cleared or replaced before returning.
            sessionTime.add(Calendar.MINUTE, AppConfig.sessionMinutes);
            // compareTo returns 1 only when the current time is strictly later, so a check landing
            // exactly on the deadline still counts as valid.
            if (currentTime.compareTo(sessionTime) == +1) {//greater date. so expired.
                AppConfig.secureMode = false;
                AppConfig.sessionId = null;
                AppConfig.customerId = null;
                AppConfig.loginToken = null;
                AppConfig.deviceId = null;
                AppConfig.mobileNo = null;
                AppConfig.mobilePin = null;
                AppConfig.calendar = null;
                return false;
            }
        }
        // A fresh instance is stored on success, so the next check measures from now and the
        // window slides forward.
        AppConfig.calendar = Calendar.getInstance();
        return true;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }


    /**
     * Applies the app fonts and colours to a shown dialog; both callers here call it after show(),
     * when the title, message and button views exist, since before that they are not available to
     * look up.
     */
    public void styleDialog(AlertDialog dialog, boolean okEnabled, boolean cancel) {

        TextView t = dialog.findViewById(R.id.alertTitle);
        TextView m = dialog.findViewById(android.R.id.message);

        // The title and message views are checked for null because a dialog may lack either; the
        // buttons are not checked, so okEnabled or cancel should only be true when the dialog
        // actually has that button.
        if (t != null) {
            t.setTypeface(AppConfig.boldFont);
            t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        if (m != null) {
            m.setTypeface(AppConfig.boldFont);
            m.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        // The positive button takes the primary colour and the negative button a muted colour,
        // both in the medium font.
        if (okEnabled) {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(getResources().getColor(R.color.colorPrimary));
            positive.setTypeface(AppConfig.mediumFont);

        }

        if (cancel) {
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(getResources().getColor(R.color.unselected));
            negative.setTypeface(AppConfig.mediumFont);
        }

    }

    /**
     * Shows an informational dialog with a single OK button that only dismisses it; safe to call
     * from a background thread because building and showing happen inside runOnUiThread.
     */
    public void showMessage(final String message) {
        try {
            final BobHomeMenuPage host = this;
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {

                                  // The dialog is built on this activity, not on the activity
                                  // field, so it works even before onCreate has assigned that
                                  // field.
                                  AlertDialog.Builder builder = new AlertDialog.Builder(host);
                                  builder.setTitle(BobHomeMenuPage.this.getResources().getString(R.string.app_name));
                                  builder.setMessage(message);
                                  // Not cancelable, so back or an outside tap cannot close it;
                                  // only OK does.
                                  builder.setCancelable(false);
                                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          // nothing here
                                      }
                                  });
                                  AlertDialog alert = builder.create();
                                  alert.show();
                                  styleDialog(alert, true, false);
                              }
                          }
            );
        } catch (Exception e) {
            // nothing here
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK sends the user back to the splash screen; it relies
     * on the activity field, so it must run after onCreate has set it.
     */
    public void showMessageAndRestart(final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {

                                           AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                           builder.setTitle(BobHomeMenuPage.this.getResources().getString(R.string.app_name));
                                           builder.setMessage(message);
                                           builder.setCancelable(false);
                                           builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int id) {
                                                   // NEW_TASK with CLEAR_TASK drops every activity in
                                                   // the task, so the splash screen becomes the only
                                                   // one and back cannot return to a logged-in screen;
                                                   // finish then closes this instance.
                                                   BobHomeMenuPage.this.startActivity(new Intent(activity, BobSplashActivity.class).setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
                                                   BobHomeMenuPage.this.finish();
                                               }
                                           });
                                           AlertDialog alert = builder.create();
                                           alert.show();
                                           styleDialog(alert, true, false);

                                       }
                                   }
            );
        } catch (Exception e) {
            // nothing here
        }
    }

    @Override
    public void onItemOpened(MenuItem menuItem) {
    }

    @Override
    public void onItemClosed(MenuItem menuItem) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back does not close this activity: it is swallowed when no listener is set, otherwise
     * forwarded as a logout request with an empty payload.
     */
    @Override
    public void onBackPressed() {
        if (listener != null)
            listener.onActionRequested("LOGOUT", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned right after super.onCreate so the helpers and click handlers using the field
        // work from here on.
        activity = this;

        Intent intent = getIntent();
        // An "EXIT" extra is forwarded to the listener instead of loading content; any other
        // launch is handled exactly like a later intent through onNewIntent.
        if (intent.getBooleanExtra("EXIT", false)) {
            listener.onActionRequested("EXIT", "");
        } else {
            onNewIntent(getIntent());
        }
    }

    /**
     * Handles both the first launch (called from onCreate) and intents delivered to a running
     * instance; any exception, including from the refresh, is swallowed so a failed refresh leaves
     * the screen as it was.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("REFERESH")) {
                }
            }
            // The content is reloaded only when the inherited shouldRefresh allows it.
            activity = this;
            if (shouldRefresh())
                refreshContent();
        } catch (Exception e) {
            // nothing here
        }
    }

    /**
     * Forwards the grant results to the shared PermissionManager singleton, passing neither the
     * request code nor the call to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }


    /**
     * Runs on every return to this screen, so the session timeout is enforced each time the user
     * comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before finishing so that the relaunched instance, started with the
        // same intent, does not relaunch again.
        if (AppConfig.firstRun) {
            AppConfig.firstRun = false;
            finish();
            startActivity(getIntent());
        }

        // The session check still runs after the relaunch above; on expiry the customer fields are
        // already cleared and the dialog sends the user to the splash screen.
        if (!checkSession())
            showMessageAndRestart("Session Expired! Please LOGIN again");
    }

    /**
     * Builds the side menu in the order items are added; all steps share one try block, so an
     * exception while creating any item silently skips it and every item after it.
     */
    @Override
    public void setupMenu(Bundle savedInstance) {
        try {
            activity = this;

            // The first entry shows a HomeFragment instead of launching an activity.
            MenuView text0 = createFragmentItem(getResources().getString(R.string.lblsidemenu23), new HomeFragment());
            addMenuItem(text0, AppConfig.regularFont, 0, false);

            // This entry is given its target Intent directly rather than a click listener.
            MenuItem item1 = createIconItem(getResources().getString(R.string.lblsidemenu10), R.mipmap.ic_menu7, new Intent(this, BobAfterLoginChangeMpin.class));
            addMenuItem(item1, AppConfig.boldFont, 1, true);

            MenuView item3 = createActionItem(getResources().getString(R.string.lblsidemenu26), R.mipmap.ic_menu2, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    // The account list screen gets the same menu label as its "TITLE" extra.
                    Intent intent = new Intent(activity, SyncAccountList.class);
                    intent.putExtra("TITLE", String.valueOf(getResources().getString(R.string.lblsidemenu26)));
                    startActivity(intent);
                }
            });
            addMenuItem(item3, AppConfig.boldFont, 1, true);

            MenuView item4 = createTextItem(getResources().getString(R.string.lblsidemenu17), new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {

                }
            });
            addMenuItem(item4, AppConfig.regularFont, 0, false);

            // The remaining action entries share the same font and arguments and each either
            // starts an app activity, shows the "Coming soon" notice or hands off to another app.
            MenuView item9 = createActionItem(getResources().getString(R.string.lblsidemenu18), R.mipmap.ic_locator, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent locator = new Intent(activity, BobBrachAtmLocator.class);
                    startActivity(locator);
                }
            });
            addMenuItem(item9, AppConfig.boldFont, 1, true);

            MenuView item10 = createActionItem(getResources().getString(R.string.lblsidemenu19), R.mipmap.ic_faq, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent contact = new Intent(activity, BobFaq.class);
                    startActivity(contact);
                }
            });
            addMenuItem(item10, AppConfig.boldFont, 1, true);

            MenuView item12 = createActionItem(getResources().getString(R.string.lblsidemenu20), R.mipmap.ic_menu1, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    showMessage("Coming soon");
                }
            });
            addMenuItem(item12, AppConfig.boldFont, 1, true);

            MenuView item13 = createActionItem(getResources().getString(R.string.lblsidemenu21), R.mipmap.ic_contact, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent contact = new Intent(activity, BobContact.class);
                    startActivity(contact);
                }
            });
            addMenuItem(item13, AppConfig.boldFont, 1, true);

            // Offers a plain-text recommendation message to any app that accepts ACTION_SEND with
            // type text/plain.
            MenuView item14 = createActionItem(getResources().getString(R.string.lblsidemenu44), R.mipmap.ic_menu1, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    try {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        // This flag makes the started activity get cleared from the task when the
                        // task is reset.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        i.putExtra(Intent.EXTRA_TEXT, "Hi there ! Check out Sample Bank's mobile banking application - Sample Connect Plus and enjoy various banking services at your fingertips. Download it today from Android https://play.google.com/store/apps/details?id=com.ixrelor.mconnectuk");
                        i.setType("text/plain");
                        // The surrounding try swallows the failure when no installed app can
                        // handle the share.
                        startActivity(i);
                    } catch (Exception e) {
                        // nothing here
                    }
                }
            });
            addMenuItem(item14, AppConfig.boldFont, 1, true);

            // The next three entries open fixed web addresses with ACTION_VIEW, leaving the choice
            // of app to the system.
            MenuView item15 = createActionItem(getResources().getString(R.string.lblsidemenuOnlineEnquiry), R.mipmap.ic_faq, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String link = "https://www.samplebank.example/enquiry-now.htm";
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }
            });
            addMenuItem(item15, AppConfig.boldFont, 1, true);

            MenuView item16 = createActionItem(getResources().getString(R.string.lblsidemenuEnquirySortCode), R.mipmap.ic_faq, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String link = "https://www.fasterpayments.org.uk/sort-code-checker";
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }
            });
            addMenuItem(item16, AppConfig.boldFont, 1, true);

            MenuView item17 = createActionItem(getResources().getString(R.string.lblsidemenuBankHoliday), R.mipmap.ic_faq, new MenuClickListener() {
                @Override
                public void onMenuClick(MenuView menuView) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String link = "https://www.gov.uk/bank-holidays";
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }
            });
            addMenuItem(item17, AppConfig.boldFont, 1, true);
        } catch (Exception e) {
            // nothing here
        }
    }
}
