/*
 * An abstract activity base that makes the toolbar's up arrow act like the back button. It also
 * holds a reusable fragment that shows a simple message dialog with an optional title.
 */
package com.dalretra.seniorenzocken.sticker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true marks the up navigation as handled once the back step has run.
        return true;
    }

    public static final class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE_ID = "title_id";

        private static final String ARG_MESSAGE = "message";

        /**
         * Title and message go into the arguments bundle rather than into fields, so a fragment
         * the framework recreates still finds them in onCreateDialog.
         */
        public static DialogFragment newInstance(@StringRes int titleId, String message) {
            DialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE_ID, titleId);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt(ARG_TITLE_ID);
            String message = getArguments().getString(ARG_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> MessageDialogFragment.this.dismiss());
            // A title ID of 0 means no title is set. The dialog can be closed with the OK button
            // or by cancelling it.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }
    }
}
