/*
 * Runs a multi-step feedback questionnaire described by a JSON string passed in the fragment
 * arguments, then posts the collected answers to a server. The JSON maps question-set names to
 * arrays of question objects, and showQuestions rebuilds contentLayout for one set by dispatching
 * each entry to a builder matching its controlType. Every builder adds its widgets tagged with the
 * question key and then calls setupNextButton, whose click handler reads the widgets, stores the
 * answers under the set's name and either loads the next set or calls submitFeedback. The builders
 * share currentKey and options with that handler, so a set must be fully built before its button
 * is pressed.
 */
package com.talvabex.feedback;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skillMap.onlineJobs.R;
import com.talvabex.activities.InviteFreeSms;
import com.talvabex.activities.JobDetailReport;
import com.talvabex.base.BaseFragment;
import com.talvabex.constants.AppConstants2;
import com.talvabex.storage.EventLogger;
import com.talvabex.models.OptionItem;
import com.talvabex.network.ApiRequest;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questionnaire screen whose content is rebuilt per question set; answers live only in memory
 * until submitFeedback posts them.
 */
public class FeedbackReportFragment extends BaseFragment {
    private View feedbackView;
    private LinearLayout contentLayout;
    private TextView closeText;
    private Button nextButton;
    private EventLogger eventLogger;
    /**
     * Question-set name to the answers given on that set: one {questionKey: value} object per
     * radio group or edit field, followed by an object holding "Next" when a next set was
     * resolved. Answering the same set again replaces its entry.
     */
    private Map<String,JSONArray> answers = new HashMap<>();
    /**
     * Key of the question most recently built; each builder overwrites it and then tags its input
     * widget with it.
     */
    private  String currentKey = AppConstants2.DEFAULT_VALUE;
    private ProgressDialog progressDialog;
/**
 * feedbackData is the whole questionnaire JSON and is re-parsed on every set; feedbackType picks
 * the submit URL; phoneNumber is sent as empNumber when non-empty.
 */
private String feedbackData = AppConstants2.DEFAULT_VALUE,feedbackType = AppConstants2.DEFAULT_VALUE,phoneNumber = AppConstants2.DEFAULT_VALUE;

    /**
     * Option key and label pairs of the last radio question built, in button order, so the checked
     * button's index selects the key that replaces "#options#".
     */
    private ArrayList<OptionItem> options = new ArrayList<>();
  /**
   * Share messages used as format strings, with the app link filled into their placeholder before
   * sharing or copying.
   */
  private  String whatsAppText = AppConstants2.DEFAULT_VALUE,facebookText = AppConstants2.DEFAULT_VALUE,linkText = AppConstants2.DEFAULT_VALUE;
    /**
     * getArguments() must be non-null here, and every view lookup assumes the call_feedback_report
     * layout holds these ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        feedbackView = inflater.inflate(R.layout.call_feedback_report, container, false);
        eventLogger = new EventLogger(getActivity());
        contentLayout = (LinearLayout) feedbackView.findViewById(R.id.llAll);
        closeText = (TextView) feedbackView.findViewById(R.id.crossCut);
        nextButton=(Button)feedbackView.findViewById(R.id.btnDoneNext);

        RelativeLayout mainLayout=(RelativeLayout)feedbackView.findViewById(R.id.rlMainLayout);
        feedbackData = getArguments().getString("intent_feed_back_data");
        feedbackType = getArguments().getString("intent_feed_back_type");
        getArguments().getInt("intent_call_track_id");
        phoneNumber = getArguments().getString("intent_call_phone_number");

        whatsAppText=getArguments().getString("intent_share_wa");
        getArguments().getString("intent_share_as");
        facebookText=getArguments().getString("intent_share_fb");
        linkText=getArguments().getString("intent_share_ctcb");
        // The close control does not discard anything: it submits whatever sets have been answered
        // so far.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // The questionnaire always starts at the set named "start"; if feedbackData has no such
        // array, showQuestions logs the JSONException and the content area stays empty.
        showQuestions("start",feedbackData);
        return feedbackView;
    }
    /**
     * The calendar starts at the current date, so the dialog opens on today and the same Calendar
     * instance is updated with the picked date.
     */
    public void showDatePicker(final TextView dateView)
    {
        // Process to get Current Date
        final Calendar c = Calendar.getInstance();

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year_, int monthOfYear, int dayOfMonth) {
                        // The picker's monthOfYear is zero-based, as is Calendar.MONTH, so it is
                        // stored unchanged and the "MM" pattern later prints it one higher.
                        c.set(Calendar.YEAR,year_);
                        c.set(Calendar.MONTH,monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        updateDateText(c,dateView);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Left empty; the submission in submitFeedback reports through its own ApiRequest callback
     * rather than these hooks.
     */
    @Override
    public void onRequestError(com.android.volley.VolleyError error, String tag) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    /**
     * Writes the date as two-digit month, two-digit day and four-digit year separated by slashes,
     * formatted with the US locale so digits and order do not follow the device language.
     */
    public void updateDateText(Calendar c,TextView dateView)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.US);
        String strStartDate = dateFormat.format(c.getTime());

        dateView.setText(strStartDate);
    }
    /**
     * Builds a date question: a label and a non-editable field that opens the date picker, tagged
     * with the question key so the Next handler records its text like any other edit field.
     */
    public  void addDateQuestion(JSONObject question,final String nextArrr,final String nextkey)
    {
        String questionName="";
        try {
            Iterator<String> keys = question.keys();
            while ( keys.hasNext() )

            {
                String key = (String) keys.next();
                // Every key other than the reserved ones is taken as the question key with its
                // value as the label; if several are present, the last one iterated wins.
                if(key.equalsIgnoreCase("controlType") || key.equalsIgnoreCase("options") || key.equalsIgnoreCase("Next") ||key.equalsIgnoreCase("keypadType") )
                {

                }
                else{
                    questionName=question.getString(key);

                    currentKey= key;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView textViewQuestion=new TextView(getActivity());
        textViewQuestion.setText(""+questionName);
        textViewQuestion.setGravity(Gravity.CENTER);
        textViewQuestion.setTextColor(Color.parseColor("#000000"));
        textViewQuestion.setTextSize(25);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin=30;
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(textViewQuestion,paramsText);
        final EditText editText=new EditText(getActivity());
        // With focus disabled no keyboard appears, so the only way to fill the field is the picker
        // opened by the click listener.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setBackgroundResource(R.drawable.border_of_edittext);
        editText.setPadding(10,0,10,0);
        editText.setHint("Enter Date");
        editText.setTextColor(Color.parseColor("#000000"));
        editText.setTag(currentKey);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(editText);
            }
        });
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        dateParams.topMargin=10;
        contentLayout.addView(editText,dateParams);
        setupNextButton(nextArrr,nextkey);
    }
    /**
     * Sets the button label and click handler for the current set; the next-set value "none" means
     * finish, an empty value means no next set is named, and anything else names the following
     * set, possibly containing "#options#".
     */
    public void setupNextButton(final String nextArrr,final String nextkey)
    {
        // With an empty value the label is left as it was, for example the "Done" set by
        // addNoOpQuestion.
        if(nextArrr.equals("none")) {
            nextButton.setText("Done");
        }
        else if(nextArrr.equals(""))
        {

        }
        else
        {
            nextButton.setText("Next");
        }
        // Each builder in a set calls this method, and setOnClickListener replaces the previous
        // listener, so the handler from the last question built is the one that runs; all calls in
        // a set pass the same arguments.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray QuestionAnsArray = new JSONArray();
                // 99999 marks that no radio option has been read
                int optionIndex = 99999;
                // Only direct children of contentLayout are read; question labels are plain
                // TextViews and not EditTexts, so they are skipped, as is anything nested inside
                // an inflated layout.
                for (int i = 0; i < contentLayout.getChildCount(); i++)
                    {
                    View view = contentLayout.getChildAt(i);

                    if (view instanceof RadioGroup)
                    {
                        try {
                            RadioGroup g = (RadioGroup) view;
                            View child = g.findViewById(g.getCheckedRadioButtonId());
                            // With nothing checked, the group yields no child, so reading its
                            // key throws: the toast is shown and the set stays on screen.
                            optionIndex = g.indexOfChild(child);
                            JSONObject jsonObject = new JSONObject();
                            // Each button carries its own option key, as each group has its own options.
                            jsonObject.put(view.getTag().toString(), child.getTag().toString());
                            QuestionAnsArray.put(jsonObject);
                        }
                        catch (Exception e) {
                            Toast.makeText(getActivity(),"Please Select Any Option",Toast.LENGTH_SHORT).show();
                            return;

                        }

                    }
                    // Both text and date fields are EditText, so both are recorded as
                    // {questionKey: entered text}; failures here are ignored and that field is
                    // simply left out.
                    if(view instanceof EditText)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(view.getTag().toString(),((EditText) view).getText());
                            QuestionAnsArray.put(jsonObject);
                        }
                        catch (Exception e){

                        }

                    }
                }
                // Holds the resolved next-set name and is appended after the answers, so the
                // stored array ends with the "Next" entry whenever one was put.
                JSONObject jsonObject = new JSONObject();

                try {
                    String newnextArr = nextArrr;
                    // The placeholder is replaced by the chosen option's key, e.g. "q_#options#"
                    // with option key "yes" leads to set "q_yes". When no group was read, "Next"
                    // is never put, so getString("Next") below throws and the screen stays on
                    // this set.
                    if(nextArrr.contains("#options#")){
                        if(optionIndex != 99999) {
                            newnextArr = newnextArr.replace("#options#", options.get(optionIndex).getKey());
                            jsonObject.put("Next", newnextArr);
                        }
                    } else {
                        jsonObject.put("Next", newnextArr);
                    }
                    QuestionAnsArray.put(jsonObject);
                    // The answers are stored before the next set is loaded, so even when the
                    // getString("Next") call below throws, this set's answers are already kept.
                    answers.put(nextkey,QuestionAnsArray);
                    // "none" submits at once; for example a set whose NextArr is "none" records
                    // its answers and posts the whole map without loading another set.
                    if(nextArrr.equals("none")) {
                        submitFeedback();
                    }
                    else if(nextArrr.equals(""))
                    {

                    }
                    else
                    {
                        showQuestions(jsonObject.getString("Next"),feedbackData);}

                }catch (Exception e){

                }

            }
        });
    }
    /**
     * Builds a free-text question whose keyboard type comes from the optional keypadType key;
     * among the builders, this one and the date builder treat keypadType as reserved.
     */
    public  void addTextQuestion(JSONObject question,final String nextArrr,final String nextkey)
    {
        String questionName="";
        String keyboardData="";
        try {
            Iterator<String> keys = question.keys();
            while ( keys.hasNext() )

            {
                String key = (String) keys.next();
                if(key.equalsIgnoreCase("controlType") || key.equalsIgnoreCase("options") || key.equalsIgnoreCase("Next") ||key.equalsIgnoreCase("keypadType") )
                {
                    // keypadType is read only here; the remaining reserved keys are skipped.
                    if (key.equalsIgnoreCase("keypadType")) {
                        keyboardData = question.getString(key);
                    }
                }
                else{
                questionName=question.getString(key);

                    currentKey= key;
            }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView textViewQuestion=new TextView(getActivity());
        textViewQuestion.setText(""+questionName);
        textViewQuestion.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewQuestion.setTextColor(Color.parseColor("#000000"));
        textViewQuestion.setTextSize(25);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin=30;
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(textViewQuestion,paramsText);
        EditText editText=new EditText(getActivity());
        editText.setBackgroundResource(R.drawable.border_of_edittext);
        editText.setPadding(10,0,10,0);
        editText.setHint("Type Here");
        editText.setTextColor(Color.parseColor("#000000"));
        editText.setTag(currentKey);
        // Accepted values are "string", "number", "phone" and "email"; a missing or unknown value
        // falls to plain text, since keyboardData starts empty.
        switch (keyboardData) {
            case "string":
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "number":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        textParams.topMargin=10;
        contentLayout.addView(editText,textParams);
        setupNextButton(nextArrr,nextkey);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Shows the question set named prev, taking the set list from the response JSON string; the
     * set name is passed on as nextkey so answers are stored under it.
     */
    public void showQuestions(String prev, final String response){
        try{
            // Clearing first means only the current set's widgets are on screen, which the Next
            // handler relies on when it walks every child.
            contentLayout.removeAllViewsInLayout();
            JSONObject Jobject = new JSONObject(response);
            JSONArray Jarray = Jobject.getJSONArray(prev);
            String nextArr = "";
            // the last entry holding "NextArr" names the following question set
            for(int i = Jarray.length() - 1 ; i >= 0 ; i--)
            {
                JSONObject object = Jarray.getJSONObject(i);
                try {
                    if (object.has("NextArr")) {
                        nextArr = object.getString("NextArr");
                        break;
                    }
                }
                catch(Exception e)
                {
                    System.out.println("ERROR"+e);
                }
            }

            // Entries without controlType, such as the NextArr entry, add nothing; an unknown
            // controlType is skipped silently.
            for(int i = 0 ; i < Jarray.length() ; i++)
            {
                JSONObject object = Jarray.getJSONObject(i);
                if(object.has("controlType"))
                {
                    String type = object.getString("controlType");
                    if(type.equalsIgnoreCase("radio")){
                        addRadioQuestion(object,nextArr, prev);
                    }
                    else if(type.equalsIgnoreCase("EditText")){
                        addTextQuestion(object,nextArr, prev);
                    }
                    else if(type.equalsIgnoreCase("share")){
                        addShareQuestion(object,nextArr,prev);
                    }
                    else if(type.equalsIgnoreCase("noOp")){
                        addNoOpQuestion(object,nextArr,prev);
                    }
                    else if(type.equalsIgnoreCase("date")){
                        addDateQuestion(object,nextArr,prev);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Builds a question with only a label and no input, so pressing the button records just the
     * "Next" entry for this set.
     */
    public  void addNoOpQuestion(JSONObject question, String nextArrr, final String nextkey)
    {
        String questionName="";
        try {
            Iterator<String> keys = question.keys();
            while ( keys.hasNext() )

            {
                String key = (String) keys.next();
                // keypadType is not reserved here, so such a key would become the question key and
                // label.
                if(key.equalsIgnoreCase("controlType") || key.equalsIgnoreCase("options") || key.equalsIgnoreCase("Next"))
                {

                }
                else{
                    questionName=question.getString(key);

                    currentKey= key;
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView textViewQuestion=new TextView(getActivity());
        textViewQuestion.setText(""+questionName);
        textViewQuestion.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewQuestion.setTextColor(Color.parseColor("#000000"));
        textViewQuestion.setTextSize(25);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin=30;
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(textViewQuestion,paramsText);
        // setupNextButton then keeps "Done" for an empty or "none" next set and changes it to
        // "Next" for a named one.
        nextButton.setText("Done");
        setupNextButton(nextArrr,nextkey);



    }
    /**
     * Builds a single-choice question from its "options" array, each element being a one-key
     * object such as {"yes":"Yes"}, which gives a button tagged "yes" labelled "Yes" and an
     * OptionItem("yes","Yes").
     */
    public  void addRadioQuestion(JSONObject question,final String nextArrr,final String nextkey)
    {
        // The old list is cleared and then replaced at the end, so after the call options holds
        // only this question's options.
        options.clear();
        ArrayList<OptionItem> ops = new ArrayList<OptionItem>();
        RadioButton radioButton = null;
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        JSONArray optionsArr = null;
        String questionName="";
        try {
            optionsArr = question.getJSONArray("options");
            Iterator<String> keys = question.keys();
            while ( keys.hasNext() )

            {
                String key = (String) keys.next();
                if(key.equalsIgnoreCase("controlType") || key.equalsIgnoreCase("options") || key.equalsIgnoreCase("Next"))
                {

                }
                else{
                    questionName=question.getString(key);

                    currentKey= key;
                }




            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // The group carries the question key and each button its option key, producing answers
            // like {questionKey: optionKey}.
            radioGroup.setTag(currentKey);
        TextView textViewQuestion=new TextView(getActivity());
        textViewQuestion.setText(""+questionName);
        textViewQuestion.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewQuestion.setTextColor(Color.parseColor("#000000"));
        textViewQuestion.setTextSize(25);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin=30;
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(textViewQuestion,paramsText);
        // An option is added to ops and to the group only after getString succeeds, so a malformed
        // option is skipped in both and button index i still matches options index i.
        for (int i = 0 ; i < optionsArr.length() ; i++) {
                try {
                    JSONObject optobject = optionsArr.getJSONObject(i);
                    Iterator<String> keys = optobject.keys();
                    String option="";
                    // Only the first key of an option object is used; an empty object leaves
                    // option blank, getString throws and the option is skipped.
                    if ( keys.hasNext() )
                    {
                        String keyname = (String) keys.next();
                        option=keyname;
                    }
                    String values=optobject.getString(option);
                    ops.add(new OptionItem(option,values));
                    radioButton = new RadioButton(getActivity());
                    radioButton.setTag(option);
                    radioButton.setTextColor(Color.parseColor("#000000"));
                    radioButton.setButtonDrawable(android.R.drawable.btn_radio);

                    radioGroup.addView(radioButton);
                    radioButton.setText(""+values);

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        this.options = ops;
        LinearLayout.LayoutParams paramsRadio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRadio.topMargin=10;
        contentLayout.addView(radioGroup,paramsRadio);
        setupNextButton(nextArrr,nextkey);

    }

    /**
     * Builds a question with a share panel offering copy link, SMS invite, Facebook and WhatsApp;
     * tapping these only shares and records nothing in answers.
     */
    public  void addShareQuestion(JSONObject question, final String nextArrr,final String nextkey)
    {
        String questionName="";
        try {
            Iterator<String> keys = question.keys();
            while ( keys.hasNext() )

            {
                String key = (String) keys.next();
                if(key.equalsIgnoreCase("controlType") || key.equalsIgnoreCase("options") || key.equalsIgnoreCase("Next"))
                {

                }
                else {
                    questionName = question.getString(key);
                    currentKey = key;
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView textViewQuestion=new TextView(getActivity());
        textViewQuestion.setText(""+questionName);
        textViewQuestion.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewQuestion.setTextColor(Color.parseColor("#000000"));
        textViewQuestion.setTextSize(25);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin=30;
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(textViewQuestion,paramsText);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with contentLayout as parent for layout parameters but attached separately
        // below, after its rows are looked up.
        View shareLayout = inflater.inflate(R.layout.share_at_feedback_time,contentLayout, false);
        RelativeLayout txtCopyLayout=(RelativeLayout) shareLayout.findViewById(R.id.rlTxtCopy);
        RelativeLayout msgLayout=(RelativeLayout) shareLayout.findViewById(R.id.rlMsg);
        RelativeLayout facebookLayout=(RelativeLayout) shareLayout.findViewById(R.id.rlFb);
        RelativeLayout whatsAppLayout=(RelativeLayout) shareLayout.findViewById(R.id.rlWhats);
        contentLayout.addView(shareLayout);
        setupNextButton(nextArrr,nextkey);
        txtCopyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(linkText);
            }
        });
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteBySms();
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaFacebook(facebookText);
            }
        });
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaWhatsApp(whatsAppText);
            }
        });
    }
    /**
     * Fills the app link into the given format string, puts it on the clipboard as plain text and
     * confirms with a toast.
     */
    public void copyLink(String text)
    {
        text = String.format(text,AppUtils.getAppLink(getActivity()));
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("label",text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Link Copied", Toast.LENGTH_SHORT).show();
    }
    /**
     * Formats the message with the app link and sends it as plain text restricted to the WhatsApp
     * package, showing a toast when that package is not installed.
     */
    public void shareViaWhatsApp(String text)
    {
        String appLink = AppUtils.getAppLink(getActivity());
        PackageManager pManager = getActivity().getPackageManager();
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String shareBody = String.format(text, appLink);
            // throws NameNotFoundException when WhatsApp is missing
            pManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, shareBody);
            // Wrapped in a chooser even though the package is fixed, so the system share sheet
            // still appears.
            startActivity(Intent.createChooser(i, "Share with"));
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(),"WhatsApp not Installed",Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Looks for a Facebook share target among the activities that accept plain-text ACTION_SEND
     * and launches the first one directly; if none matches, a toast is shown.
     */
    public void shareViaFacebook(String text)
    {
        text = String.format(text,AppUtils.getAppLink(getActivity()));
        Intent ii = new Intent(android.content.Intent.ACTION_SEND);
        ii.setType("text/plain");
        ii.putExtra(Intent.EXTRA_TEXT,text);
        PackageManager packageManager =  getActivity().getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(ii, 0);
        boolean installed = false;
        for (ResolveInfo rinfo : list)
        {
            // Matching is by a "facebook" substring in the activity class name, not by package
            // name.
            if (rinfo.activityInfo.name.contains("facebook"))
            {
                installed = true;
                ActivityInfo fbInfo = rinfo.activityInfo;
                ComponentName cn = new ComponentName(fbInfo.applicationInfo.packageName, fbInfo.name);

                // The category and flags are added only once a target is found, just before the
                // explicit component is set and started.
                ii.addCategory(Intent.CATEGORY_LAUNCHER);
                ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ii.setComponent(cn);
                getActivity().startActivity(ii);
                break;
            }
        }

        if(!installed)
        {
            Toast.makeText(getActivity(),"Facebook is not installed",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Left empty; loading feedback is shown by showProgress and hideProgress instead.
     */
    @Override
    public void setLoading(boolean busy) {

    }
    /**
     * Dismisses only the dialog most recently created by showProgress, and only while the fragment
     * is still attached.
     */
    public void hideProgress()
    {
        if(progressDialog!=null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Opens the SMS invite screen with a fixed invite link and a page label in the extras.
     */
    public void inviteBySms() {
        String link = "http://invite-link.example/app";
        Intent intent=new Intent(getActivity(),InviteFreeSms.class);
        intent.putExtra("bitlink", link);
        intent.putExtra("Page","Walkin List");
        startActivity(intent);
    }
    /**
     * Marks the call feedback as given for this phone number before sending, then posts every
     * answered set as one JSON object and closes the activity when the request ends.
     */
    public void submitFeedback ()
    {
        eventLogger.markCallFeedbackGiven(phoneNumber);
        ApiRequest req = new ApiRequest(getActivity(), new ApiRequest.ApiCallback() {

            // Shows the progress dialog when the request begins; both outcomes hide it again.
            @Override
            public void onStart() {
                showProgress ();
            }

            @Override
            public void onError(Exception e) {
                // Both handlers act only when isAdded() is true; an error finishes without any retry.
                if (isAdded()) {
                    hideProgress ();
                    getActivity().finish();
                }
            }

            @Override
            public void onSuccess(String result) {

                // Outcome cases: an empty result finishes; {"type":"OK"} finishes; a parsed result
                // with any other type returns and leaves the screen open; a result that is not
                // JSON or lacks "type" falls through to finish.
                if (isAdded()) {
                    hideProgress ();
                    if(!TextUtils.isEmpty(result)){
                        try {

                            JSONObject obj = new JSONObject(result);
                            String type = obj.getString("type");
                            if(type.equalsIgnoreCase("OK")){

                                getActivity().finish();
                            }
                            return;
                        } catch (Exception e) {
                            //ignore

                        }
                    }
                    getActivity().finish();

                }
            }
        });
        // Builds {setName: answersArray} for every set stored in answers, so unanswered sets are
        // absent.
        JSONObject feedback = new JSONObject();
        Map<String,String> params = new HashMap<>();
        try {
            Set mp = answers.entrySet();
            Iterator i = mp.iterator();
            while (i.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) i.next();
                feedback.put(mapEntry.getKey().toString(),mapEntry.getValue());
            }
            // Parameters are filled only when getActivity() is a JobDetailReport; otherwise an empty map is
            // posted.
            if(getActivity() instanceof JobDetailReport){
                String walkinId = ((JobDetailReport)getActivity()).walkinId;

                params.put("uid",AppUtils.getUserId(getActivity()));
                params.put("walkinid",walkinId);
                if(!TextUtils.isEmpty(phoneNumber)){
                    params.put("empNumber",phoneNumber);
                }
                params.put("feedback",feedback.toString());
            }
        } catch (JSONException e) {

        }
        // "call_feed_back", compared without case, selects the call feedback URL; any other type
        // uses the general feedback URL.
        String url = feedbackType.equalsIgnoreCase("call_feed_back") ? RemoteConfigKeys.getCallFeedbackUrl() : RemoteConfigKeys.getFeedbackUrl();
        req.post(url, params);


    }

    /**
     * Creates a new dialog on every call and stores it in progressDialog; it can be cancelled by
     * the user.
     */
    public void showProgress ()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
