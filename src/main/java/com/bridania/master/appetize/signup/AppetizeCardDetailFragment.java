/*
 * Collects a card number and an expiry date, formats both as the user types, and saves them as a
 * payment method through the Appetize client library, then notifies a CardDetailCallback. One
 * TextWatcher shared by both fields inserts spaces into the number, enables the save button only
 * while isFormValid holds, and shows the brand icon that matches the typed number. An InputFilter
 * adds the slash to the expiry field. The callback comes from the host activity or from the parent
 * fragment, as AppSettings decides. Saving can be started from the button or from Enter-like keys
 * on the expiry field.
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bridania.master.AppResources;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.settings.AppSettings;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.rest.APIHelper;
import com.appetizeclientlibrary.android.rest.c_2;

/***
 * Fragment for collecting card info.
 */
public class AppetizeCardDetailFragment extends BaseAppetizeFragment {

    /**
     * Holds the number field's length before the latest edit. beforeTextChanged writes it and
     * afterTextChanged reads it to tell insertions from deletions. It always measures numberField,
     * even when the expiry field is the one that changed.
     */
    int previousLength = 0;
    Button saveButton;
    private EditText numberField;
    private EditText expirationField;

    /**
     * Set from the activity in onAttach or from the parent fragment in onViewCreated, and null
     * until one of those runs.
     */
    CardDetailCallback callback;

    public AppetizeCardDetailFragment() {
    }

    public static AppetizeCardDetailFragment newInstance() {
        return new AppetizeCardDetailFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // In activity-hosted mode the activity must implement CardDetailCallback; otherwise the
        // callback is taken from the parent fragment later.
        if (AppSettings.getInstance().isActivityHosted()) {
            try {
                callback = getCallback(CardDetailCallback.class);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Callback");
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        try {
            callback = (CardDetailCallback)childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString() + " must implement Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.appetize_card_detail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When not activity-hosted, the parent fragment must implement CardDetailCallback or the
        // cast in onAttachFragment throws.
        if (!AppSettings.getInstance().isActivityHosted()) {
            onAttachFragment(getParentFragment());
        }

        saveButton = (Button)view.findViewById(AppResources.id.appetize_card_detail_save_btn);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case AppResources.id.appetize_card_detail_save_btn:
                        // Spaces added by the watcher are stripped first, so "1234 5678 9012 3456"
                        // is sent as 16 digits. isFormValid strips them the same way.
                        final String cardNumber = numberField.getText().toString().replaceAll(" ", "");
                        final String expirationDate = expirationField.getText().toString();

                        // Validity is checked again here because the button's enabled state
                        // changes only when the watcher runs after an edit.
                        if (isFormValid()) {
                            User user = new User(getActivity());
                            AppSettings access = AppSettings.getInstance();
                            String apiKey = access.getString(AppResources.string.APPETIZE_API_KEY);
                            // The venue ID and API key are read from AppSettings again on each
                            // save rather than kept in fields.
                            String venueId = access.getString(AppResources.string.APPETIZE_VENUE_ID);
                            c_2
                                    .c(getActivity())
                                    .savePaymentMethod(user.a, venueId, null, null, cardNumber,
                                            expirationDate, apiKey, new c_2.a_2() {
                                                @Override
                                                public void onSuccess() {
                                                    callback.onCardSaved();
                                                }

                                                @Override
                                                public void onFailure(APIHelper.APIError error) {
                                                    // showAlertDialog does nothing once the fragment is
                                                    // detached, so a failure that arrives late shows no
                                                    // dialog.
                                                    showAlertDialog(AppResources.string.appetize_card_save_error);
                                                }
                                            });
                        }
                        break;
                }
            }
        };
        saveButton.setOnClickListener(clickListener);

        numberField = (EditText)view.findViewById(AppResources.id.appetize_card_detail_number);
        // The same watcher is added to both fields, so an edit to either one re-evaluates the save
        // button and the card icons.
        numberField.addTextChangedListener(textWatcher);

        expirationField = (EditText)view.findViewById(AppResources.id.appetize_card_detail_expiration);
        expirationField.addTextChangedListener(textWatcher);
        // Filters run in array order: slashFilter may add the slash, and then the length filter
        // caps the text at five characters, such as "12/34", which is the length isFormValid
        // requires.
        expirationField.setFilters(new InputFilter[]{slashFilter, new InputFilter.LengthFilter(5)});
        expirationField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This follows the same save path as the button, written out a second time, so any
                // change to saving has to be made in both places. Key code 160 is accepted along
                // with D-pad centre and Enter.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case 160:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            final String cardNumber = numberField.getText().toString().replaceAll(" ", "");
                            final String expirationDate = expirationField.getText().toString();

                            if (isFormValid()) {
                                User user = new User(getActivity());
                                AppSettings access = AppSettings.getInstance();
                                String apiKey = access.getString(AppResources.string.APPETIZE_API_KEY);
                                String venueId = access.getString(AppResources.string.APPETIZE_VENUE_ID);
                                c_2
                                        .c(getActivity())
                                        .savePaymentMethod(user.a, venueId, null, null, cardNumber,
                                                expirationDate, apiKey, new c_2.a_2() {
                                                    @Override
                                                    public void onSuccess() {
                                                        callback.onCardSaved();
                                                    }

                                                    @Override
                                                    public void onFailure(APIHelper.APIError error) {
                                                        showAlertDialog(AppResources.string.appetize_card_save_error);
                                                    }
                                                });
                            }
                            break;
                    }
                }
                // Returns false even after a save, so the field still receives the key.
                return false;
            }
        });
    }

    /***
     * Checks if both fields are filled in with valid info.
     *
     * @return true if form is all good, false otherwise.
     */
    final boolean isFormValid() {
        // Only lengths are compared. For example, "1234 5678 9012 3456" with "12/34" passes, while
        // 15 digits or "1/34" fails.
        String cardNumber = numberField.getText().toString().replaceAll(" ", "");
        String expirationDate = expirationField.getText().toString();

        return !TextUtils.isEmpty(cardNumber) && cardNumber.length() == 16
                && !TextUtils.isEmpty(expirationDate) && expirationDate.length() == 5;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Reads numberField instead of s, so for an edit in the expiry field this records the
            // unchanged number length.
            previousLength = numberField.getText().toString().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit to either field, so the button follows validity as the user
            // types.
            saveButton.setEnabled(isFormValid());

            int length = numberField.getText().length();
            int diff = length - previousLength;

            // Spaces are added only when the number has grown. Deleting back past a space leaves
            // the text as it is.
            if (diff > 0) {
                String enteredString = numberField.getText().toString();
                int enteredSize = enteredString.length();

                // Typing the 4th digit gives "1234" and a space is appended. The 8th digit gives 9
                // characters and the 12th gives 14, so 16 digits end up as 19 characters in four
                // groups. The append re-enters this watcher with previousLength 4 and length 5,
                // and 5 is not a trigger, so no second space is added.
                if (enteredSize == 4 || enteredSize == 9 || enteredSize == 14) {
                    numberField.append(" ");
                }
            }

            // The icons are looked up from getView() on every edit rather than cached.
            final View[] cardIcons =
                    new View[]{getView().findViewById(AppResources.id.appetize_visa_img),
                            getView().findViewById(AppResources.id.appetize_mastercard_img),
                            getView().findViewById(AppResources.id.appetize_discover_img),
                            getView().findViewById(AppResources.id.appetize_amex_img)};

            String checkType = numberField.getText().toString();
            // The library helper is called again in each branch on the same text. The first label
            // that matches (VISA, MC, AMEX or DISC, ignoring case) leaves only its own icon
            // visible.
            if (com.appetizeclientlibrary.android.d.a_2.a(checkType).equalsIgnoreCase("VISA")) {
                hideCardIcons(cardIcons);
                getView().findViewById(AppResources.id.appetize_visa_img).setVisibility(View.VISIBLE);
            } else if (com.appetizeclientlibrary.android.d.a_2.a(checkType).equalsIgnoreCase("MC")) {
                hideCardIcons(cardIcons);
                getView().findViewById(AppResources.id.appetize_mastercard_img).setVisibility(View.VISIBLE);
            } else if (com.appetizeclientlibrary.android.d.a_2.a(checkType).equalsIgnoreCase("AMEX")) {
                hideCardIcons(cardIcons);
                getView().findViewById(AppResources.id.appetize_amex_img).setVisibility(View.VISIBLE);
            } else if (com.appetizeclientlibrary.android.d.a_2.a(checkType).equalsIgnoreCase("DISC")) {
                hideCardIcons(cardIcons);
                getView().findViewById(AppResources.id.appetize_discover_img).setVisibility(View.VISIBLE);
            } else {
                // When no label matches, all four icons are shown, so an unknown or partial number
                // displays every brand.
                for (View icon : cardIcons) {
                    icon.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Used by the matched branches, which then make a single icon visible again.
     */
    static void hideCardIcons(final View[] cardIcons) {
        for (View icon : cardIcons) {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Adds '/' when the field already holds exactly one character and text is being inserted, so
     * typing "1" and then "2" gives "12/". A deletion (end equal to start) never adds it.
     */
    private InputFilter slashFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // A SpannableStringBuilder source is changed in place and returned. Any other source
            // is copied into a new string with the slash appended.
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder =
                        (SpannableStringBuilder)source;
                if (dest.length() == 1 && end > start) {
                    sourceAsSpannableBuilder.append('/');
                }
                return sourceAsSpannableBuilder;
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = 0; i < end; i++) {
                    filteredStringBuilder.append(source.charAt(i));
                }

                if (dest.length() == 1 && end > start) {
                    filteredStringBuilder.append('/');
                }
                return filteredStringBuilder.toString();
            }
        }
    };

    public interface CardDetailCallback {
        public void onCardSaved();
    }
}
