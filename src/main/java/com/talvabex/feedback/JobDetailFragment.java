/*
 * Shows the details of one job and runs every action the user can take on it, including apply, set
 * or remove an alert, call, email, open the employer website, share and download attachments.
 * onCreateView reads the job id, binds the views, starts a JobAdsLoader and posts a details
 * request. showJobDetails then fills or hides each section and stores the values the click
 * handlers read later: employerWebsite, employerPhone, attachmentId, campaignId, jobTitle,
 * isInterviewPassed and the share messages. updateApplyButton turns the status stored for the job
 * into the main button's label and click action. Each click stores the next status, syncs it
 * through JobActionSyncer and calls applyJobStatus, which runs updateApplyButton again. Server
 * replies that are not job details arrive in onRequestSuccess and are told apart by their URL.
 */
package com.talvabex.feedback;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.DeferredStartScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.JobDetailReport;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.adapters.AmazonJobsAdapter;
import com.talvabex.base.BaseFragment;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.constants.IntentHelper;
import com.talvabex.customviews.MessageToast;
import com.talvabex.helpers.DeepScrollView;
import com.talvabex.helpers.DownloadHelper;
import com.talvabex.helpers.FontAwesomeWithAutoResize;
import com.talvabex.helpers.WebServiceHelper;
import com.talvabex.models.CallRecord;
import com.talvabex.models.JobDetails;
import com.talvabex.models.JobListItem;
import com.talvabex.models.JobSection;
import com.talvabex.models.TagModel;
import com.talvabex.network.JobActionSyncer;
import com.talvabex.network.JobAdsLoader;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.storage.EventLogger;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.ui.Tag;
import com.talvabex.util.AppUtils;
import com.talvabex.util.DeviceUtils;
import com.talvabex.util.JobApplier;
import com.talvabex.util.LoginHelper;
import com.talvabex.util.UserSession;
import com.talvabex.widget.TagCloudLinkView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable view is registered with this fragment as its listener, and onClick tells them
 * apart by identity. The loader's callbacks, such as showJobDetails, setLoading and
 * onRequestStarted, also arrive here because this fragment is passed to JobAdsLoader as its
 * TaskListener.
 */
public class JobDetailFragment extends BaseFragment implements View.OnClickListener, JobAdsLoader.TaskListener {
    
    /**
     * Job id as text, read from the arguments in onCreateView. It goes into request bodies, intent
     * extras, share links and the mail subject, and its parsed form is kept in jobId.
     */
    public String walkinId;
    
    /**
     * Used by onClick to show the message when no map app can take the geo intent.
     */
    private MessageToast snackbarHelper;
    /**
     * Bound in onCreateView from the walkinlistdetail layout. showJobDetails sets their text, or
     * hides them and their labels when a value is missing.
     */
    private TextView attendedIcon, interestedIcon, attachmentsText, messageIcon, walkInDataText, walkInMessageText, companyNameText, experienceText, interviewTimeText,
            salaryText, cityText, vacancyText,
            mapText, copyText, jobDescText, candidateDescText, employerEmailText, candidateProfileText, relatedSkillsTitle, relatedSkillsInfo,
            industryText, roleText, headerText, functionalAreaText, roleCategoryText, keySkillsText, companyProfileText,
            companyTitleText, refreshText, employerWebsiteText, employerPhoneText, employerContactText, employerAboutText, employerAboutLabel,
            employerWebsiteLabel, interviewDateText, employerContactLabel, employerEmailLabel, industryLabel, roleLabel,
            functionalAreaLabel, roleCategoryLabel, keySkillsLabel, companyProfileLabel, requiredExpLabel, vacanciesLabel, shareFriendsText,
            locationText, salaryDiscText, openingDiscText, qualificationText, whatsAppText, networkIssueText, facebookText, companyHideText,
            attachmentMoreText, interviewAddText, attachmentMailText, similarJobText, monthText, dateText, interviewAddressText;
    
    /**
     * Horizontal list of products, filled by the products branch of onRequestSuccess.
     */
    private RecyclerView amazonRecyclerView;
    
    /**
     * Built over amazonProducts, so adding to that list and calling notifyDataSetChanged updates
     * the row.
     */
    private RecyclerView.Adapter amazonAdapter;
    
    /**
     * Shared with amazonAdapter. Items are only appended, one per entry in the products reply.
     */
    private List<JobListItem> amazonProducts;
    
    /**
     * Tap targets whose onClick branches toggle the visibility of the opening details, company
     * info and interview address blocks.
     */
    private FontAwesomeWithAutoResize openingDetailsMoreIcon, companyMoreIcon, interviewAddMoreIcon;
    private TagCloudLinkView relatedSkillsTagCloud;
    /**
     * Store used for call logs (logCall, getCallRecords) and for download links (saveLink,
     * getLinkCount, getLinkPath). Both the apply button and downloadAttachment look links up in it
     * by the normalized URL.
     */
    private EventLogger jobLinkStore;
    /**
     * Per-job status store. getStatus holds the action the button offers next, and getSavedStatus
     * holds what the user has already done, which drives the icons.
     */
    private AppliedJobsCounter jobStatusStore;
    LinearLayout amazonAdLayout;
    private LinearLayout companyDetailsLayout,
            interviewAddressLayout,
            refreshLayout,
            employerWebsiteLayout,
            networkIssueLayout,
            companyProfileLayout,
            hrDetailLayout,
            startTimeLayout,
            dateLayout,
            openingDetailsLayout,
            relatedSkillsLayout,
            attachmentsLayout,
            industryLayout,
            roleLayout,
            functionalAreaLayout,
            roleCategoryLayout,
            employerDetailsLayout,
            companyInfoLayout;
    /**
     * Shown when details arrive or a status is applied, and hidden by showError on a connection
     * failure or a timeout.
     */
    private DeepScrollView detailScrollView;
    /**
     * Hidden WebView that updateApplyButton uses to load the employer website into the WebView
     * cache.
     */
    private WebView webViewForCache;
    /**
     * Set to "0" in onCreateView and replaced only when the details carry a phone. It may hold
     * several numbers joined by PHONE_SEPARATOR, which the call handlers split.
     */
    private String employerPhone;
    /**
     * Main action button. Its label, enabled state and click action are all set by
     * updateApplyButton from the stored status.
     */
    private Button interestedButton;
    private View rootView;
    private RelativeLayout interviewAddressSection, interviewAddMoreSection, vacanciesSection, requiredExpSection, desiredProfileSection, locationSection,
            salarySection, attachmentSection, companyTitleSection, similarJobSection, messageSection, qualificationSection, experienceImageSection;
    /**
     * Numeric form of walkinId, parsed in onCreateView. It is the key for jobStatusStore,
     * jobLinkStore call records and the status sync.
     */
    public int jobId;
    /**
     * Copied from the details. When true, a tap on the interview address section opens the map
     * confirmation in onClick.
     */
    private boolean mapEnabled = false;
    /**
     * Read from the "firstLogin" argument. When it is true, openHomeJobTab leaves HomeActivity's
     * refresh flags untouched.
     */
    private boolean firstLogin = false;
    /**
     * Set by showJobDetails only when the job has exactly one attachment, and left null otherwise.
     * It is passed to JobApplier and, when not null, added to the web view intents.
     */
    private Integer attachmentId;
    /**
     * Campaign store. getTestStatus(campaignId) returning 1 is treated as the test already taken,
     * which changes the APPLIED_JOB button and the apply follow-up.
     */
    private CampaignRepository testStore;
    
    /**
     * Reached from the "Send to another mail" choice in onClick. A valid address is saved as the
     * user's email and the attachments are requested for it through JobApplier. An invalid or
     * empty entry only sets an error on the field, so the dialog stays open until a valid send or
     * cancel.
     */
    private void showChangeEmailDialog() {
        // The dialog needs the host activity, so nothing is shown once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        
        final Dialog d = new Dialog(getActivity());
        
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        
        d.setContentView(R.layout.change_user_entered_email);
        
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        Button btnSend = (Button) d.findViewById(R.id.btnSend);
        final EditText mail = (EditText) d.findViewById(R.id.txtMail);
        
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userEmail = mail.getText().toString();
                
                // Emptiness is checked first so the two cases get different error messages. A
                // non-empty entry then has to pass isValidEmail's pattern.
                if (!TextUtils.isEmpty(userEmail)) {
                    if (isValidEmail(userEmail)) {
                        AppUtils.saveUserEmail(getActivity(), userEmail);
                        
                        JobApplier applier = new JobApplier(getActivity());
                        // attachmentId is null when the job has several attachments, and it is
                        // passed as is. walkinId is the same text that onCreateView parsed into
                        // jobId.
                        applier.applyToJob(attachmentId, Integer.parseInt(walkinId), userEmail);
                        
                        d.dismiss();
                    } else {
                        mail.setError("Please Enter valid mail");
                    }
                } else {
                    mail.setError("Please Enter Something");
                }
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }
    
    /**
     * Gives the Google account addresses used to prefill registration. Below Android M it always
     * reads the accounts. From M on it reads them only when READ_CONTACTS is granted, and
     * otherwise returns an empty list.
     */
    private List<String> getAvailableEmails() {
        List<String> emails = new ArrayList<>();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            emails = getGoogleAccountEmails();
        } else if (sdkVersion < Build.VERSION_CODES.M) {
            emails = getGoogleAccountEmails();
        }
        return emails;
    }
    
    /**
     * Runs on every onResume. For a logged-in user with at least one call record stored for jobId,
     * it opens JobDetailReport for the first record and passes its id, its number and the four
     * share messages. Nothing happens when the user is logged out or no record exists.
     */
    private void openApplicationReport() {
        if (userSession.isLoggedIn()) {
            ArrayList<CallRecord> calledJobs = jobLinkStore.getCallRecords(jobId);
            if (!calledJobs.isEmpty()) {
                CallRecord call = calledJobs.get(0);
                Intent intent = new Intent(getActivity(), JobDetailReport.class);
                intent.putExtra("walkinId", walkinId);
                intent.putExtra("intent_call_track_id", call.getId());
                intent.putExtra("intent_feed_back_type", "call_feed_back");
                intent.putExtra("intent_call_phone_number", call.getEmpNumber());
                intent.putExtra("intent_share_wa", shareWhatsAppMessage);
                intent.putExtra("intent_share_as", shareAsMessage);
                intent.putExtra("intent_share_fb", shareFacebookMessage);
                intent.putExtra("intent_share_ctcb", shareClipboardMessage);
                startActivity(intent);
    
            }
        }
    }
    
    /**
     * The request body carries the user id under "id". The reply is handled in onRequestSuccess.
     */
    private void sendUserIdRequest() {
        JSONObject requestData = new JSONObject();
        String userId = AppUtils.getUserId(getContext());
        
        // If building the body throws JSONException, the exception is only printed and no request
        // is posted.
        try {
            requestData.put("id", userId);
            postJson(endpoints.getUserAccountUrl(), requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns only the "com.google" accounts whose name matches the platform's EMAIL_ADDRESS
     * pattern, in the order AccountManager gives them. An empty list means there were none.
     */
    private List<String> getGoogleAccountEmails() throws SecurityException {
        List<String> emails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    /**
     * Runs for the first channel in showApplyChannelDialog. With a stored portal email the mail
     * intent opens at once. Otherwise the user account request starts a chain in onRequestSuccess:
     * the account reply, then the WhatsApp link reply, then sendEmailIntent. Any exception is
     * printed and dropped.
     */
    private void sendOrPromptEmail() {
        try {
            String portalEmail = AppUtils.getUserEmail(getContext());
            if (isEmptyString(portalEmail)) {
                sendUserIdRequest();
            } else {
                sendEmailIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private String buildEmailBody() {
        StringBuilder body = new StringBuilder();
        
        // employerPersonName stays empty unless the details name a contact person, so the greeting
        // is then formatted with an empty name.
        body.append(String.format(getString(R.string.hi_txt), employerPersonName)).append("<br><br>");
        
        String walkinData = walkInDataText.getText().toString();
        JSONObject json = getConfigJson(getActivity());
        // optString returns an empty string for a missing key, so a missing template falls back to
        // the string resource below, and a missing extra info adds nothing.
        String messageTemplate = json.optString("jobSendMailTxt");
        String extraInfo = json.optString("jobSendMailExtraInfoTxt");
        
        if (TextUtils.isEmpty(messageTemplate)) {
            messageTemplate = getString(R.string.send_message_txt);
        }
        
        body.append(String.format(messageTemplate, walkinData))
                .append("<br><br>")
                .append("Regards<br>")
                .append(AppUtils.getUserName(getActivity()))
                .append("<br><br>")
                .append(extraInfo);
        
        return body.toString();
    }
    
    /**
     * The loader is created and not kept, and only while isAdded() holds.
     */
    private void fetchJobDetails() {
        if (isAdded()) {
            // The loader reports back to this fragment as its listener, so progress, details and
            // errors come in through setLoading, showJobDetails and the other callbacks. It is
            // also called by the refresh taps in onClick.
            new JobAdsLoader(getActivity(), this, walkinId);
        }
    }

    /**
     * Returning false lets the menu click continue through normal handling after the bookmark
     * toggle. Nothing is set while the host's menu is not built yet (the first screen of a
     * notification or deep link).
     */
    private void setupMenuListener() {
        if (getActivity() instanceof HomeActivity && ((HomeActivity) getActivity()).savedMenuItem != null) {
            ((HomeActivity) getActivity()).savedMenuItem.setOnMenuItemClickListener(item -> {
                ((HomeActivity) getActivity()).toggleBookmark(this);
                return false;
            });
        }
    }
    
    /**
     * Must run before anything reads these stores. onCreateView calls it first, ahead of
     * updateApplyButton and showJobDetails.
     */
    private void initHelpers() {
        jobStatusStore = new AppliedJobsCounter(getActivity());
        jobLinkStore = new EventLogger(getActivity());
        testStore = CampaignRepository.getInstance(getActivity());
    }

    /**
     * Sets up the main button from two stored values. savedStatus, the action already done, sets
     * the attended and interested icons. status, the next action offered, sets the label and the
     * click handler. A null or empty status leaves the button, icons and cache untouched. Each
     * handled click stores a new status and, for most actions, calls applyJobStatus, which runs
     * this method again so the label and handler follow the new status.
     */
    private void updateApplyButton() {
        final String status = jobStatusStore.getStatus(jobId);
        if (status != null && !status.isEmpty()) {

            final String savedStatus = jobStatusStore.getSavedStatus(jobId);

            if (savedStatus != null) {

                // A completed job hides the button and returns early, so no label, listener,
                // auto-click or website caching is set up for it.
                if (savedStatus.equalsIgnoreCase(JobDetails.COMPLETED_JOB)) {
                    experienceImageSection.setVisibility(View.VISIBLE);
                    interestedIcon.setVisibility(View.GONE);
                    attendedIcon.setVisibility(View.VISIBLE);
                    interestedButton.setVisibility(View.GONE);
                    return;
                } else if (savedStatus.equalsIgnoreCase(JobDetails.APPLIED_JOB)) {
                    experienceImageSection.setVisibility(View.VISIBLE);
                    interestedIcon.setVisibility(View.GONE);
                    attendedIcon.setVisibility(View.VISIBLE);
                } else {
                    // Any other saved status shows the interested icon only for SET_ALERT. The
                    // attended icon is hidden in every case of this branch.
                    if (savedStatus.equalsIgnoreCase(JobDetails.SET_ALERT)) {
                        experienceImageSection.setVisibility(View.VISIBLE);
                        interestedIcon.setVisibility(View.VISIBLE);
                    } else {
                        experienceImageSection.setVisibility(View.GONE);
                        interestedIcon.setVisibility(View.GONE);
                    }
                    attendedIcon.setVisibility(View.GONE);
                }
            }

            // Whichever branch ran, a visible interested icon forces its section visible.
            if (interestedIcon.getVisibility() == View.VISIBLE) {
                experienceImageSection.setVisibility(View.VISIBLE);
            }


            // REMOVE_ALERT offers removal until the interview date has passed, and after that the
            // label becomes "attended". The click handler below uses the same isInterviewPassed
            // test to mark the job completed instead.
            if (status.equalsIgnoreCase(JobDetails.REMOVE_ALERT)) {
                interestedButton.setText(R.string.removeAlert);

                if (isInterviewPassed ) {
                    interestedButton.setText(R.string.attended);
                }

            } else if (status.equalsIgnoreCase(JobDetails.SET_ALERT)) {
                interestedButton.setText(R.string.setAlert);
            } else if (status.equalsIgnoreCase(JobDetails.APPLY_JOB)) {
                interestedButton.setText(R.string.apply);
            } else if (status.equalsIgnoreCase(JobDetails.APPLIED_JOB)) {
                // Applied jobs show a disabled "applied" label. When the campaign test status is
                // not 1, the button is enabled again as "complete quiz", and tapping it reopens
                // the channel dialog.
                interestedButton.setText(R.string.applied);
                interestedButton.setEnabled(false);
                int completionStatus = testStore.getTestStatus(campaignId);
                if(completionStatus != 1){
                    interestedButton.setText(R.string.complete_quiz);
                    interestedButton.setEnabled(true);
                }
            } else if (status.equalsIgnoreCase(JobDetails.VIEW_WEBSITE)) {
                interestedButton.setText(R.string.view_website);
            } else if (status.equalsIgnoreCase(JobDetails.SEND_EMAIL)) {
                interestedButton.setText(R.string.apply_with_email);
            } else if (status.equalsIgnoreCase(JobDetails.CALL_NOW)) {
                interestedButton.setEnabled(true);
                interestedButton.setText(R.string.call_now);
            } else {
                // A status outside the known values hides the button.
                interestedButton.setVisibility(View.GONE);
            }
            interestedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unregistered users skip every status action and are sent to registration
                    // (the else branch at the end).
                    if(AppUtils.isUserRegistered(getActivity())){
                        // Apply: the button moves to APPLIED_JOB. applyJobStatus then opens the
                        // channel dialog, or shows a toast when the test was already taken.
                        if (status.equals(JobDetails.APPLY_JOB)) {
                            jobStatusStore.setStatus(jobId,JobDetails.APPLIED_JOB);
                            jobActionSyncer.syncStatus(jobId, JobDetails.APPLIED_JOB);
                            applyJobStatus(JobDetails.APPLIED_JOB);
                        } else if (status.equals(JobDetails.VIEW_WEBSITE)) {
    
                            String rawUrl = employerWebsite;
                            if (!TextUtils.isEmpty(rawUrl) && rawUrl.contains("&url=")) {
                                rawUrl = rawUrl.split("&url=")[1];
                            }
    
                            if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")) {
                                rawUrl = "http://" + rawUrl;
                            }
    
                            // An already downloaded file is opened locally, otherwise the site is shown
                            int linkCount = jobLinkStore.getLinkCount(rawUrl);
                            // A count of 1 means downloadAttachment has already recorded this URL.
                            // The extension is the text after the last dot ("x/doc.pdf" gives "pdf").
                            // If the URL has no dot, the whole URL is used.
                            if (linkCount == 1) {
                                String linkPath = jobLinkStore.getLinkPath(rawUrl);
                                String ext = rawUrl.substring(rawUrl.lastIndexOf(".") + 1);
                                openFile(linkPath, ext);
                            } else {
                                openEmployerWebsite();
                            }
    
                            // The status stays VIEW_WEBSITE, so after the refresh the button keeps
                            // offering the website.
                            jobStatusStore.setStatus(jobId, JobDetails.VIEW_WEBSITE);
                            jobActionSyncer.syncStatus(jobId, JobDetails.VIEW_WEBSITE);
                            applyJobStatus(JobDetails.VIEW_WEBSITE);
    
                        } else if (status.equals(JobDetails.CALL_NOW)) {
                            // Without call permission, HomeActivity is asked for its permission
                            // screen and no status is stored. With it, the status is stored and
                            // synced even when there is no usable number to dial.
                            if (hasCallPermission()) {
                                if (!TextUtils.isEmpty(employerPhone) && !(employerPhone.equals(AppConstants2.NO_PHONE))) {
                                    // Several numbers go to the chooser, which dials and logs the
                                    // chosen one. A single number is dialed and logged here.
                                    if (employerPhone.contains(AppConstants2.PHONE_SEPARATOR)) {
                                        String[] phones = employerPhone.split(AppConstants2.PHONE_SEPARATOR);
                                        showPhoneChooser(phones);
                                    } else {
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employerPhone));
                                        startActivity(callIntent);
                                        jobLinkStore.logCall(employerPhone, AppUtils.getUserId(getActivity()), walkinId);
                                    }
                                }
                                jobStatusStore.setStatus(jobId, JobDetails.CALL_NOW);
                                jobActionSyncer.syncStatus(jobId, JobDetails.CALL_NOW);
                                applyJobStatus(JobDetails.CALL_NOW);
                            } else {
                                openHomeWithTab(AppConstants.TAB_CALL_PERMISSION);
                            }
                        } else if (status.equals(JobDetails.SEND_EMAIL)) {
                            // The email status is stored and synced, but applyJobStatus is not
                            // called here. The recipients come from the email text shown on
                            // screen, passed through findEmailsFor, and an empty field sends
                            // nothing.
                            jobStatusStore.setStatus(jobId, JobDetails.SEND_EMAIL);
                            jobActionSyncer.syncStatus(jobId, JobDetails.SEND_EMAIL);
                            String mail = employerEmailText.getText().toString();
                            if (!TextUtils.isEmpty(mail)) {
                                String body = buildEmailBody();
                                String[] mails = findEmailsFor(mail);
                                sendEmail(body, mails);
                            }
                        } else if (status.equals(JobDetails.APPLIED_JOB)) {
                            // An applied job reopens the channel dialog only while the campaign
                            // test status is not 1.
                            int i = testStore.getTestStatus(campaignId);
                            if(i != 1) {
                                showApplyChannelDialog();
                            }
                        } else if (status.equals(JobDetails.SET_ALERT)) {
                            // The store keeps the next action the button offers, while the sync
                            // sends the action just taken. Setting an alert therefore stores
                            // REMOVE_ALERT but syncs SET_ALERT. The REMOVE_ALERT branch below
                            // mirrors this.
                            jobStatusStore.setStatus(jobId, JobDetails.REMOVE_ALERT);
                            jobActionSyncer.syncStatus(jobId, JobDetails.SET_ALERT);
                            applyJobStatus(JobDetails.REMOVE_ALERT);
                        } else if (status.equals(JobDetails.REMOVE_ALERT)) {

                            // After the interview date, the remove action instead marks the job
                            // completed, and the refresh then hides the button through the
                            // COMPLETED path.
                            if (isInterviewPassed) {
                                jobStatusStore.setStatus(jobId, JobDetails.COMPLETED_JOB);
                                jobActionSyncer.syncStatus(jobId, JobDetails.COMPLETED_JOB);
                                applyJobStatus(JobDetails.COMPLETED_JOB);
                            } else {
                                jobStatusStore.setStatus(jobId, JobDetails.SET_ALERT);
                                jobActionSyncer.syncStatus(jobId, JobDetails.REMOVE_ALERT);
                                applyJobStatus(JobDetails.SET_ALERT);
                            }
                        }
                    }else{
                        // Registration screen, given this job's id so it can be picked up again
                        // after sign-up. The first Google account address, if there is one, is
                        // passed to prefill it, and the host activity is closed.
                        Intent intent = new Intent(getActivity(), DeferredStartScreen.class);
                        intent.putExtra("registerUser", "yes");
                        intent.putExtra("walkInIdSelected", getWalkinId());
                        List<String> emails = getAvailableEmails();
                        if (emails.size() > 0) {
                            String email = emails.get(0);
                            intent.putExtra("userEmail", email);
                        }
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
    
    
            // Posted so the click runs after the button is laid out. The flag is cleared before
            // the click, so the later runs of this method from applyJobStatus do not click again.
            // This replays the action a user picked before registering.
            interestedButton.post(new Runnable() {
                @Override
                public void run() {
                    if (DeferredStartScreen.walkInSelected) {
                        DeferredStartScreen.walkInSelected = false;
                        interestedButton.performClick();
                    }
                }
            });
    
            // A hidden WebView loads the employer site into the WebView cache. Both callbacks are
            // empty, so load success and failure are ignored.
            webViewForCache.getSettings().setJavaScriptEnabled(true);
            // These settings let the employer page run its scripts and storage while it is cached.
            // The cache step runs on every call that reaches here, so each button action loads the
            // page again.
            webViewForCache.getSettings().setDomStorageEnabled(true);
            webViewForCache.getSettings().setAllowFileAccess(true);
            webViewForCache.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webViewForCache.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
            
                }
        
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            
                }
            });
            webViewForCache.loadUrl(employerWebsite);
        }
    }
    
    /**
     * Opens employerWebsite in the app's web view screen, and does nothing when the website is
     * empty. The attachment extra is added only when a single attachment id is known.
     */
    private void openEmployerWebsite() {
        if (!TextUtils.isEmpty(employerWebsite)) {
            Intent openWebIntent = new Intent(getActivity(), SkillMapJobWebView.class);
            openWebIntent.putExtra("intent_job_detail_open_website", Boolean.TRUE);
            openWebIntent.putExtra("intent_job_id", jobId);
            openWebIntent.putExtra("url_optimized", employerWebsite);
            openWebIntent.putExtra("originalUrl", employerWebsite);
            openWebIntent.putExtra("intent_website_error_handler_data", AppConstants2.EMPTY);
            openWebIntent.putExtra("header_title", "Employer Website");
            openWebIntent.putExtra("intent_website_share_text", AppConstants2.EMPTY);
            openWebIntent.putExtra("intent_content_html", AppConstants2.EMPTY);
            if (attachmentId != null) {
                openWebIntent.putExtra("intent_attachment_id_website", attachmentId);
            }
            startActivity(openWebIntent);
        }
    }
    
    /**
     * Called once from onCreateView after the details request is sent. Outside HomeActivity it
     * does nothing.
     */
    private void notifyHomeJobOpened() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearBookmark(jobId);
        }
    }
    
    /**
     * Created in onCreate. downloadAttachment starts downloads through it, and its receiver and
     * receiverRegistered flag are shared with registerDownloadReceiver and onDetach.
     */
    private DownloadHelper downloadHelper;
    /**
     * Sends the job details request in onCreateView, alongside the loader.
     */
    private WebServiceHelper jobDataFetcher;
    /**
     * Checked by openApplicationReport, so the call report opens only for logged-in users.
     */
    private UserSession userSession;

    /**
     * Registers the helper's receiver for the platform's download-complete broadcast and sets
     * receiverRegistered, which onDetach checks before unregistering. It does nothing without a
     * receiver or a host activity.
     */
    private void registerDownloadReceiver() {
        if (downloadHelper != null && downloadHelper.receiver != null) {
            IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (getActivity() != null) {
                getActivity().registerReceiver(downloadHelper.receiver, downloadFilter);
                downloadHelper.receiverRegistered = true;
            }
        }
    }
    
    /**
     * Shows the two apply channels built from the index-matched images and options arrays.
     * Position 0 runs sendOrPromptEmail and position 1 runs openJobUrl, so the order of the arrays
     * must match these indexes.
     */
    private void showApplyChannelDialog() {
        int[] images = {
    
                R.drawable.whatsapp_icon,
                R.drawable.facebook_messenger_icon
        };
        String[] options = {"Whatsapp", "Facebook Messenger"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Channel to apply on");
        List<Map<String, Object>> menuData = new ArrayList<>();
        for (int i = 0, l = options.length; i < l; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", images[i]);
            map.put("text", options[i]);
            menuData.add(map);
        }
        builder.setAdapter(new SimpleAdapter(getContext(),
                menuData,
                R.layout.activity_alert_dialog_simple_adapter_row,
                new String[]{"image", "text"},
                new int[]{R.id.alertDialogItemImageView, R.id.alertDialogItemTextView}),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            sendOrPromptEmail();
                        } else if (which == 1) {
                            openJobUrl();
                        }
                    }
                });
        builder.create();
        builder.show();
    }
    
    /**
     * Shows the rating dialog at most once per R.integer.no_days_before_reminding days, and only
     * inside HomeActivity. The elapsed days are rounded down, so 6.9 days counts as 6 and stops a
     * 7-day threshold. Once the threshold has passed, the time is saved whether or not the dialog
     * appears.
     */
    private void showRatingReminder() {
        if (!isAdded()) return;
        if (!(getActivity() instanceof HomeActivity)) return;
    
        long lastShownTime = AppUtils.getLastRatingTime(getActivity());
        long msSinceLast = System.currentTimeMillis() - lastShownTime;
        long daysSince = msSinceLast / DateUtils.DAY_IN_MILLIS;
        int reminderDays = getActivity().getResources().getInteger(R.integer.no_days_before_reminding);
        if (daysSince < reminderDays) return;
    
        int ratingCount = AppUtils.getRatingCount(getActivity());
        AppUtils.saveRatingTime(getActivity());
        // This holds for counts 0, 3, 6, 9 and so on, every multiple of 3. For example, a count of
        // 6 shows the dialog and a count of 4 does not.
        if (ratingCount != 1 && ratingCount != 2 && (ratingCount == 3 || ratingCount % 3 == 0)) {
            AppUtils.showRatingDialog(getActivity());
        }
    }
    
    /**
     * Second apply channel. It fills walkinId into the job page template and opens the result with
     * ACTION_VIEW.
     */
    private void openJobUrl() {
        String id = walkinId;
        Uri uri = Uri.parse(String.format(endpoints.getJobPageUrl(), id));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }
    
    /**
     * Used when a portal email is already stored, and at the end of the WhatsApp link reply. The
     * apply template is filled with jobTitle and walkinId, the portal email is encoded with
     * LoginHelper, and both go into the mailto template, which is opened with ACTION_VIEW.
     */
    private void sendEmailIntent() {
        String body = String.format(endpoints.getApplyMessageTemplate(), jobTitle, walkinId);
        String encodedPortalEmail = LoginHelper.encode(AppUtils.getUserEmail(getContext()));
        String aUri = String.format(endpoints.getMailtoTemplate(), encodedPortalEmail, body);
    
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(aUri));
        startActivity(intent);
    }
    
    /**
     * Sends one Analytics event, category "Job share", action "WhatsApp clicked", label "submit",
     * on a tracker created on every call. The client id is the device id, so events from one
     * device are grouped.
     */
    private void trackWhatsAppShare() {
        GoogleAnalytics mGa = GoogleAnalytics.getInstance(getActivity());
        Tracker mTracker = mGa.newTracker("UA-00000000-0");
        mTracker.setScreenName("Walkin Details");
    
        mTracker.setClientId(DeviceUtils.getDeviceId(getActivity()));
    
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setAction("WhatsApp clicked");
        builder.setCategory("Job share");
        builder.setLabel("submit");
    
        mTracker.send(builder.build());
    }
    
    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and with the same flags. A tap
     * then opens the app's web view instead of the default link handling. The link text becomes
     * the screen title, and the attachment's "attachmentId" and "Id" values are added as string
     * extras.
     */
    private void linkSpanToIntent(final SpannableStringBuilder builder, final URLSpan span, final Map<String, Map<String, String>> attachmentParamsByLabel) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
    
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The label is read from the builder at tap time, using the range captured when
                // the span was swapped.
                CharSequence label = builder.subSequence(start, end);
                String linkLabel = label.toString();
                Intent att = new Intent(getActivity(), SkillMapJobWebView.class);
                att.putExtra("intent_job_detail_description_link_clicked", Boolean.TRUE);
                att.putExtra("intent_job_id", jobId);
                att.putExtra("url_optimized", span.getURL());
                att.putExtra("originalUrl", span.getURL());
                att.putExtra("intent_website_error_handler_data", AppConstants2.EMPTY);
                att.putExtra("header_title", linkLabel);
                att.putExtra("intent_website_share_text", AppConstants2.EMPTY);
                att.putExtra("intent_content_html", AppConstants2.EMPTY);
                if (attachmentParamsByLabel != null) {
                    // The link label is the lookup key. Labels come from the attachment names,
                    // which showJobDetails keys as Html renders them, so the text shown matches.
                    Map<String, String> params = attachmentParamsByLabel.get(linkLabel);
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String n = entry.getKey();
                        String v = entry.getValue();
                        att.putExtra(n, v);
                    }
                }
                startActivity(att);
            }
        };
        builder.setSpan(clickable, start, end, flags);
        // Removing the original span leaves only the new ClickableSpan to handle a tap on this
        // range.
        builder.removeSpan(span);
    }
    
    /**
     * Renders the attachment links. Every URLSpan that Html.fromHtml produced is rewritten by
     * linkSpanToIntent before the text is set. LinkMovementMethod is what makes the spans respond
     * to taps, and the whole text is colored blue.
     */
    private void setLinkedHtml(TextView view, String html, Map<String, Map<String, String>> attachmentParamsByLabel) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            linkSpanToIntent(strBuilder, span, attachmentParamsByLabel);
        }
        view.setText(strBuilder);
        view.setTextColor(getResources().getColor(R.color.blue));
        view.setLinksClickable(true);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * The CC address comes from remote config. The subject embeds the job id, e.g. "Job
     * Application(1234)". If no mail app can take ACTION_SENDTO, a toast is shown, provided isAdded()
     * holds.
     */
    private void sendEmail(String body, String[] emailAddresses) {
        String ccEmail = remoteConfig.getString(RemoteConfigKeys.CC_EMAIL_KEY);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Job Application(" + walkinId + ")");
        // The body is HTML from buildEmailBody. It is converted to styled text so the <br> tags
        // become line breaks in the mail app.
        CharSequence emailMsg = Html.fromHtml(body);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailMsg);
        
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            if (isAdded()) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.no_email_client),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Clears the tag cloud first, so a second load does not duplicate tags. Every tag is created
     * with id 1. On a tap, the position picks the TagModel from the same list, so tag order must
     * match list order. An exception while adding tags is swallowed, and the listener and drawing
     * still run. A null or empty list hides the section.
     */
    private void showRelatedSkills(final List<TagModel> tags) {
        relatedSkillsTagCloud.getTags().clear();
        if (tags != null && !tags.isEmpty()) {
            try {
                for (TagModel skill : tags) {
                    relatedSkillsTagCloud.addTag(new Tag(1, skill.getName(), AppConstants2.EMPTY, AppConstants2.EMPTY, true));
                }
            } catch (Exception ex) {
            }
            relatedSkillsTagCloud.setOnTagSelectListener(new TagCloudLinkView.TagSelectListener() {
                @Override
                public void onTagSelected(Tag tag, int position) {
                    Intent intent = new Intent(getActivity(), AdaptiveQuestionAnswers.class);
                    intent.putExtra("intent_skill_category_id", tags.get(position).getId());
                    startActivity(intent);
                }
            });
            relatedSkillsTagCloud.drawTags();
        } else {
            relatedSkillsLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Lists the numbers and dials the chosen one with ACTION_DIAL, then logs that call against
     * this job. Call permission is checked again at selection time. Without it the permission
     * screen is requested, and without a context nothing happens.
     */
    private void showPhoneChooser(final CharSequence[] phones) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_number));
        builder.setItems(phones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected) {
                if (hasCallPermission()) {
    
                    PhoneStateListener callStateListener = new PhoneStateListener();
    
                    if(getContext() != null) {
                        TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
                        // Registers a plain PhoneStateListener for call state changes before the
                        // dialer opens.
                        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[selected]));
                        startActivity(callIntent);
    
                        jobLinkStore.logCall(phones[selected].toString(), AppUtils.getUserId(getActivity()), walkinId);
                    }
                } else {
                    openHomeWithTab(AppConstants.TAB_CALL_PERMISSION);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Looks the number up through the contacts PhoneLookup filter URI, with the number
     * URI-encoded. When several contacts match, the id of the last row wins. No match or a null
     * cursor returns AppConstants.NO_ID, and the cursor is closed in every case.
     */
    public static int findContactIdByPhone(String phone, Context context) {
        String contactNumber = Uri.encode(phone);
        int id = AppConstants.NO_ID;
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                contactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow(android.provider.ContactsContract.PhoneLookup._ID));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }
    
    /**
     * Opens a stored file with the MIME type of its lowercased extension, so "PDF" is looked up as
     * "pdf". FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack. When no app can open
     * the type, the employer website opens instead.
     */
    private void openFile(String path, String extension) {
        extension = extension.toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openEmployerWebsite();
        }
    }
    
    /**
     * Asks HomeActivity to show the screen at the given index, which is used here for the call
     * permission screen. It does nothing when detached or hosted elsewhere.
     */
    private void openHomeWithTab(int index) {
        if (!isAdded()) return;
        if (!(getActivity() instanceof HomeActivity)) return;
        ((HomeActivity) getActivity()).requestPermissionScreen(index);
    }
    
    /**
     * Called by showJobDetails with the employer website. Only URLs whose raw extension is one of
     * the listed document or image types, in all-lower or all-upper case, are fetched. For
     * example, "x/cv.PDF" is accepted, while "x/cv.Pdf" and a URL without a dot are not. An
     * already recorded URL is skipped. Otherwise the link is recorded with the folder path, and a
     * download limited to Wi-Fi is queued.
     */
    private void downloadAttachment(String url) {
        if (!isAdded()) return;
        if (!(getActivity() instanceof HomeActivity)) return;
    
        if (((HomeActivity) getActivity()).isOnline()) {
    
            if (!TextUtils.isEmpty(url)) {
                // The extension is taken from the URL before "&url=" is stripped, so it is the raw
                // URL's last segment that decides.
                String ext = url.substring(url.lastIndexOf(".") + 1);
                boolean validFormat = ext.equals("pdf") || ext.equals("PDF") || ext.equals("doc") || ext.equals("docx") || ext.equals("DOC") || ext.equals("DOCX") ||
                        ext.equals("png") || ext.equals("PNG") || ext.equals("jpg") || ext.equals("JPG")
                        || ext.equals("jpeg") || ext.equals("JPEG");
    
                if (validFormat) {
                    // The same normalization as the VIEW_WEBSITE click, so the key saved here is
                    // the one that click looks up.
                    if (url.contains("&url=")) {
                        String[] urlSets = url.split("&url=");
                        url = urlSets[1];
                    }
    
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
    
                    int linkCount = jobLinkStore.getLinkCount(url);
                    if (linkCount == 1) {
                        return;
                    } else {
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String path = root + "/JobsApp/" + "JobsData";
                        File locationGiven = new File(path);
                        // Creates the JobsApp/JobsData folder under external storage before the
                        // link is recorded against that folder path.
                        locationGiven.mkdirs();
                        jobLinkStore.saveLink(url, path);
                        downloadHelper.startDownload(getActivity(), url, path, DownloadManager.Request.NETWORK_WIFI, true);
                        // Registering after each started download lets onDetach unregister the
                        // receiver through receiverRegistered.
                        registerDownloadReceiver();
                    }
                }
            }
        } else {
            // Offline: the network error message and dialog are shown and nothing is recorded.
            AppUtils.showNetworkError(getActivity());
            AppUtils.showNetworkDialog(getActivity());
        }
    
    }
    
    /**
     * True only for null or length zero. Whitespace-only text counts as non-empty.
     */
    public static boolean isEmptyString(String s) {
        return (s == null || s.isEmpty());
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters only when a download registered the receiver, and clears the flag so a later
        // detach does not unregister it again.
        if (downloadHelper != null && downloadHelper.receiver != null && downloadHelper.receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(downloadHelper.receiver);
            downloadHelper.receiverRegistered = false;
        }
    }
    
    /**
     * Fetched in onCreate. It supplies the CC address in sendEmail and the contact name and phone
     * in saveContactToPhone.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * The four share texts are passed to JobDetailReport. showJobDetails replaces each one only
     * when the details carry a non-empty value.
     */
    private String shareWhatsAppMessage = AppConstants2.EMPTY;
    private String shareFacebookMessage = AppConstants2.EMPTY;
    private String shareClipboardMessage = AppConstants2.EMPTY;
    private String shareAsMessage = AppConstants2.EMPTY;
    /**
     * Set from the details. It feeds the website click, the attachment download, the page cache
     * and openEmployerWebsite.
     */
    private String employerWebsite = AppConstants2.EMPTY;
    /**
     * Computed in showJobDetails from the start date. It switches the REMOVE_ALERT label and
     * action to the attended and completed path.
     */
    private boolean isInterviewPassed = false;
    /**
     * Created in onCreateView. It receives every status change made by the button.
     */
    private JobActionSyncer jobActionSyncer;
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        boolean changeActionBar = getActivity() instanceof HomeActivity;
    }
    
    /**
     * Runs in this order: helpers, job id, views and listeners, fonts, the loader and the details
     * request, the optional feedback report, the bookmark clear, then either the contact save or
     * the launch counter, the rating reminder and the menu listener. Everything after the id step
     * uses jobId, so the id must be read first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.walkinlistdetail, container, false);
        
        initHelpers();
        snackbarHelper = new MessageToast(getActivity());
        userSession = new UserSession(getActivity());
        jobDataFetcher = new WebServiceHelper(getActivity());
        
        if(getArguments() != null){
            walkinId = getArguments().getString("Id");
        }
    
        if(getArguments() != null) {
            // "Id" is preferred, and "job_id" is used only when "Id" is missing or empty.
            walkinId = getArguments().getString("Id");
            if (TextUtils.isEmpty(walkinId)) {
                walkinId = getArguments().getString("job_id");
            }
        }

        // This check comes after the "job_id" fallback, so only a fragment given neither id
        // reaches this call.
        if (TextUtils.isEmpty(walkinId) && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        // Every status store call keys on this parsed id.
        jobId = Integer.parseInt(walkinId);
        jobActionSyncer = new JobActionSyncer(getActivity());
    
        // A static flag read by HomeActivity. It is true only when the arguments carry the
        // notification or deep link marker.
        HomeActivity.shouldReturnToHome = getArguments() != null && getArguments().containsKey("intent_action_from_notification_or_deep_linking");

        // The flag defaults to false when absent, and openHomeJobTab reads it.
        firstLogin = getArguments().getBoolean("firstLogin", false);

        amazonAdLayout = (LinearLayout) rootView.findViewById(R.id.amazon_ad_layout);
        amazonRecyclerView = (RecyclerView) rootView.findViewById(R.id.joblisting_amazon_recyclerview);
        amazonProducts = new ArrayList<JobListItem>();
        amazonAdapter = new AmazonJobsAdapter(amazonProducts, getActivity());
        // The third argument reverses the layout, so the products are laid out from the end of the
        // row.
        amazonRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        amazonRecyclerView.setAdapter(amazonAdapter);

        detailScrollView = (DeepScrollView) rootView.findViewById(R.id.detail_scroll);
        networkIssueText = (TextView) rootView.findViewById(R.id.networkIssueText);
        refreshText = (TextView) rootView.findViewById(R.id.txtRefresh);
        walkInMessageText = (TextView) rootView.findViewById(R.id.walkInMessage);
        copyText = (TextView) rootView.findViewById(R.id.txt_copy);
        relatedSkillsTitle = (TextView) rootView.findViewById(R.id.mTxtRelatedSkills);
        relatedSkillsInfo = (TextView) rootView.findViewById(R.id.mTxtRelatedSkillsInfo);
        webViewForCache = (WebView) rootView.findViewById(R.id.webViewForCache);
        relatedSkillsTagCloud = (TagCloudLinkView) rootView.findViewById(R.id.tagsLayoutRelatedSkills);
        // Copy, refresh, toggles, share and attachment views all route to this fragment's onClick.
        copyText.setOnClickListener(this);
    
        
        boolean changeActionBar = getActivity() instanceof HomeActivity;
    
        attendedIcon = (TextView) rootView.findViewById(R.id.detailAttendedImg);
        interestedIcon = (TextView) rootView.findViewById(R.id.detailInterestedImg);
        messageIcon = (TextView) rootView.findViewById(R.id.txtMessageIcon);
        interviewAddressSection = (RelativeLayout) rootView.findViewById(R.id.interview_address_section);
        interviewAddMoreSection = (RelativeLayout) rootView.findViewById(R.id.rlInterviewDetailAddMore);
        similarJobSection = (RelativeLayout) rootView.findViewById(R.id.mRlSimilarJob);
        candidateDescText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
        attachmentMoreText = (TextView) rootView.findViewById(R.id.attachment_more);
        attachmentMailText = (TextView) rootView.findViewById(R.id.attachment_mail);
        similarJobText = (TextView) rootView.findViewById(R.id.mTxtSimilarJob);
        experienceImageSection = (RelativeLayout) rootView.findViewById(R.id.rlExpImg);
        attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.lin_attachments);
        attachmentsText = (TextView) rootView.findViewById(R.id.attachments);
        monthText = (TextView) rootView.findViewById(R.id.txt_month);
        dateText = (TextView) rootView.findViewById(R.id.txt_date);
        walkInDataText = (TextView) rootView.findViewById(R.id.walkindata);
        companyNameText = (TextView) rootView.findViewById(R.id.txt_cmpny_name);
        experienceText = (TextView) rootView.findViewById(R.id.txt_exp);
        interviewTimeText = (TextView) rootView.findViewById(R.id.txt_intw_time);
        salaryText = (TextView) rootView.findViewById(R.id.txt_salary);
        cityText = (TextView) rootView.findViewById(R.id.txt_city);
        companyProfileText = (TextView) rootView.findViewById(R.id.cmp_pro_txt);
        vacancyText = (TextView) rootView.findViewById(R.id.txt_vacancy);
        interviewAddressText = (TextView) rootView.findViewById(R.id.txt_intw_address);
        jobDescText = (TextView) rootView.findViewById(R.id.txt_job_desc);
        industryText = (TextView) rootView.findViewById(R.id.industrydata);
        roleText = (TextView) rootView.findViewById(R.id.roledata);
        headerText = (TextView) rootView.findViewById(R.id.textView);
        functionalAreaText = (TextView) rootView.findViewById(R.id.functionaldata);
        roleCategoryText = (TextView) rootView.findViewById(R.id.rolecatdata);
        keySkillsText = (TextView) rootView.findViewById(R.id.keydata);
        companyProfileLabel = (TextView) rootView.findViewById(R.id.company_profile);
        candidateProfileText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
        employerWebsiteText = (TextView) rootView.findViewById(R.id.txt_emp_website);
        employerContactText = (TextView) rootView.findViewById(R.id.txt_emp_contact_person);
        employerPhoneText = (TextView) rootView.findViewById(R.id.txt_emp_phone);
        employerEmailText = (TextView) rootView.findViewById(R.id.txt_emp_email);
        employerAboutText = (TextView) rootView.findViewById(R.id.txt_emp_about);
        employerWebsiteLabel = (TextView) rootView.findViewById(R.id.emp_website);
        interviewDateText = (TextView) rootView.findViewById(R.id.interDateTxt);
        employerContactLabel = (TextView) rootView.findViewById(R.id.emp_contact_person);
        openingDetailsMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txtOpeningDetailsMore);
        shareFriendsText = (TextView) rootView.findViewById(R.id.txtShareFriends);
        companyTitleText = (TextView) rootView.findViewById(R.id.txt_comp_title);
        openingDiscText = (TextView) rootView.findViewById(R.id.txtOpeningDisc);
        openingDetailsMoreIcon.setOnClickListener(this);
        employerEmailLabel = (TextView) rootView.findViewById(R.id.emp_email);
        employerAboutLabel = (TextView) rootView.findViewById(R.id.emp_about);
        interviewAddMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txt_interview_addMore);
        interviewAddMoreIcon.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        interviewAddText = (TextView) rootView.findViewById(R.id.txt_interview_add);
        industryLabel = (TextView) rootView.findViewById(R.id.txt_industry);
        roleLabel = (TextView) rootView.findViewById(R.id.txt_role_title);
        functionalAreaLabel = (TextView) rootView.findViewById(R.id.txt_functional_title);
        roleCategoryLabel = (TextView) rootView.findViewById(R.id.txt_rolecat_title);
        keySkillsLabel = (TextView) rootView.findViewById(R.id.txt_keyskill_title);
        requiredExpLabel = (TextView) rootView.findViewById(R.id.req_exp);
        vacanciesLabel = (TextView) rootView.findViewById(R.id.txt_vacancies);
        locationText = (TextView) rootView.findViewById(R.id.txt_location);
        salaryDiscText = (TextView) rootView.findViewById(R.id.txt_salary_disc);
        qualificationText = (TextView) rootView.findViewById(R.id.txt_Qualification_desc);
        mapText = (TextView) rootView.findViewById(R.id.mTxtMap);
        whatsAppText = (TextView) rootView.findViewById(R.id.txt_whatsapp);
        facebookText = (TextView) rootView.findViewById(R.id.txt_fb);
        companyMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txt_comp_more);
        companyDetailsLayout = (LinearLayout) rootView.findViewById(R.id.comp_details);
        interviewAddressLayout = (LinearLayout) rootView.findViewById(R.id.lin_interview_address);
        startTimeLayout = (LinearLayout) rootView.findViewById(R.id.startTime);
        employerWebsiteLayout = (LinearLayout) rootView.findViewById(R.id.llempWebsite);
        networkIssueLayout = (LinearLayout) rootView.findViewById(R.id.llnetworkIssueText);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.llRefresh);
        refreshLayout.setOnClickListener(this);
        companyProfileLayout = (LinearLayout) rootView.findViewById(R.id.llCompanyProfileLay);
        hrDetailLayout = (LinearLayout) rootView.findViewById(R.id.llHrDetail);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llDate);
        openingDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llWholeOpeningDetailsMore);
        openingDetailsLayout.setOnClickListener(this);
        desiredProfileSection = (RelativeLayout) rootView.findViewById(R.id.lin_desired_profile);
        vacanciesSection = (RelativeLayout) rootView.findViewById(R.id.rlVacancies);
        requiredExpSection = (RelativeLayout) rootView.findViewById(R.id.rlReqExp);
        locationSection = (RelativeLayout) rootView.findViewById(R.id.rlJobLocation);
        salarySection = (RelativeLayout) rootView.findViewById(R.id.rlOfferedSalary);
        companyTitleSection = (RelativeLayout) rootView.findViewById(R.id.rlCompTitle);
        attachmentSection = (RelativeLayout) rootView.findViewById(R.id.rlAttachment);
        relatedSkillsLayout = (LinearLayout) rootView.findViewById(R.id.llRelatedSkills);
        messageSection = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
        qualificationSection = (RelativeLayout) rootView.findViewById(R.id.rlJobQualification);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.industrytxt);
        roleLayout = (LinearLayout) rootView.findViewById(R.id.roletxt);
        functionalAreaLayout = (LinearLayout) rootView.findViewById(R.id.functionaltxt);
        roleCategoryLayout = (LinearLayout) rootView.findViewById(R.id.rolecattxt);
        employerDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lin_emp_details);
        companyInfoLayout = (LinearLayout) rootView.findViewById(R.id.lin_comp_details);
        companyHideText = (TextView) rootView.findViewById(R.id.txt_comp_hide);
        interestedButton = (Button) rootView.findViewById(R.id.btn_interested);
        companyMoreIcon.setOnClickListener(this);
        companyHideText.setOnClickListener(this);
        attachmentMoreText.setOnClickListener(this);
        whatsAppText.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        attachmentMailText.setOnClickListener(this);
        similarJobSection.setOnClickListener(this);
        
        // The typeface is loaded from the host activity's assets, so it is applied only while
        // attached.
        if (getActivity() != null) {
            // Create a typeface from the font file
            Typeface fnt = Typeface.createFromAsset(getActivity().getAssets(),
                    "Roboto-Light.ttf");

            experienceText.setTypeface(fnt);
            interviewTimeText.setTypeface(fnt);
            salaryText.setTypeface(fnt);
            cityText.setTypeface(fnt);
            companyProfileText.setTypeface(fnt);
            walkInMessageText.setTypeface(fnt);
            vacancyText.setTypeface(fnt);
            openingDiscText.setTypeface(fnt);
            shareFriendsText.setTypeface(fnt);
            companyTitleText.setTypeface(fnt);
            relatedSkillsTitle.setTypeface(fnt);
            relatedSkillsInfo.setTypeface(fnt);
            similarJobText.setTypeface(fnt);
            attachmentMoreText.setTypeface(fnt);
            companyMoreIcon.setTypeface(fnt);
            interviewDateText.setTypeface(fnt);
            candidateDescText.setTypeface(fnt);
            monthText.setTypeface(fnt);
            headerText.setTypeface(fnt);
            dateText.setTypeface(fnt);
            interviewAddressText.setTypeface(fnt);
            jobDescText.setTypeface(fnt);
            industryText.setTypeface(fnt);
            roleText.setTypeface(fnt);
            functionalAreaText.setTypeface(fnt);
            roleCategoryText.setTypeface(fnt);
            keySkillsText.setTypeface(fnt);
            candidateProfileText.setTypeface(fnt);
            employerWebsiteText.setTypeface(fnt);
            employerContactText.setTypeface(fnt);
            employerEmailText.setTypeface(fnt);
            employerAboutText.setTypeface(fnt);
            employerAboutText.setTypeface(fnt);
            employerWebsiteLabel.setTypeface(fnt);
            employerAboutLabel.setTypeface(fnt);
            employerEmailLabel.setTypeface(fnt);
            interviewAddText.setTypeface(fnt);
            industryLabel.setTypeface(fnt);
            roleLabel.setTypeface(fnt);
            functionalAreaLabel.setTypeface(fnt);
            roleCategoryLabel.setTypeface(fnt);
            keySkillsLabel.setTypeface(fnt);
            qualificationText.setTypeface(fnt);
        }
        
        // The phone stays "0" until showJobDetails finds a phone in the details.
        employerPhone = "0";
        
        fetchJobDetails();
    
        // With the "intent_open_feedback_dialog" argument, the report screen opens straight away
        // with the "completedFeedback" type and the current share messages.
        if (getArguments() != null && getArguments().containsKey("intent_open_feedback_dialog")) {
            Intent intent = new Intent(getActivity(), JobDetailReport.class);
            intent.putExtra("walkinId", walkinId);
            intent.putExtra("intent_feed_back_type", "completedFeedback");
            intent.putExtra("intent_share_wa", shareWhatsAppMessage);
            intent.putExtra("intent_share_as", shareAsMessage);
            intent.putExtra("intent_share_fb", shareFacebookMessage);
            intent.putExtra("intent_share_ctcb", shareClipboardMessage);
            startActivity(intent);
        }
        
        // Request body for the details call, {"id": walkinId}. If put throws, the body stays empty
        // and the request still goes out.
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("id", walkinId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        if (isAdded()) {
            jobDataFetcher.sendRequest(endpoints.getJobDetailsUrl(), jsonObject, false);
        }

        notifyHomeJobOpened();
        
        // Either saves the configured contact or, when shouldSaveContact is false, counts one more
        // launch. For example, a stored count of 4 becomes 5.
        if (shouldSaveContact()) {
            saveContactToPhone();
        } else {
    
            int launchCount = AppUtils.getIntPref(getActivity(), IntentHelper.LAUNCH_COUNT_KEY);
            AppUtils.setIntPref(getActivity(), IntentHelper.LAUNCH_COUNT_KEY, launchCount + 1);
    
        }

        showRatingReminder();
        setupMenuListener();
        
        return rootView;
    }
    
    /**
     * Scans every phone row in the contacts. The first row whose display name equals name,
     * ignoring case, returns its number with dashes removed, so "98-76-54" gives "987654". No
     * match, an empty cursor or a null cursor returns the empty constant. The cursor is closed on
     * both the early-return path and the full-scan path.
     */
    public String findPhoneByName(String name, Context context) {
        String phoneNumber = AppConstants2.EMPTY;
        Uri u1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] proj = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        
        Cursor c = context.getContentResolver().query(u1, proj, null, null, null);
        if (c != null && c.getCount() != 0) {
            int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            c.moveToFirst();
            do {
                String cName = c.getString(nameIndex);
                String cNumber = c.getString(numberIndex);
                
                if (!TextUtils.isEmpty(cName)) {
                    if (cName.equalsIgnoreCase(name)) {
                        c.close();
                        return cNumber.replace("-", "");
                    }
                }
            } while (c.moveToNext());
            c.close();
            
            if (!TextUtils.isEmpty(phoneNumber)) {
                return phoneNumber.replace("-", "");
            }
            return phoneNumber;
        }
        return AppConstants2.EMPTY;
    }

    @Override
    public void onRequestStarted() {
        // Each call creates and shows a new progress dialog.
        showProgressDialog();
    }
    
    /**
     * Set by showJobDetails. It fills the apply mail template and the share title.
     */
    private String jobTitle;
    /**
     * The contact person from the details. It is used as the greeting name in buildEmailBody.
     */
    private String employerPersonName = AppConstants2.EMPTY;
    
    /**
     * Keeps the default until the details arrive. It is the key for every getTestStatus check.
     */
    private int campaignId = AppConstants.DEFAULT_CAMPAIGN_ID;

    /**
     * Fills the screen from the loaded details. A field counts as present when it is non-null,
     * non-empty and not the literal text "null". Present fields get their text, and missing ones
     * have their text, label and section hidden. The summary checks near the end read visibilities
     * set earlier, so the order of the blocks matters. An exception anywhere in the block stops
     * the remaining fields, and the views already set stay as they are.
     */
    @Override
    public void showJobDetails(final JobDetails detail) {
        
        if (detail != null) {
            if (isAdded()) {

                hideProgressDialog();

                final String interviewDate = detail.getStartDate();
                // Set before updateApplyButton runs, because the APPLIED_JOB label checks the test
                // status for this campaign.
                campaignId = detail.getCampaignId();

                // Selected Interview Date
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date ssd = new Date();
                jobTitle = detail.getTitle();

                Date m = null;
                try {
                    m = interviewDate == null ? null : sdf.parse(interviewDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The date is parsed as midnight of that day in the device time zone. Any moment
                // on the interview day itself therefore already counts as passed. A missing or
                // malformed date counts as not passed.
                isInterviewPassed = m != null && ssd.after(m);
                
                detailScrollView.setVisibility(View.VISIBLE);
                networkIssueLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                networkIssueText.setVisibility(View.GONE);
                // The button is shown here, and updateApplyButton may hide it again for a
                // completed or unknown status.
                interestedButton.setVisibility(View.VISIBLE);
                

                try {
                    if (detail.getDate() != null && !detail.getDate().isEmpty()) {
                        dateLayout.setVisibility(View.VISIBLE);
                        interviewDateText.setText(detail.getDate());
                    } else {
                        dateLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getTitle() != null && !detail.getTitle().isEmpty() && !detail.getTitle().equals("null")) {
                        walkInDataText.setText(detail.getTitle());
                    } else {
                        walkInDataText.setVisibility(View.INVISIBLE);
                    }


                    // employerWebsite is assigned before updateApplyButton, because its click
                    // handler and page cache read this field. downloadAttachment records the link
                    // before the handler that looks the record up is installed.
                    employerWebsite = detail.getEmp_website();
                    if (!TextUtils.isEmpty(employerWebsite)) {
                        downloadAttachment(employerWebsite);
                    }
                    updateApplyButton();

                    if (detail.getCmp_name() != null && !detail.getCmp_name().isEmpty() && !detail.getCmp_name().equals("null")) {
                        if (detail.getEmp_website() != null && !detail.getEmp_website().isEmpty()) {

                            companyNameText.setText(detail.getCmp_name());

                        } else {
                            companyNameText.setText(detail.getCmp_name());
                        }
                    } else {
                        companyNameText.setVisibility(View.GONE);
                    }
                    
                    if (detail.getExperience() != null && !detail.getExperience().isEmpty()
                            && !detail.getExperience().equals("null")) {
                        experienceText.setText(detail.getExperience());
                    } else {
                        experienceText.setVisibility(View.GONE);
                        requiredExpLabel.setVisibility(View.GONE);
                        requiredExpSection.setVisibility(View.GONE);
                    }
                    
                    if (detail.getTime() != null && !detail.getTime().isEmpty() && !detail.getTime().equals("null")) {
                        startTimeLayout.setVisibility(View.VISIBLE);
                        interviewTimeText.setText(detail.getTime());
                    } else {
                        interviewTimeText.setVisibility(View.GONE);
                        startTimeLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getSalary() != null && !detail.getSalary().isEmpty() && !detail.getSalary().equals("null")) {
                        salaryText.setText(detail.getSalary());
                    } else {
                        salaryText.setVisibility(View.GONE);
                        salaryDiscText.setVisibility(View.GONE);
                        salarySection.setVisibility(View.GONE);
                    }
                    
                    if (detail.getLocation() != null && !detail.getLocation().isEmpty() && !detail.getLocation().equals("null")) {
                        cityText.setText(detail.getLocation());
                    } else {
                        cityText.setVisibility(View.GONE);
                        locationText.setVisibility(View.GONE);
                        locationSection.setVisibility(View.GONE);
                    }
                    
                    // A missing count arrives as "null Vacancies". Otherwise the word is stripped,
                    // so "12 Vacancies" shows as "12 ".
                    if (detail.getVacancies() != null && !detail.getVacancies().isEmpty()
                            && !detail.getVacancies().equals("null Vacancies")) {
                        vacancyText.setText(detail.getVacancies().replace("Vacancies", AppConstants2.EMPTY));
                    } else {
                        vacancyText.setVisibility(View.GONE);
                        vacanciesLabel.setVisibility(View.GONE);
                        vacanciesSection.setVisibility(View.GONE);
                    }
                    
                    // The address section taps through to onClick only when the details enable the
                    // map. The map label follows the same flag.
                    if (detail.getInterview_add() != null && !detail.getInterview_add().isEmpty()
                            && !detail.getInterview_add().equals("null")) {
                        interviewAddressText.setText(detail.getInterview_add());
                        mapEnabled = detail.getMapEnabled();
                        if (mapEnabled) {
                            interviewAddressSection.setOnClickListener(this);
                            mapText.setVisibility(View.VISIBLE);
                        } else {
                            mapText.setVisibility(View.GONE);
                        }
                    } else {
                        interviewAddressSection.setVisibility(View.GONE);
                    }
                    
                    if (detail.getQualification() != null && !detail.getQualification().isEmpty()
                            && !detail.getQualification().equals("null")) {
                        qualificationSection.setVisibility(View.VISIBLE);
                        qualificationText.setText(detail.getQualification());
                    } else {
                        qualificationSection.setVisibility(View.GONE);
                    }
                    
                    if (detail.getJob_desc() != null && !detail.getJob_desc().isEmpty() && !detail.getJob_desc().equals("null")) {
                        // The description is HTML and is rendered as styled text.
                        jobDescText.setText(Html.fromHtml(detail.getJob_desc()));
                    } else {
                        jobDescText.setVisibility(View.GONE);
                    }
                    
                    if (detail.getIndustry() != null && !detail.getIndustry().isEmpty() && !detail.getIndustry().equals("null")) {
                        industryText.setText(detail.getIndustry());
                    } else {
                        industryText.setVisibility(View.GONE);
                        industryLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getCompany_profile() != null && !detail.getCompany_profile().isEmpty()
                            && !detail.getCompany_profile().equals("null")) {
                        companyProfileText.setText(detail.getCompany_profile());
                    } else {
                        companyProfileText.setVisibility(View.GONE);
                        companyProfileLabel.setVisibility(View.GONE);
                        companyProfileLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getRole() != null && !detail.getRole().isEmpty() && !detail.getRole().equals("null")) {
                        roleText.setText(detail.getRole());
                    } else {
                        roleText.setVisibility(View.GONE);
                        roleLayout.setVisibility(View.GONE);
                    }
                    
                    if (!TextUtils.isEmpty(detail.getRelatedJobMsg())) {
                        similarJobText.setText(detail.getRelatedJobMsg());
                    } else {
                        similarJobSection.setVisibility(View.GONE);
                    }
                    
                    if (detail.getFunctional_area() != null && !detail.getFunctional_area().isEmpty()
                            && !detail.getFunctional_area().equals("null")) {
                        functionalAreaText.setText(detail.getFunctional_area());
                    } else {
                        functionalAreaText.setVisibility(View.GONE);
                        functionalAreaLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getRole_category() != null && !detail.getRole_category().isEmpty()
                            && !detail.getRole_category().equals("null")) {
                        roleCategoryText.setText(detail.getRole_category());
                    } else {
                        roleCategoryText.setVisibility(View.GONE);
                        roleCategoryLayout.setVisibility(View.GONE);
                    }
                    
                    if (detail.getCandidate_profile() != null && !detail.getCandidate_profile().isEmpty()
                            && !detail.getCandidate_profile().equals("null")) {
                        candidateProfileText.setText(detail.getCandidate_profile());
                    } else {
                        candidateProfileText.setVisibility(View.GONE);
                        desiredProfileSection.setVisibility(View.GONE);
                    }
                    
                    // When the stored status is already VIEW_WEBSITE, the main button opens the
                    // site, so the separate website row is hidden. Otherwise the row opens the
                    // site in the app's web view, with the single attachment id when one is known.
                    // The company title section is hidden only when the company profile is hidden
                    // as well.
                    if (detail.getEmp_website() != null && !detail.getEmp_website().isEmpty()
                            && !detail.getEmp_website().equals("null")) {
                        if (!JobDetails.VIEW_WEBSITE.equals(jobStatusStore.getStatus(jobId))) {
                            employerWebsiteLayout.setVisibility(View.VISIBLE);
                            employerWebsiteText.setVisibility(View.VISIBLE);
                            employerWebsiteLabel.setVisibility(View.VISIBLE);
                            employerWebsiteText.setText("" + detail.getEmp_website());
                            employerWebsiteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent att = new Intent(getActivity(), SkillMapJobWebView.class);
                                    att.putExtra("intent_job_detail_attachment", Boolean.TRUE);
                                    att.putExtra("intent_job_id", jobId);
                                    att.putExtra("url_optimized", detail.getEmp_website());
                                    att.putExtra("originalUrl", detail.getEmp_website());
                                    att.putExtra("intent_website_error_handler_data", AppConstants2.EMPTY);
                                    att.putExtra("header_title", "Employer Website");
                                    att.putExtra("intent_website_share_text", AppConstants2.EMPTY);
                                    att.putExtra("intent_content_html", AppConstants2.EMPTY);
                                    if (attachmentId != null){
                                        att.putExtra("attachmentId", attachmentId);
                                    }
                                    startActivity(att);
    
                                }
                            });
    
                        } else {
                            if (companyProfileLayout.getVisibility() == View.GONE) {
                                companyTitleSection.setVisibility(View.GONE);
                            }
                            employerWebsiteLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (companyProfileLayout.getVisibility() == View.GONE) {
                            companyTitleSection.setVisibility(View.GONE);
                        }
                        employerWebsiteLabel.setVisibility(View.GONE);
                        employerWebsiteLayout.setVisibility(View.GONE);
                    }
                    
                    // A named contact person is kept for the mail greeting. The label row reads
                    // "Name: " when a phone exists, and "Number: " when there is a phone but no
                    // name. With neither, the whole HR row is hidden.
                    if (detail.getEmp_person() != null && !detail.getEmp_person().isEmpty() && !detail.getEmp_person().equals("null")) {

                        employerPersonName = detail.getEmp_person();

                        if (detail.getEmp_phone() != null && !detail.getEmp_phone().isEmpty() && !detail.getEmp_phone().equals("null")) {
                            employerPhoneText.setVisibility(View.VISIBLE);
                            employerPhoneText.setText(detail.getEmp_person());
                            employerContactText.setText(detail.getEmp_person() + ": ");
                        } else {
                            employerPhoneText.setVisibility(View.GONE);
                            employerContactText.setText(detail.getEmp_person());
                        }
                    } else {
                        if (detail.getEmp_phone() != null && !detail.getEmp_phone().isEmpty() && !detail.getEmp_phone().equals("null")) {
                            employerPhoneText.setVisibility(View.VISIBLE);
                            employerPhoneText.setText(detail.getEmp_person());
                            employerContactText.setText("Number: ");
                        } else {
                            hrDetailLayout.setVisibility(View.GONE);
                        }
                    }
                    
                    if (detail.getEmp_email() != null && !detail.getEmp_email().isEmpty() && !detail.getEmp_email().equals("null")) {
                        employerEmailText.setText(detail.getEmp_email());
                        employerEmailText.setTextColor(getResources().getColor(R.color.blue));
                        // Linkify makes the address open a mail app when tapped.
                        Linkify.addLinks(employerEmailText, Linkify.EMAIL_ADDRESSES);
                    } else {
                        employerEmailText.setVisibility(View.GONE);
                        employerEmailLabel.setVisibility(View.GONE);
                    }
                    
                    // A phone in the details replaces the placeholder number. The phone text is
                    // set to the number here, which replaces whatever the contact block above put
                    // there.
                    if (detail.getEmp_phone() != null && !detail.getEmp_phone().isEmpty() && !detail.getEmp_phone().equals("null")) {
                        employerPhone = detail.getEmp_phone();
                        employerPhoneText.setText(employerPhone);
            
                               
                        employerPhoneText.setTextColor(getResources().getColor(R.color.app_theme_color));
                        
                        // Several numbers let the user pick one before dialing
                        if (employerPhone != null && employerPhone.contains(",")) {
                            final CharSequence[] phones = employerPhone.split(AppConstants2.PHONE_SEPARATOR);
                            
                            employerPhoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPhoneChooser(phones);
                                }
                            });
                        } else {
    
                            employerPhoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A single number needs call permission. The call is logged
                                    // before the dialer opens.
                                    if (hasCallPermission()) {
    
                                        jobLinkStore.logCall(employerPhone, AppUtils.getUserId(getActivity()), walkinId);
    
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employerPhone));
                                        startActivity(callIntent);
                                    } else {
                                        openHomeWithTab(AppConstants.TAB_CALL_PERMISSION);
                                    }
                                }
                            });
                        }
                        
                    } else {
                        employerPhoneText.setVisibility(View.GONE);
                    }
                    
                    if (detail.getEmp_about() != null && !detail.getEmp_about().isEmpty() && !detail.getEmp_about().equals("null")) {
                        employerAboutText.setText(detail.getEmp_about());
                    } else {
                        employerAboutText.setVisibility(View.GONE);
                        employerAboutLabel.setVisibility(View.GONE);
                        
                    }

                   
                    if (detail.getAttachments() == null) {
                        attachmentsLayout.setVisibility(View.GONE);
                        attachmentSection.setVisibility(View.GONE);
                    } else {
                        List<JobDetails.Attachment> attachments = detail.getAttachments();
                        StringBuilder linkHtml = new StringBuilder();
                        Map<String, Map<String, String>> attachmentParamsByLabel = new HashMap<>();
                        StringBuilder attachmentIds = new StringBuilder();
                        for (JobDetails.Attachment attachment : attachments) {
                            Map<String, String> attachmentParams = new HashMap<>();
                            attachmentParams.put("attachmentId", attachment.getId().toString());
                            attachmentParams.put("Id", walkinId);
                            // Attachments are keyed by display name as the link shows it (entities
                            // decoded, spaces collapsed). Two attachments with the same name share
                            // the parameters of the last one, because the later put replaces the
                            // earlier entry.
                            attachmentParamsByLabel.put(Html.fromHtml(attachment.getName()).toString(), attachmentParams);
                            // Each attachment adds "<a href="url">name</a><br><br>", with the URL
                            // built by the attachment from endpoints.
                            linkHtml.append("<a href=\"");
                            linkHtml.append(attachment.getUrl(endpoints));
                            linkHtml.append("\">");
                            linkHtml.append(attachment.getName());
                            linkHtml.append("</a>");
                            linkHtml.append("<br><br>");
        
                            attachmentIds.append(",");
                            attachmentIds.append(attachment.getId().toString());
                        }
    
                        // Each id is preceded by a comma, and the leading one is dropped. One
                        // attachment with id 42 builds ",42", which becomes "42". With several
                        // attachments attachmentId stays null, which stands for all of them.
                        String idValue = attachmentIds.toString();
                        idValue = idValue.isEmpty() ? idValue : idValue.substring(1);
                        if (!TextUtils.isEmpty(idValue) && !idValue.contains(",")) {
                            attachmentId = Integer.parseInt(idValue);
                        }
                        
                        setLinkedHtml(attachmentsText, linkHtml.toString(), attachmentParamsByLabel);
                    }
                    
                    // The employer details box is hidden only when the phone, email, contact and
                    // about rows are all hidden.
                    if (employerPhoneText.getVisibility() == View.GONE && employerEmailLabel.getVisibility() == View.GONE
                            && employerContactLabel.getVisibility() == View.GONE && employerAboutLabel.getVisibility() == View.GONE) {
                        employerDetailsLayout.setVisibility(View.GONE);
                    } else {
                        employerDetailsLayout.setVisibility(View.VISIBLE);
                    }
                    
                    // The company info box is hidden only when both the website label and the
                    // profile label are hidden.
                    if (employerWebsiteLabel.getVisibility() == View.GONE && companyProfileLabel.getVisibility() == View.GONE) {
                        companyInfoLayout.setVisibility(View.GONE);
                    } else {
                        companyInfoLayout.setVisibility(View.VISIBLE);
                    }
                    
                    // The message section shows the job message with its icon text, and is hidden
                    // when there is no message.
                    if (detail.getJobRelatedMessage() != null) {
                        walkInMessageText.setText(detail.getJobRelatedMessage());
                        messageIcon.setText(detail.getAction_icon());
                    } else {
                        messageSection.setVisibility(View.GONE);
                    }
                    
                    // The interview address block is hidden only when the time, date, email, phone
                    // and HR rows are all hidden. Its expand row is hidden after it, so no empty
                    // block can be opened.
                    if (startTimeLayout.getVisibility() == View.GONE && dateLayout.getVisibility() == View.GONE
                            && employerEmailText.getVisibility() == View.GONE && employerPhoneText.getVisibility() == View.GONE
                            && hrDetailLayout.getVisibility() == View.GONE) {
                        interviewAddressLayout.setVisibility(View.GONE);
                    }
                    
                    if (interviewAddressLayout.getVisibility() == View.GONE) {
                        interviewAddMoreSection.setVisibility(View.GONE);
                    }
                    
                    // Each share message is replaced only by a non-empty value, so earlier values
                    // survive a reload without them.
                    if (!TextUtils.isEmpty(detail.getShrMsgWA())) {
                        shareWhatsAppMessage = detail.getShrMsgWA();
                    }
                    
                    if (!TextUtils.isEmpty(detail.getShrMsgFB())) {
                        shareFacebookMessage = detail.getShrMsgFB();
                    }
                    
                    if (!TextUtils.isEmpty(detail.getShrMsgAS())) {
                        shareAsMessage = detail.getShrMsgAS();
                    }
                    
                    if (!TextUtils.isEmpty(detail.getShrMsgCLTCB())) {
                        shareClipboardMessage = detail.getShrMsgCLTCB();
                    }
                    
                    // Skills are filled last. An exception in an earlier block therefore leaves
                    // the skills section as it was.
                    showRelatedSkills(detail.getTagsInfoList());
                } catch (Exception e) {
                    System.out.println("Error" + e);
                }
            }
        } else {
            // With no details, only the progress dialog is closed, and the screen is left as it
            // was.
            hideProgressDialog();
            boolean changeActionBar = getActivity() instanceof HomeActivity;
        }

        // This runs even when the field filling above stopped on an exception, as long as details
        // arrived and isAdded() holds.
        if (detail != null && isAdded()) {
            AppConstants.trackEvent(detail.getTitle(),
                    AppConstants2.EMPTY,
                    "http://jobs.example/a/"+detail.getId(),
                    getContext());
        }
    }
    
    
    @Override
    public void onRequestError(VolleyError error, String url) {
        // Only logs the failure, with the URL as the log tag. The screen is not changed.
        Log.e(url, error.toString());
    }
    
    /**
     * The screen changes for two kinds of error. An IOException or NoConnectionError shows the
     * network message without the refresh row. A TimeoutError shows only the refresh row, whose
     * tap runs fetchJobDetails again. Any other error is logged and the screen stays as it was.
     * Nothing happens once the fragment is detached.
     */
    @Override
    public void showError(Exception volleyError) {
        if (!isAdded()) return;
        hideProgressDialog();
        if (volleyError != null) {
            if (volleyError instanceof IOException || volleyError instanceof NoConnectionError) {
                detailScrollView.setVisibility(View.GONE);
                networkIssueLayout.setVisibility(View.VISIBLE);
                networkIssueText.setVisibility(View.VISIBLE);
                interestedButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            } else if (volleyError instanceof TimeoutError) {
                detailScrollView.setVisibility(View.GONE);
                networkIssueLayout.setVisibility(View.GONE);
                networkIssueText.setVisibility(View.GONE);
                interestedButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                AppConstants2.logMessage("Error is not from above:- " + volleyError.getMessage());
            }
        } else {
            AppConstants2.logMessage("Exception is null");
        }
    }
    
    /**
     * Builds one update for the phone-type data rows of the given contact, writing phoneData to
     * them. An empty phoneData applies an empty batch. Remote and batch failures are printed and
     * the contact is left as it was.
     */
    public void saveContactWithPhone(String phoneData, Context context, int contactId) {
        ArrayList<ContentProviderOperation> cntProOper = new ArrayList<ContentProviderOperation>();
        
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?";
        String[] params = new String[]{String.valueOf(contactId),
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        
        if (!phoneData.isEmpty()) {
            cntProOper.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(where, params)
                    .withValue(ContactsContract.CommonDataKinds.Phone.DATA, phoneData)
                    .build());
        }
        
        try {
            context.getContentResolver().
                    applyBatch(ContactsContract.AUTHORITY, cntProOper);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Picks the branch by comparing the reply URL with each endpoint, and unknown URLs are
     * ignored. The user account and WhatsApp link branches continue the flow started by
     * sendOrPromptEmail. In each branch, a reply that fails to parse is printed and dropped.
     */
    @Override
    public void onRequestSuccess(String response, String responseUrl) {
        if (responseUrl.equals(endpoints.getAmazonJobsUrl())) {
            try {
                JSONObject productsInfo = new JSONObject(response);
                JSONArray productUrls = productsInfo.optJSONArray("DetailPageURL");
                JSONArray productImages = productsInfo.optJSONArray("LargeImage");
                JSONArray productPrices = productsInfo.optJSONArray("FormattedPrice");

                String productImage = "";
                String productPrice = "";

                // The URL, image and price arrays are read at the same index, so they must have at
                // least as many entries as productUrls. Each product is appended and the adapter
                // notified, and the layout is shown after the last one.
                for (int i = 0; i < productUrls.length(); i++) {
                    String productUrl = productUrls.getString(i);
                    productImage = productImages.getString(i);
                    productPrice = productPrices.getString(i);

                    JobListItem j = new JobListItem();

                    j.setProductUrl(productUrl);
                    j.setProductImageUrl(productImage);
                    j.setProductPrice(productPrice);

                    amazonProducts.add(j);
                    amazonAdapter.notifyDataSetChanged();
                }

                amazonAdLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseUrl.equals(endpoints.getUserAccountUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Integer code = jsonObject.optInt("successOrErrorCode");
                // On code 101, any portal account named "whatsappbotChatUser" (ignoring case) gets
                // its screenName saved. If there is still no portal email, the WhatsApp link is
                // requested, and its reply arrives in the next branch.
                if (code == 101) {
                    JSONObject jsonObj1 = jsonObject.optJSONObject("response");
                    JSONArray collection = jsonObj1.optJSONArray("userPortalAcctColl");
                    for (int i = 0; i < collection.length(); i++) {
                        JSONObject obj = collection.optJSONObject(i);
                        String name = obj.optString("portalName");
                        if (name.equalsIgnoreCase("whatsappbotChatUser")) {
                            AppUtils.saveScreenName(getContext(), obj.optString("screenName"));
                        }
                    }
                    String portalEmail = AppUtils.getUserEmail(getContext());
                    // Portal Email is empty
                    if (isEmptyString(portalEmail)) {
                        openWhatsAppLink(endpoints.getWhatsAppLinkUrl());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseUrl.equals(endpoints.getWhatsAppLinkUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Integer code = jsonObject.optInt("successOrErrorCode");
                // On code 0, the returned chat id is saved as the screen name, and the apply mail
                // opens through sendEmailIntent.
                if (code == 0) {
                    String chatId = jsonObject.optString("response");
                    AppUtils.saveScreenName(getContext(), chatId);
                    sendEmailIntent();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseUrl.equals(endpoints.getPortalCheckUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String msg = jsonObject.optString("response");
                if (msg != null) {
                    // The portal check reply is only logged, at debug level.
                    Log.d(responseUrl, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded()) {
            boolean changeActionBar = getActivity() instanceof HomeActivity;
        }
    }

    /**
     * Inserts a local contact in one batch. The first insert creates a raw contact with no
     * account, and the next two attach a display name and a mobile number to it through a back
     * reference to its index. The batch is applied only while attached to an activity, and
     * failures are printed.
     */
    public void createNewContact(String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            if (getActivity() != null) {
                getActivity().getApplicationContext().getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, ops);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, the title is set and HomeActivity is told that job search
        // is selected and to hide its floating button.
        setTitle(getString(R.string.com_talvabex_FragmentPac_JobDataDetail));
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).onSelectionChanged(JobSection.JOB_SEARCH);
            ((HomeActivity) getActivity()).hideFab();
        }

        // Runs after every resume, so a stored call record for this job opens the report screen
        // each time the user comes back.
        openApplicationReport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, whose later steps use both the download helper and
        // the remote config values.
        downloadHelper = new DownloadHelper(getActivity());
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }
    
    /**
     * Puts the link built from the template and walkinId on the clipboard and confirms with a
     * toast. For example, the template "…/job/%s" with id 1234 gives "…/job/1234".
     */
    public void copyToClipboard(String template) {
        String link = String.format(template, walkinId);
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getResources().getString(R.string.link_copied),
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Shares the link built from the template and walkinId as plain text. getPackageInfo throws
     * NameNotFoundException when WhatsApp is absent, which turns into the "not installed" toast.
     * Otherwise setPackage limits the chooser to WhatsApp and the share is tracked after the
     * chooser starts.
     */
    public void shareToWhatsApp(String template) {
        final PackageManager pm = getActivity().getPackageManager();
        try {
            String title = String.format("Apply for the job %s :", jobTitle);
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            String shareText = String.format(template, walkinId);
            title.concat(shareText);
            // Throws when WhatsApp is not installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            Intent chooser = Intent.createChooser(whatsappIntent, "Share with");
            
            startActivity(chooser);
            trackWhatsAppShare();
            
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.whatsapp_not_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Runs after each button action. It shows the content again, hides the error views and runs
     * updateApplyButton so the label and handler follow the new stored status. For APPLIED_JOB it
     * then opens the channel dialog, or shows a toast when the campaign test status is 1. Nothing
     * happens when detached.
     */
    public void applyJobStatus(String appliedStatus) {
        if (isAdded()) {
            detailScrollView.setVisibility(View.VISIBLE);
            networkIssueLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.GONE);
            updateApplyButton();
            if (appliedStatus.equals(JobDetails.APPLIED_JOB)) {
                int completionStatus = testStore.getTestStatus(campaignId);
                if(completionStatus != 1){
                    showApplyChannelDialog();
                } else if(completionStatus == 1){
                    Toast.makeText(getActivity(), "You have given this test",Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    
    /**
     * Finds the plain-text ACTION_SEND handlers and targets the first whose activity class name
     * contains "facebook". That one is started directly as a new task with the templated link. If
     * none matches, a long toast is shown. Without a host activity nothing happens.
     */
    public void shareToFacebook(String template) {
        String shareText = String.format(template, walkinId);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        boolean facebookAppFound = false;
        
        if (getActivity() != null) {
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : matches) {
                if (info != null && info.activityInfo != null && info.activityInfo.name != null && info.activityInfo.name.contains("facebook")) {
                    ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setComponent(cn);
                    getActivity().startActivity(shareIntent);
                    facebookAppFound = true;
                    break;
                }
            }
            if (!facebookAppFound) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available),
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void setLoading(boolean loading) {
        // Loader progress is shown and hidden through the same dialog helpers as the other
        // requests.
        if (loading) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }


    public boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    
    @Override
    public void onClick(View view) {
        // The interview address asks for confirmation first. "Yes" opens a geo query with the
        // encoded address text, so "12 Main St" is sent as "12%20Main%20St". When no map app is
        // installed, the message goes through snackbarHelper.
        if (view.equals(interviewAddressSection)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.redirectToGoogleMaps);
            builder.setMessage(R.string.directionsDisclaimer)
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(interviewAddressText.getText().toString()));
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                                snackbarHelper.show(getResources()
                                        .getString(R.string.map_not_installed), Toast.LENGTH_SHORT);
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            
            final AlertDialog alert = builder.create();
            alert.show();
            
        } else if (view.equals(openingDetailsMoreIcon)) {
            if (openingDetailsLayout.getVisibility() == View.GONE) {
                openingDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                openingDetailsLayout.setVisibility(View.GONE);
            }
        } else if (view.equals(attachmentMailText)) {
            final JobApplier applier = new JobApplier(getActivity());
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The account email is used, or the default email when the account email is empty.
            // Confirming sends the attachments there through JobApplier. attachmentId is null when
            // there are several attachments.
            String accountEmail = AppUtils.getAccountEmail(getActivity());
            if (accountEmail.isEmpty()) {
                accountEmail = AppUtils.getDefaultEmail(getActivity());
            }
            final String shownEmail = accountEmail;
            builder.setMessage(String.format(getResources().getString(R.string.mailAttachments), accountEmail))
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            applier.applyToJob(attachmentId, Integer.parseInt(walkinId), shownEmail);
                        }
                    })
                    .setNegativeButton("Send to another mail", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            showChangeEmailDialog();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else if (view.equals(interviewAddMoreIcon)) {
            if (interviewAddressLayout.getVisibility() == View.GONE) {
                interviewAddressLayout.setVisibility(View.VISIBLE);
            } else {
                interviewAddressLayout.setVisibility(View.GONE);
            }
        } else if (view.equals(companyMoreIcon)) {
            if (companyInfoLayout.getVisibility() == View.GONE) {
                companyInfoLayout.setVisibility(View.VISIBLE);
            } else {
                companyInfoLayout.setVisibility(View.GONE);
            }
        } else if (view.equals(attachmentMoreText)) {
            if (attachmentsLayout.getVisibility() == View.GONE) {
                attachmentsLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        } else if (view.equals(companyHideText)) {
            // Collapses the company details and brings back the expand icon.
            companyDetailsLayout.setVisibility(View.GONE);
            companyMoreIcon.setVisibility(View.VISIBLE);
            companyHideText.setVisibility(View.GONE);
        } else if (view.equals(whatsAppText)) {
            shareToWhatsApp(endpoints.getWhatsAppShareTemplate());
        } else if (view.equals(facebookText)) {
            // %s in this template is filled with walkinId in shareToFacebook.
            String template = "https://www.facebook.com/sharer/sharer.php?u=http://share.example/%s";
            shareToFacebook(template);
        } else if (view.equals(refreshText) || view.equals(refreshLayout)) {
            fetchJobDetails();
        } else if (view.equals(copyText)) {
            String template = endpoints.getCopyLinkTemplate();
            copyToClipboard(template);
        } else if (view.equals(similarJobSection)) {

        }
    }
    
    public String getWalkinId() {
        // Used to pass this job's id to the registration screen.
        return walkinId;
    }
    
    public void hideProgressDialog() {
        // Dismisses only the dialog from the latest showProgressDialog call, and only while it is
        // showing and the fragment is attached.
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }
    
    // loading progress bar
    private ProgressDialog progressDialog;

    /**
     * Leaves the screen by popping the back stack. Except on a first login, it first sets
     * HomeActivity's static return flags.
     */
    public void openHomeJobTab() {
        if(!firstLogin) {
            HomeActivity.returnedFromJobDetail = true;
            // Except on a first login, the job list is told which job to refresh the status of.
            HomeActivity.lastOpenedJobId = Integer.valueOf(walkinId);
        }
        getFragmentManager().popBackStack();
    }
    
    /**
     * Keeps the contact named in remote config up to date. It finds a stored number for that name,
     * then the contact id for that number. With no id it inserts a new contact, and with one it
     * updates its phone. For example, when no contact has that name, the lookup is empty, the id
     * stays NO_ID and a new contact is created. Nothing happens when detached or when the
     * configured phone is empty.
     */
    public void saveContactToPhone() {
        if (!isAdded()) return;
        String phone = remoteConfig.getString(RemoteConfigKeys.PHONE_KEY);
        String name = remoteConfig.getString(RemoteConfigKeys.NAME_KEY);
        
        if (phone != null && !TextUtils.isEmpty(phone)) {
        
            String number = findPhoneByName(name, getActivity());
            int id = AppConstants.NO_ID;
            if (!TextUtils.isEmpty(number) && getActivity() != null) {
                id = findContactIdByPhone(number, getActivity());
            }
            // No matching contact yet: insert one, otherwise update its number
            if (id == AppConstants.NO_ID) {
                createNewContact(name, phone);
            } else {
                saveContactWithPhone(phone, getActivity(), id);
            }
        }
    }
    
    public void showProgressDialog() {
        // A new dialog is made on every call and replaces the reference. The user can cancel it
        // with back.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
