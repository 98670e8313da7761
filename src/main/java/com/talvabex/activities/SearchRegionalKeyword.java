/*
 * Lets the user pick a keyword from a server list and hands it back to the caller. onCreate shows
 * a progress dialog and asks the base class to fetch the regional keyword list. onRequestSuccess
 * parses the reply into a master list and a displayed list, and typing in the search box rebuilds
 * the displayed list from the master. Tapping a row saves the keyword id and text through
 * AppUtils, returns them as "keyId" and "keyText", and finishes. Replies are matched to requests
 * by comparing the tag with the request URL.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.KeywordAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.models.Keyword;
import com.talvabex.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchRegionalKeyword extends BaseActivity {
    private ProgressDialog progressDialog;
    /**
     * The list bound to the adapter. It is cleared and refilled on each keystroke, so adapter
     * positions always refer to the currently filtered rows.
     */
    public ArrayList<Keyword> keywordList;
    /**
     * Full unfiltered list used as the source for filtering; after loading it never shrinks.
     */
    public ArrayList<Keyword> keywordListExtra;
    private ArrayList<String> keywordNames;
    private KeywordAdapter keywordAdapter;
    /**
     * Maps a view id to the view found for it, filled lazily by findViewCached.
     */
    private HashMap viewCache;

    public final ArrayList<Keyword> getKeywordList() {
        return this.keywordList;
    }

    public final ArrayList<Keyword> getKeywordListExtra() {
        return this.keywordListExtra;
    }

    public final KeywordAdapter getKeywordAdapter() {
        return this.keywordAdapter;
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // Only the keyword-list request is handled; on failure the list is replaced by a
        // network-issue message.
        if(TextUtils.equals(tag, this.webServices.getRegionalKeywordsUrl())) {
            ListView listView = (ListView)this.findViewCached(R.id.regionalKeywordList);
            listView.setVisibility(View.GONE);
            TextView networkIssueText = (TextView)this.findViewCached(R.id.networkIssueText);
            networkIssueText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Shows the dialog on true. On false it dismisses the dialog only if it is still showing.
        if(isLoading) {
            this.progressDialog.show();
        } else {
            if(this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }


    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            if(TextUtils.equals(tag, this.webServices.getRegionalKeywordsUrl())) {
                JSONArray mainJsonArray = new JSONArray(response);
                int length = mainJsonArray.length();

                for(int i = 0; i < length; ++i) {
                    // Each entry is a single-key object mapping the keyword id to its text.
                    JSONObject entry = mainJsonArray.getJSONObject(i);
                    Iterator<String> keys = entry.keys();
                    // Each object's first key is parsed as the id and its value is read back as
                    // the text, e.g. {"12":"Welding"} gives id 12 and text "Welding". A
                    // non-numeric key throws NumberFormatException, which is not caught here.
                    int keywordId = Integer.parseInt(keys.next());
                    String keyword = entry.getString(String.valueOf(keywordId));
                    this.keywordNames.add(keyword);
                    Keyword keywordItem = new Keyword();
                    keywordItem.setKeyId(keywordId);
                    keywordItem.setKeyword(keyword);
                    // Entries containing "?" are left out of both lists, so they can never be
                    // shown, filtered in or chosen.
                    if(!keyword.contains("?")) {
                        this.keywordList.add(keywordItem);
                        this.keywordListExtra.add(keywordItem);
                    }
                }

                // A new adapter is built on each successful reply. It wraps keywordList itself, so
                // later in-place edits show after notifyDataSetChanged.
                this.keywordAdapter = new KeywordAdapter(this, R.layout.mytextview, this.keywordList);
                ListView listView = (ListView)this.findViewCached(R.id.regionalKeywordList);
                listView.setAdapter(this.keywordAdapter);
            }
        } catch (JSONException exception) {
            // Malformed JSON is rethrown unchecked, so it leaves the callback instead of being
            // swallowed.
            throw sneakyThrow(exception);
        }

    }

    /**
     * Looks up a view by id once and returns the same object afterwards. A null lookup is stored
     * too, but it reads back as null, so that id is searched again on the next call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_regional_keyword);
        // The dialog appears at once, before the request is sent, and stays up until
        // setLoading(false) or onPause dismisses it.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.please_wait));
        this.keywordList = new ArrayList<>();
        this.keywordListExtra = new ArrayList<>();
        this.keywordNames = new ArrayList<>();
        // Sent once per creation; the reply arrives in onRequestSuccess or onRequestError under
        // this URL as the tag.
        this.sendRequest(this.webServices.getRegionalKeywordsUrl());
        ((ListView)this.findViewCached(R.id.regionalKeywordList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView parent, View view, int position, long id) {
                // position indexes keywordList, which is the filtered list the adapter displays,
                // so the tapped row and the chosen keyword match.
                Keyword keywordIdObj = SearchRegionalKeyword.this.getKeywordList().get(position);
                Intent intent = new Intent();
                intent.putExtra("keyId", keywordIdObj.getKeyId());
                intent.putExtra("keyText", keywordIdObj.getKeyword());
                // The id is saved as a string, while the result intent carries it as an int.
                AppUtils.saveKeywordId(SearchRegionalKeyword.this.getApplicationContext(), String.valueOf(keywordIdObj.getKeyId()));
                SearchRegionalKeyword.this.setResult(RESULT_OK, intent);
                AppUtils.saveKeyword(SearchRegionalKeyword.this.getApplicationContext(), keywordIdObj.getKeyword());
                SearchRegionalKeyword.this.finish();
            }
        });
        ((AutoCompleteTextView)this.findViewCached(R.id.searchSkill)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Rebuilds the visible list from the master on every change. A match is a
            // case-sensitive substring of the whole current text, so clearing the box makes every
            // entry match again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchRegionalKeyword.this.getKeywordList().clear();
                int i = 0;

                for(int size = SearchRegionalKeyword.this.getKeywordListExtra().size(); i < size; ++i) {
                    Keyword vm = SearchRegionalKeyword.this.getKeywordListExtra().get(i);
                    String keywordText = vm.getKeyword();
                    if(keywordText.contains(s)) {
                        SearchRegionalKeyword.this.getKeywordList().add(vm);
                    }
                }

                // The adapter is null until the first successful reply, so typing before then only
                // changes the list.
                if(SearchRegionalKeyword.this.getKeywordAdapter() != null) {
                    ArrayAdapter adapter = SearchRegionalKeyword.this.getKeywordAdapter();
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Dismisses the dialog if it is still up when the screen pauses, for example when the reply
     * has not yet arrived.
     */
    protected void onPause() {
        if(this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onPause();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler pass a checked exception through without a
        // throws clause. The RuntimeException return type exists only so callers can write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
