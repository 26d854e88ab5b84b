package com.bridania.master.appetize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppetizeActivityTest {

    private static void type(AppetizeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Fragment shown(AppetizeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
    }

    @Test
    public void signUpSaveACardLogOutAndLogInAgain() {
        AppetizeActivity activity = Robolectric.buildActivity(AppetizeActivity.class).setup().get();
        assertEquals(AppetizeLoginFragment.class, shown(activity).getClass());

        activity.findViewById(AppResources.id.appetize_login_signup).performClick();
        shown(activity);
        type(activity, AppResources.id.appetize_signup_email, "ann@fair.example");
        type(activity, AppResources.id.appetize_signup_name, "Ann Lee");
        type(activity, AppResources.id.appetize_signup_password, "corn-dog");
        type(activity, AppResources.id.appetize_signup_confirm, "corn-dog");
        activity.findViewById(AppResources.id.appetize_create_account).performClick();
        assertEquals(AppetizeCardDetailFragment.class, shown(activity).getClass());

        type(activity, AppResources.id.appetize_card_detail_number, "4111111111111111");
        type(activity, AppResources.id.appetize_card_detail_expiration, "12/30");
        activity.findViewById(AppResources.id.appetize_card_detail_save_btn).performClick();
        assertEquals(AppetizeLoggedInFragment.class, shown(activity).getClass());

        activity.findViewById(AppResources.id.appetize_logged_in_logout).performClick();
        assertEquals(AppetizeLoginFragment.class, shown(activity).getClass());
        assertNull(new User(activity).a);

        type(activity, AppResources.id.appetize_login_email, "ann@fair.example");
        type(activity, AppResources.id.appetize_login_password, "wrong");
        activity.findViewById(AppResources.id.appetize_login_button).performClick();
        shown(activity);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        type(activity, AppResources.id.appetize_login_password, "corn-dog");
        activity.findViewById(AppResources.id.appetize_login_button).performClick();
        assertEquals(AppetizeLoggedInFragment.class, shown(activity).getClass());
    }
}
