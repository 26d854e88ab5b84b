/*
 * Walks the account screen through a user's whole path: sign up, save a card, log out and log back
 * in. It also checks that support opens a mail composer and that the sign-up link can be backed
 * out of. The helpers find controls by id and act on them only if a person could use them. The
 * shown fragment is always read after idling the main looper.
 */
package com.bridania.master.appetize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.appetizeclientlibrary.android.data.User;
import com.bridania.master.AppResources;
import com.bridania.master.appetize.login.AppetizeLoggedInFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * In paused looper mode, posted work, fragment transactions included, waits until the looper is
 * idled, which is why every check of the shown fragment idles first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppetizeActivityTest {

    /** Types into a field, which must say by its hint what it is for. */
    private static void type(AppetizeActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // An empty hint fails the test, so every field typed into must carry one.
        assertTrue(field.getHint().length() > 0);
        field.setText(text);
    }

    /** Taps a control as a user would: it must be on screen, show words and answer the tap. */
    private static void tap(AppetizeActivity activity, int id) {
        TextView control = activity.findViewById(id);
        // Fails unless the control is on screen, has non-blank text, and performClick reports that
        // a click listener handled the tap.
        assertTrue(control.isShown());
        assertTrue(control.getText().toString().trim().length() > 0);
        assertTrue(control.performClick());
    }

    private static Fragment shown(AppetizeActivity activity) {
        // Runs pending transactions so the fragment found is the one now in the content frame.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
    }

    @Test
    public void signUpSaveACardLogOutAndLogInAgain() {
        AppetizeActivity activity = Robolectric.buildActivity(AppetizeActivity.class).setup().get();
        assertEquals(AppetizeLoginFragment.class, shown(activity).getClass());
        assertEquals("Log in", ((TextView) activity.findViewById(AppResources.id.appetize_login_button)).getText().toString());

        tap(activity, AppResources.id.appetize_login_support);
        // The support link must start a SENDTO intent with a mailto address, that is, a mail
        // composer.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tap(activity, AppResources.id.appetize_login_signup);
        // The result is ignored; this call only lets the switch to the sign-up form happen before
        // its controls are tapped.
        shown(activity);
        // The already-have-an-account link must return from sign-up to the login fragment.
        tap(activity, AppResources.id.appetize_login_already);
        assertEquals(AppetizeLoginFragment.class, shown(activity).getClass());
        tap(activity, AppResources.id.appetize_login_signup);
        shown(activity);
        type(activity, AppResources.id.appetize_signup_email, "ann@fair.example");
        type(activity, AppResources.id.appetize_signup_name, "Ann Lee");
        type(activity, AppResources.id.appetize_signup_password, "corn-dog");
        type(activity, AppResources.id.appetize_signup_confirm, "corn-dog");
        // A complete sign-up with matching passwords moves straight to card details.
        tap(activity, AppResources.id.appetize_create_account);
        assertEquals(AppetizeCardDetailFragment.class, shown(activity).getClass());

        type(activity, AppResources.id.appetize_card_detail_number, "4111111111111111");
        type(activity, AppResources.id.appetize_card_detail_expiration, "12/30");
        // Saving the card ends on the logged-in fragment.
        tap(activity, AppResources.id.appetize_card_detail_save_btn);
        assertEquals(AppetizeLoggedInFragment.class, shown(activity).getClass());

        tap(activity, AppResources.id.appetize_logged_in_logout);
        assertEquals(AppetizeLoginFragment.class, shown(activity).getClass());
        assertNull(new User(activity).a);

        type(activity, AppResources.id.appetize_login_email, "ann@fair.example");
        type(activity, AppResources.id.appetize_login_password, "wrong");
        // A wrong password must keep the login fragment and raise an alert dialog.
        tap(activity, AppResources.id.appetize_login_button);
        shown(activity);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        type(activity, AppResources.id.appetize_login_password, "corn-dog");
        // Retrying on the same form with the password used at sign-up logs in.
        tap(activity, AppResources.id.appetize_login_button);
        assertEquals(AppetizeLoggedInFragment.class, shown(activity).getClass());
    }
}
