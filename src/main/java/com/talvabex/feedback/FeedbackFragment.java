/*
 * Asks for an app rating inside the host's fragment container. Five stars start
 * FeedbackShareScreen and close this fragment. One to four stars reveal the text box, and Send
 * passes non-empty text to AppConstants.saveFeedback before closing. close pops the back stack and
 * then shows whichever fragment is left in the same container.
 */
package com.talvabex.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.skillMap.onlineJobs.R;
import com.talvabex.activities.FeedbackShareScreen;
import com.talvabex.constants.AppConstants;

/**
 * The profile tab's app feedback, inside the home screen: the same as FeedbackScreen. Five stars open
 * FeedbackShareScreen; one to four stars ask for a text, which is sent, and the profile shows again.
 */
public class FeedbackFragment extends Fragment {

    private View feedbackBox;
    private View buttonLayout;
    private EditText feedbackInput;
    private TextView messageText;

    /**
     * A public no-argument constructor, which the framework needs in order to recreate the
     * fragment.
     */
    public FeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feedback_screen, container, false);
        feedbackBox = rootView.findViewById(R.id.mRlFeedbackBox);
        buttonLayout = rootView.findViewById(R.id.mLLBtn);
        feedbackInput = rootView.findViewById(R.id.mEditFeedback);
        messageText = rootView.findViewById(R.id.mTxtScreenMessage);
        rootView.findViewById(R.id.mBtn_5_star).setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), FeedbackShareScreen.class));
            close();
        });
        // This only reveals the box and swaps the message; nothing is saved until Send is pressed.
        rootView.findViewById(R.id.mBtn_1_4_star).setOnClickListener(view -> {
            feedbackBox.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            messageText.setText(getString(R.string.msg_if_one_to_four_star));
        });
        rootView.findViewById(R.id.mBtnSend).setOnClickListener(view -> sendFeedback());
        return rootView;
    }

    private void sendFeedback() {
        String feedbackText = feedbackInput.getText().toString();
        // Empty text keeps the fragment open and shows a toast.
        if (TextUtils.isEmpty(feedbackText)) {
            Toast.makeText(getActivity(), "Please type your feedback", Toast.LENGTH_SHORT).show();
            return;
        }
        AppConstants.saveFeedback(getActivity(), feedbackText);
        close();
    }

    /** Shows the screen under this one again (the profile), which the host hid when it opened this one. */
    private void close() {
        FragmentManager manager = getFragmentManager();
        // The container id is read before the pop, and after it findFragmentById finds the
        // fragment now on top in that container and shows it. When there is nothing to pop,
        // nothing changes and this fragment stays.
        int container = getId();
        if (manager != null && manager.popBackStackImmediate()) {
            Fragment under = manager.findFragmentById(container);
            if (under != null) manager.beginTransaction().show(under).commit();
        }
    }
}
