/*
 * Base of the app's fragments, which share BaseActivity's queue and form request. Requests go
 * through send, and replies come back through the two abstract callbacks with the URL as the tag.
 * Unlike in BaseActivity, a reply that arrives after the fragment is no longer added is dropped.
 * setLoading does nothing unless a subclass overrides it. endpoints is built in onAttach. The
 * remaining helpers read settings, find e-mail addresses, check permissions and set the host's
 * title.
 */
package com.talvabex.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.SkillMapApplication;
import com.talvabex.constants.AppConstants;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Base of the app's fragments: sends the Volley requests they ask for and reports each back with
 * its URL as the tag.
 */
public abstract class BaseFragment extends Fragment {
    protected RemoteConfigKeys endpoints;

    public abstract void onRequestError(VolleyError error, String tag);

    public abstract void onRequestSuccess(String response, String tag);

    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // endpoints exists from onAttach on, so it is ready before onCreate and any view code.
        endpoints = new RemoteConfigKeys(context);
    }

    private void send(Request<?> request) {
        setLoading(true);
        // requireContext throws when the fragment is not attached, so requests can only be sent
        // while it is attached.
        BaseActivity.getRequestQueue(requireContext()).add(request);
    }

    private void deliverError(VolleyError error, String url) {
        // A reply that arrives after the fragment left its host is dropped, including the
        // setLoading(false) call.
        if (!isAdded()) return;
        setLoading(false);
        onRequestError(error, url);
    }

    private void deliverSuccess(String response, String url) {
        if (!isAdded()) return;
        setLoading(false);
        onRequestSuccess(response, url);
    }

    /** Posts the params as a form; the reply comes back tagged with the url. */
    public void sendRequest(final String url, Map<String, String> params) {
        // Reuses BaseActivity's form POST, so params go out form-encoded exactly as they do in
        // screens.
        send(BaseActivity.formRequest(url, params, response -> deliverSuccess(response, url),
                error -> deliverError(error, url)));
    }

    /** Posts the body as JSON; the reply comes back tagged with the url. */
    public void postJson(final String url, JSONObject body) {
        send(new JsonObjectRequest(Request.Method.POST, url, body,
                response -> deliverSuccess(response.toString(), url), error -> deliverError(error, url)));
    }

    /** Asks the server for the WhatsApp link; the reply comes back tagged with the url. */
    public void openWhatsAppLink(final String url) {
        // A plain GET of the URL; the body comes back unchanged through onRequestSuccess.
        send(new StringRequest(Request.Method.GET, url, response -> deliverSuccess(response, url),
                error -> deliverError(error, url)));
    }

    /** The app's settings (AppConstants.getConfig). */
    public JSONObject getConfigJson(Context context) {
        return AppConstants.getConfig(context);
    }

    /** The e-mail addresses in the text. */
    public String[] findEmailsFor(String text) {
        List<String> emails = new ArrayList<>();
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(text == null ? "" : text);
        while (matcher.find()) emails.add(matcher.group());
        return emails.toArray(new String[0]);
    }

    public boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app's help contact can be put into the phone book: there is one, and the permission is held. */
    public boolean shouldSaveContact() {
        // Both must hold: an empty remote config value gives false even when the permission is
        // granted.
        return !TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(RemoteConfigKeys.PHONE_KEY))
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Shows the title in the host's action bar. */
    public void setTitle(String title) {
        // If the host is not an AppCompatActivity, or has no action bar, the title is ignored.
        ActionBar actionBar = getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) actionBar.setTitle(title);
    }

    /** Records the screen on the analytics tracker. */
    public void sendScreenName(String screenName) {
        ((SkillMapApplication) requireContext().getApplicationContext()).getTracker().set("&cd", screenName);
    }
}
