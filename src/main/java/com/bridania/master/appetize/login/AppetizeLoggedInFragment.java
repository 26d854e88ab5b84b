/*
 * Shows the signed-in screen of the Appetize module and hands logout back to the host activity
 * through LoggedInCallback. The activity is cast to that interface on attach, and the logout view
 * is wired once the layout exists. On resume an empty session listener is registered with the
 * client library when its state checks allow it. Each pause repeats one of the library calls that
 * logout makes.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.f;

public class AppetizeLoggedInFragment extends BaseAppetizeFragment {

    private static final String LOGGED_IN_TAG = AppetizeLoggedInFragment.class.getSimpleName();
    private TextView logoutButton;
    LoggedInCallback callback;
    private f.a_2 sessionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws a ClassCastException naming the activity if it does not implement
        // LoggedInCallback, so a wrong host fails at attach instead of at the first logout tap.
        callback = getCallback(LoggedInCallback.class);
    }

    public AppetizeLoggedInFragment() {
    }

    public static AppetizeLoggedInFragment newInstance() {
        return new AppetizeLoggedInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.appetize_logged_in, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logoutButton = (TextView)view.findViewById(AppResources.id.appetize_logged_in_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both library calls finish before callback.onLogout runs, so the host is told
                // only after they return.
                User.d(getActivity());
                f.a(getActivity()).c();
                callback.onLogout();
            }
        });

        // Both methods are empty, so registering this listener in onResume triggers no work in the
        // fragment.
        sessionListener = new f.a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        if (f.a(getActivity()).b() && sessionListener != null) {
            if (!f.a(getActivity()).a()) {
                f.a(getActivity()).a(sessionListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, not only on logout, so the library receives this call each time the
        // screen leaves the foreground.
        f.a(getActivity()).c();
    }

    public interface LoggedInCallback {
        public void onLogout();
    }
}
