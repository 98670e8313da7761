/*
 * Shows one job's details and lets the user act on it. onCreateView parses the "jobId" argument,
 * binds the views and starts a JobAdsLoader with this fragment as its listener. That result
 * reaches showJobDetails, which fills the share texts, attachment links, email and phone, then
 * calls requestJobDetails; onRequestSuccess parses the response and hands it to bindJobDetails
 * before revealing the content. The fields currentAction, employerWebsiteUrl, attachmentId and
 * phoneNumber carry what these steps learn to the click handlers in onClick and
 * onInterestedClicked. Load failures go to onRequestError or showError, which replace the content
 * with a network message or a refresh control.
 */
package com.talvabex.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.adapters.AmazonJobsAdapter;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.base.BaseFragment;
import com.talvabex.helpers.DeepScrollView;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.storage.EventLogger;
import com.talvabex.models.JobDetails;
import com.talvabex.models.JobListItem;
import com.talvabex.network.JobAdsLoader;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;
import com.talvabex.util.DeviceUtils;
import com.talvabex.util.JobApplier;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays the details of a walk-in job.
 */
public class RegionalJobDetailFragment extends BaseFragment implements View.OnClickListener,
		JobAdsLoader.TaskListener{

    /**
     * Its label, and what a tap does in onInterestedClicked, follow the actionType stored by
     * bindJobDetails. The button is hidden on load errors and shown only after a detail response
     * has been bound.
     */
    private Button interestedButton;
	private TextView walkInData, experienceText, salaryText, jobDescText,
				cityText, industryText, roleText, keySkillsText, employerAboutText,
				headerText, employerPhoneText, employerEmailText, contactPersonText,functionalText, roleCategoryText,
				companyProfileText, dateText, monthText, candidateDescText, candidateDescDetailText,
				interviewAddressText, vacancyText, walkInMessageText,companyTitleText ,interviewTimeText,messageIconText,
        qualificationText,interviewAddText,industryLabel,roleTitleText,functionalTitleText,roleCategoryTitleText,keySkillsTitleText,companyNameText,
				employerWebsiteText;
	private TextView whatsappText,facebookText, copyText,employerWebsiteLinkText,interviewDateText,openingDiscText,shareFriendsText,
            openingDetailsMoreText, companyMoreText, attachmentMoreText, interviewAddMoreText, employerAboutLabel,
            employerEmailLabel,networkIssueText,refreshText,companyHideText,attachmentMailText,attachmentsText;

	/**
	 * Created lazily by showProgress and reused afterwards; it stays null until the first load
	 * starts.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout companyDetailsLayout, interviewAddressLayout, startTimeLayout, employerWebsiteLayout, networkIssueLayout,
			refreshLayout, companyProfileLayout, hrDetailLayout, openingDetailsLayout, dateLayout,companyDetailsSection,employerDetailsLayout,attachmentsLayout;
    private RelativeLayout salaryLayout,experienceLayout,vacanciesLayout,desiredProfileLayout,interviewAddressSection,
			jobLocationLayout,companyTitleLayout,attachmentLayout,messageLayout,qualificationLayout;

	/**
	 * Inflated in onCreateView; findViews looks up every view from it.
	 */
	private View rootView;
    private RecyclerView amazonRecyclerView;
	private String phoneNumber,employerWebsiteUrl;
    /**
     * Boxed so that null can mean there is no single attachment. Both mail dialogs pass it
     * unchanged to JobApplier.applyToJob.
     */
    private Integer attachmentId;
	/**
	 * The "jobId" argument as given: getWalkinId returns it and requestJobDetails posts it. jobId
	 * below holds its parsed int, which is used for intents, the mail subject and logged calls.
	 */
	String jobIdText;
    private int jobId;


    private List<JobListItem> jobItems;
    private RecyclerView.Adapter recyclerAdapter;
    /**
     * Hidden on any load error and shown again only after a detail response has been bound.
     */
    private DeepScrollView detailScrollView;
    private FirebaseRemoteConfig remoteConfig;
	private String greetingName ;
	/**
	 * Format templates whose first %s receives the apply link when the user copies the link or
	 * shares it through WhatsApp or Facebook. Each click passes its own template.
	 */
	private String shareWhatsAppMessageValue,
					shareFacebookMessageValue,
					shareClipboardMessageValue,
	currentAction;

	/**
	 * Created at the end of onCreateView. onInterestedClicked asks it how to open the website url,
	 * and the click on a single phone number logs the call through it.
	 */
	private EventLogger urlChecker;

	/** The shown job's id, as the "jobId" argument gave it (HomeActivity reads it on Back). */
	public String getWalkinId() {
		return jobIdText;
	}

	public RegionalJobDetailFragment() {
		shareWhatsAppMessageValue = AppConstants2.EMPTY_STRING;
		shareFacebookMessageValue = AppConstants2.EMPTY_STRING;
		shareClipboardMessageValue = AppConstants2.EMPTY_STRING;
		employerWebsiteUrl = AppConstants2.EMPTY_STRING;
		currentAction = AppConstants2.EMPTY_STRING;
		greetingName = AppConstants2.EMPTY_STRING;
	}

    /**
     * Does nothing when no dialog exists or none is showing, so onPause, onResume, setLoading and
     * the result handlers call it without checking first.
     */
    private void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

	private void initUrlChecker(){
		urlChecker = new EventLogger(getActivity());
    }

	/**
	 * Offered only through interviewAddressSection, which gets its click listener in
	 * bindJobDetails only when an address was bound, so the query uses the bound address text.
	 */
	private void showDirectionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.redirectToGoogleMaps);
		builder.setMessage(R.string.directionsDisclaimer).setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uri.encode escapes the address for the geo query, and "geo:0,0?q=" asks
						// a map app to search for it. A missing map app is ignored.
						Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(interviewAddressText.getText().toString()));
						Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// app not found
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openEmployerWebsite() {
		// Does nothing until a url has been bound. The same url is passed as both the optimized
		// and the original url.
		if (!TextUtils.isEmpty(employerWebsiteUrl)) {
			Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);
			intent.putExtra("intent_job_detail_open_website", Boolean.TRUE);
			intent.putExtra("intent_job_id", jobId);
			intent.putExtra("url_optimized", employerWebsiteUrl);
			intent.putExtra("originalUrl", employerWebsiteUrl);
			intent.putExtra("intent_website_error_handler_data", AppConstants2.EMPTY_STRING);
			intent.putExtra("header_title", "Employer Website");
			intent.putExtra("intent_website_share_text", AppConstants2.EMPTY_STRING);
			intent.putExtra("intent_content_html", AppConstants2.EMPTY_STRING);
			// The attachment id is added only after showJobDetails has parsed one.
			if (attachmentId != null) {
				intent.putExtra("intent_attachment_id_website", attachmentId);
			}
			startActivity(intent);
		}
	}


	/**
	 * Yes applies at once through JobApplier with the current attachmentId, which is null unless
	 * exactly one attachment was listed. The other button opens showChangeEmailDialog, which saves
	 * a different address before applying. The address shown fills the %s of the mailAttachments
	 * text.
	 */
	private void showMailAttachmentsDialog() {
		if (getActivity() != null) {
			final JobApplier jobApplier = new JobApplier(getActivity());

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// A previously entered email takes precedence over the account email.
			String mailId = AppUtils.getEnteredEmail(getActivity());
			if (mailId.isEmpty()) {
				mailId = AppUtils.getAccountEmail(getActivity());
			}

			builder.setMessage(String.format(getResources().getString(R.string.mailAttachments), mailId)).setCancelable(true)
					.setPositiveButton(getString(R.string.positive_dialog_response), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jobApplier.applyToJob(attachmentId, jobId);
						}
					})
					.setNegativeButton(getString(R.string.send_other_email), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							showChangeEmailDialog();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}

	}


	/**
	 * Routes every control to onClick, and it is called at the end of findViews because it needs
	 * all of these fields assigned. The interview address row is wired later, in bindJobDetails,
	 * and only when an address exists.
	 */
	private void setClickListeners(){
        copyText.setOnClickListener(this);
        companyMoreText.setOnClickListener(this);
        companyHideText.setOnClickListener(this);
        attachmentMoreText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        attachmentMailText.setOnClickListener(this);
        openingDetailsLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        interviewAddMoreText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        openingDetailsMoreText.setOnClickListener(this);
        interestedButton.setOnClickListener(this);
	}

	/**
	 * Must run before anything that touches the view fields, which is why onCreateView calls it
	 * ahead of applyTypeface and loadJobAds. It also builds the empty horizontal job list and
	 * starts the desired profile and company title rows hidden.
	 */
	private void findViews() {
		amazonRecyclerView = (RecyclerView) rootView.findViewById(R.id.joblisting_amazon_recyclerview);

		jobItems = new ArrayList<JobListItem>();
		recyclerAdapter = new AmazonJobsAdapter(jobItems, getActivity());
		// With reverseLayout true, the horizontal list starts from the end edge.
		amazonRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,true));
		amazonRecyclerView.setAdapter(recyclerAdapter);

		detailScrollView = (DeepScrollView) rootView.findViewById(R.id.detail_scroll);
		networkIssueText = (TextView) rootView.findViewById(R.id.networkIssueText);
		refreshText = (TextView) rootView.findViewById(R.id.txtRefresh);
		walkInMessageText = (TextView) rootView.findViewById(R.id.walkInMessage);
		copyText = (TextView) rootView.findViewById(R.id.txt_copy);
		boolean logoAvailable = getActivity() instanceof HomeActivity;
		messageIconText = (TextView) rootView.findViewById(R.id.txtMessageIcon);
		interviewAddressSection = (RelativeLayout) rootView.findViewById(R.id.interview_address_section);
		candidateDescText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
		attachmentMoreText = (TextView) rootView.findViewById(R.id.attachment_more);
		attachmentMailText = (TextView) rootView.findViewById(R.id.attachment_mail);
		attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.lin_attachments);
		attachmentsText = (TextView) rootView.findViewById(R.id.attachments);
		monthText = (TextView) rootView.findViewById(R.id.txt_month);
        dateText = (TextView) rootView.findViewById(R.id.txt_date);
		walkInData = (TextView) rootView.findViewById(R.id.walkindata);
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
		functionalText = (TextView) rootView.findViewById(R.id.functionaldata);
		roleCategoryText = (TextView) rootView.findViewById(R.id.rolecatdata);
		keySkillsText = (TextView) rootView.findViewById(R.id.keydata);
		candidateDescDetailText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
		employerWebsiteText= (TextView) rootView.findViewById(R.id.txt_emp_website);
		contactPersonText = (TextView) rootView.findViewById(R.id.txt_emp_contact_person);
		employerPhoneText = (TextView) rootView.findViewById(R.id.txt_emp_phone);
		employerEmailText = (TextView) rootView.findViewById(R.id.txt_emp_email);
		employerAboutText = (TextView) rootView.findViewById(R.id.txt_emp_about);
		employerWebsiteLinkText= (TextView) rootView.findViewById(R.id.emp_website);
		interviewDateText = (TextView) rootView.findViewById(R.id.interDateTxt);
		openingDetailsMoreText = (TextView) rootView.findViewById(R.id.txtOpeningDetailsMore);
		shareFriendsText = (TextView) rootView.findViewById(R.id.txtShareFriends);
		companyTitleText = (TextView) rootView.findViewById(R.id.txt_comp_title);
		openingDiscText = (TextView) rootView.findViewById(R.id.txtOpeningDisc);
		employerEmailLabel = (TextView) rootView.findViewById(R.id.emp_email);
		employerAboutLabel = (TextView) rootView.findViewById(R.id.emp_about);
		interviewAddMoreText = (TextView) rootView.findViewById(R.id.txt_interview_addMore);
		interviewAddText = (TextView) rootView.findViewById(R.id.txt_interview_add);
		industryLabel = (TextView) rootView.findViewById(R.id.txt_industry);
		roleTitleText = (TextView) rootView.findViewById(R.id.txt_role_title);
		functionalTitleText = (TextView) rootView.findViewById(R.id.txt_functional_title);
		roleCategoryTitleText = (TextView) rootView.findViewById(R.id.txt_rolecat_title);
		keySkillsTitleText = (TextView) rootView.findViewById(R.id.txt_keyskill_title);
		qualificationText = (TextView) rootView.findViewById(R.id.txt_Qualification_desc);
		whatsappText = (TextView) rootView.findViewById(R.id.txt_whatsapp);
		facebookText = (TextView) rootView.findViewById(R.id.txt_fb);
		companyMoreText = (TextView) rootView.findViewById(R.id.txt_comp_more);
		companyDetailsLayout = (LinearLayout) rootView.findViewById(R.id.comp_details);
		interviewAddressLayout = (LinearLayout) rootView.findViewById(R.id.lin_interview_address);
		startTimeLayout = (LinearLayout) rootView.findViewById(R.id.startTime);
		employerWebsiteLayout = (LinearLayout) rootView.findViewById(R.id.llempWebsite);
		networkIssueLayout = (LinearLayout) rootView.findViewById(R.id.llnetworkIssueText);
		refreshLayout = (LinearLayout) rootView.findViewById(R.id.llRefresh);
		companyProfileLayout = (LinearLayout) rootView.findViewById(R.id.llCompanyProfileLay);
		hrDetailLayout = (LinearLayout) rootView.findViewById(R.id.llHrDetail);
		dateLayout = (LinearLayout) rootView.findViewById(R.id.llDate);
		openingDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llWholeOpeningDetailsMore);
		desiredProfileLayout = (RelativeLayout) rootView.findViewById(R.id.lin_desired_profile);
		desiredProfileLayout.setVisibility(View.GONE);
		vacanciesLayout = (RelativeLayout) rootView.findViewById(R.id.rlVacancies);
		experienceLayout = (RelativeLayout) rootView.findViewById(R.id.rlReqExp);
		jobLocationLayout = (RelativeLayout) rootView.findViewById(R.id.rlJobLocation);
		salaryLayout = (RelativeLayout) rootView.findViewById(R.id.rlOfferedSalary);
		companyTitleLayout =  (RelativeLayout) rootView.findViewById(R.id.rlCompTitle);
		companyTitleLayout.setVisibility(View.GONE);
		attachmentLayout = (RelativeLayout) rootView.findViewById(R.id.rlAttachment);
		messageLayout = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
		qualificationLayout = (RelativeLayout) rootView.findViewById(R.id.rlJobQualification);
		employerDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lin_emp_details);
		companyDetailsSection = (LinearLayout) rootView.findViewById(R.id.lin_comp_details);
		companyHideText = (TextView) rootView.findViewById(R.id.txt_comp_hide);
		interestedButton = (Button)rootView.findViewById(R.id.btn_interested);
		setClickListeners();
	}

	/**
	 * Loads Roboto-Light from the app assets on each call and applies it to the text views. When
	 * the fragment has no activity nothing changes, and the fonts from the layout remain.
	 */
	private void applyTypeface() {
		Typeface typeface = null;
		if (getActivity() != null) {
            // Regular fonts
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
			walkInData.setTypeface(typeface);
			experienceText.setTypeface(typeface);
			interviewTimeText.setTypeface(typeface);
			salaryText.setTypeface(typeface);
			cityText.setTypeface(typeface);
			companyProfileText.setTypeface(typeface);
			walkInMessageText.setTypeface(typeface);
			vacancyText.setTypeface(typeface);
			openingDiscText.setTypeface(typeface);
			shareFriendsText.setTypeface(typeface);
			companyTitleText.setTypeface(typeface);
			interviewAddMoreText.setTypeface(typeface);
			openingDetailsMoreText.setTypeface(typeface);
			attachmentMoreText.setTypeface(typeface);
			companyMoreText.setTypeface(typeface);
			interviewDateText.setTypeface(typeface);
			candidateDescText.setTypeface(typeface);
			monthText.setTypeface(typeface);
			headerText.setTypeface(typeface);
			dateText.setTypeface(typeface);
			companyNameText.setTypeface(typeface);
			interviewAddressText.setTypeface(typeface);
			jobDescText.setTypeface(typeface);
			industryText.setTypeface(typeface);
			roleText.setTypeface(typeface);
			functionalText.setTypeface(typeface);
			roleCategoryText.setTypeface(typeface);
			keySkillsText.setTypeface(typeface);
			candidateDescDetailText.setTypeface(typeface);
			employerWebsiteText.setTypeface(typeface);
			contactPersonText.setTypeface(typeface);
			employerEmailText.setTypeface(typeface);
			employerAboutText.setTypeface(typeface);
			employerAboutText.setTypeface(typeface);
			employerWebsiteLinkText.setTypeface(typeface);
			employerAboutLabel.setTypeface(typeface);
			employerEmailLabel.setTypeface(typeface);
			interviewAddText.setTypeface(typeface);
			industryLabel.setTypeface(typeface);
			roleTitleText.setTypeface(typeface);
			functionalTitleText.setTypeface(typeface);
			roleCategoryTitleText.setTypeface(typeface);
			keySkillsTitleText.setTypeface(typeface);
			qualificationText.setTypeface(typeface);
		}
	}

	private void showProgress(){
        // An existing dialog that is not showing is reused, a new one is built only when none
        // exists, and the method returns early when one is already showing. Repeated calls
        // therefore never stack dialogs.
        if(progressDialog == null || progressDialog.isShowing()){
            if(progressDialog != null && progressDialog.isShowing())
                return;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // Back can cancel the dialog, but the request keeps running, and its result later
            // calls dismissProgressDialog anyway.
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
	}

	/**
	 * Sends one Analytics event per WhatsApp share, with the device id as the client id.
	 * shareToWhatsApp calls it only after the chooser has been started.
	 */
	private void trackWhatsAppShare(){
		if (getActivity() != null) {
			Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
			tracker.setScreenName("Walkin Details");
			tracker.setClientId(DeviceUtils.getDeviceId(getActivity()));
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setAction("WhatsApp clicked");
			builder.setCategory("Job share");
			builder.setLabel("submit");
			tracker.send(builder.build());
		}
	}

	private void makeSpanClickable(final SpannableStringBuilder builder, final URLSpan span, final Map<String, Map<String, String>> linkParams) {
		// Range and flags are read before the URLSpan is removed, because getSpanStart and
		// getSpanEnd return -1 once the span is gone. The ClickableSpan covers the same range, so
		// a tap opens SkillMapJobWebView instead of the default URL handler.
		final int start = builder.getSpanStart(span),
				end = builder.getSpanEnd(span),
				flags = builder.getSpanFlags(span);
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The link's visible text becomes the title of the web view and is also the key
				// into linkParams.
				String text = builder.subSequence(start, end).toString();
				Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);

				intent.putExtra("intent_job_detail_description_link_clicked", Boolean.TRUE);
				intent.putExtra("intent_job_id", jobId);
				intent.putExtra("url_optimized", span.getURL());
				intent.putExtra("originalUrl", span.getURL());
				intent.putExtra("intent_website_error_handler_data", AppConstants2.EMPTY_STRING);
				intent.putExtra("header_title", text);
				intent.putExtra("intent_website_share_text", AppConstants2.EMPTY_STRING);
				intent.putExtra("intent_content_html", AppConstants2.EMPTY_STRING);

				// Add html tag information to intent data
				if (linkParams != null) {
					// Links are matched back to their parameters by visible text, so a non-null
					// linkParams must hold an entry for every link text. attachmentsParam is keyed
					// by the rendered attachment name for this reason, and two attachments with
					// the same name share the last one's parameters.
					Map<String, String> attachmentParams = linkParams.get(text);
					for (Map.Entry<String, String> entry : attachmentParams.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
				startActivity(intent);
			}
		}, start, end, flags);
		builder.removeSpan(span);
	}

	/**
	 * Html.fromHtml turns each anchor into a URLSpan, and makeSpanClickable then replaces each
	 * one. For "<a href="u">cv.pdf</a><br><br>" the view shows "cv.pdf" with one clickable range
	 * over it, and a tap opens the in-app web view for u.
	 */
	private void setHtmlWithLinks(TextView tv, String html, final Map<String, Map<String, String>> linkParams) {
		Spanned s = Html.fromHtml(html);
		SpannableStringBuilder builder = new SpannableStringBuilder(s);
		URLSpan[] urlSpan = builder.getSpans(0, s.length(), URLSpan.class);
		// getSpans returns an array snapshot, so removing spans inside makeSpanClickable does not
		// disturb this loop.
		for (final URLSpan span : urlSpan) {
			makeSpanClickable(builder, span, linkParams);
		}
		tv.setText(builder);

		// The whole text of the view is coloured blue, not only the links.
		tv.setTextColor(getResources().getColor(R.color.blue));
		tv.setLinksClickable(true);
		// Without LinkMovementMethod, taps would not reach the ClickableSpans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Fills the detail views from the parsed response and hides each optional row whose value is
	 * empty or the literal text "null", which optString yields for a JSON null. It also stores
	 * currentAction, and takes employerWebsiteUrl from the first attachment's url, for use by the
	 * click handlers.
	 */
	private void bindJobDetails(String actionType, String name, String company, String minExperience, String maxExperience,
								String openings, String rawCompensation, String qualification, String description, String address,
								String contactPerson, String contactNumber, String endDate, String companyProfile, String cityNames,
								String filename, String url, String emailAddress, String website) {
        walkInData.setText(name);
		companyNameText.setText(company);

		// The action stored here drives onInterestedClicked. An unknown action type keeps the
		// button text from the layout, and a tap on the button then does nothing. "apply" hides
		// the message row; the other three set the icon text and the message.
		currentAction = actionType;
		switch (actionType) {
			case "apply":
				interestedButton.setText(R.string.apply);
				messageLayout.setVisibility(View.GONE);
				break;
			case "sendemail":
				interestedButton.setText(getString(R.string.apply_with_email));
				messageIconText.setText("d");
				walkInMessageText.setText(getString(R.string.apply_email_message));
				break;
			case "viewwebsite":
				interestedButton.setText(getString(R.string.view_website));
				messageIconText.setText("S");
				walkInMessageText.setText(getString(R.string.apply_website_message));
				break;
			case "callnow":
				interestedButton.setText(getString(R.string.call_now));
				messageIconText.setText("r");
				walkInMessageText.setText(getString(R.string.apply_call_message));
				break;
			default:
				break;
		}

		// Set up experience
		if (TextUtils.isEmpty(minExperience) || minExperience.equalsIgnoreCase("null")) {
			experienceLayout.setVisibility(View.GONE);
		} else {
			// For "2" and "5" the text is "2-5 years"; when the maximum is empty or "null" it is
			// "2 years".
			experienceText.setText(minExperience + (TextUtils.isEmpty(maxExperience) || maxExperience.equalsIgnoreCase("null")
					? "" : "-" + maxExperience) + " years");
		}

		// Set vacancies
		if (TextUtils.isEmpty(openings) || openings.equalsIgnoreCase("null")) {
			vacanciesLayout.setVisibility(View.GONE);
		} else {
			vacancyText.setText(openings);
		}

		// Set cities
		if (TextUtils.isEmpty(cityNames) || cityNames.equalsIgnoreCase("null")) {
			jobLocationLayout.setVisibility(View.GONE);
		} else {
			cityText.setText(cityNames);
		}

		// Set salary
		if (TextUtils.isEmpty(rawCompensation) || rawCompensation.equalsIgnoreCase("null")) {
			salaryLayout.setVisibility(View.GONE);
		} else {
			salaryText.setText(rawCompensation);
		}

 		//Set job qualification title
		if (TextUtils.isEmpty(qualification) || qualification.equalsIgnoreCase("null")) {
			qualificationLayout.setVisibility(View.GONE);
		} else {
			qualificationText.setText(qualification);
		}

		// Set job description
		if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
			// Only a non-empty description is rendered; otherwise the layout's text is left as it
			// is and the row stays visible.
			jobDescText.setText(Html.fromHtml(description));
		}

		// Set Interview Address
		if (TextUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
			interviewAddressSection.setVisibility(View.GONE);
		} else {
			// The address arrives as HTML and is rendered through Html.fromHtml. Tapping the
			// section offers directions to the plain text of the rendered address.
			interviewAddressText.setText(Html.fromHtml(address));
			interviewAddressSection.setOnClickListener(this);
		}

		// Set up publishing hr details
		if ((TextUtils.isEmpty(contactPerson) || contactPerson.equalsIgnoreCase("null")) &&
				(TextUtils.isEmpty(contactNumber) || contactNumber.equalsIgnoreCase("null"))) {
			// The HR block is hidden only when both the person and the number are missing.
			// Otherwise the else branch hides just the line that is missing.
			hrDetailLayout.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(contactPerson) || contactPerson.equalsIgnoreCase("null")) {
				contactPersonText.setVisibility(View.GONE);
			} else {
				contactPersonText.setText(contactPerson);
			}

			if (TextUtils.isEmpty(contactNumber) || contactNumber.equalsIgnoreCase("null")) {
				employerPhoneText.setVisibility(View.GONE);
			} else {
				employerPhoneText.setText(contactNumber);
			}
		}

		if (TextUtils.isEmpty(emailAddress) || emailAddress.equalsIgnoreCase("null")) {
			employerEmailText.setVisibility(View.GONE);
			employerEmailLabel.setVisibility(View.GONE);
		} else {
			employerEmailText.setText(emailAddress);
		}

		if (TextUtils.isEmpty(endDate) || endDate.equalsIgnoreCase("null")) {
			dateLayout.setVisibility(View.GONE);
		} else {
			// endDate must contain a "T". The part before it is split on "-" as year, month, day
			// and shown as day/month/year, so "YYYY-MM-DDThh:mm" becomes "DD/MM/YYYY" after the
			// apply_by prefix. Without a "T", indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException, which the JSONException catch in onRequestSuccess does
			// not handle.
			int lastIndex = endDate.indexOf("T");
			String dateData = endDate.substring(0, lastIndex);
			String[] date = dateData.split("-");

			String publishDate = getString(R.string.apply_by) + " - " + date[2] + "/" + date[1] + "/" + date[0];
			dateText.setText(publishDate);
		}

		//start time
		startTimeLayout.setVisibility(View.GONE);

		// Set company profile
		if (TextUtils.isEmpty(companyProfile) || companyProfile.equalsIgnoreCase("null")) {
			employerDetailsLayout.setVisibility(View.GONE);
		} else {
			employerAboutText.setText(companyProfile);
		}

		//Set employer website
		employerWebsiteLayout.setVisibility(View.GONE);
		// employerWebsiteLayout is hidden unconditionally on the line above, so a website value
		// only fills the link text, which stays out of sight.
		if (TextUtils.isEmpty(website) || website.equalsIgnoreCase("null")) {
			employerWebsiteLayout.setVisibility(View.GONE);
		} else {
			employerWebsiteLinkText.setText(website);
		}

		// The company profile row is hidden for every job, and the profile text goes to
		// employerAboutText instead.
		companyProfileLayout.setVisibility(View.GONE);
		if (TextUtils.isEmpty(filename) || filename.equalsIgnoreCase("null")) {
			attachmentLayout.setVisibility(View.GONE);
		} else if (attachmentsText.length() == 0) {
			// The links from showJobDetails stay; the plain name is shown only without them.
			attachmentsText.setText(filename);
		}

		if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
			attachmentLayout.setVisibility(View.GONE);
		} else {
			// employerWebsiteUrl comes from the first attachment's url, not from the website
			// argument. Both openEmployerWebsite and the viewwebsite action read it. The
			// attachment row is hidden when either the name or the url is missing.
			employerWebsiteUrl = url;
		}

		TextUtils.isEmpty(employerEmailText.getText().toString());
	}


	private void sendEmailToAddresses(String emailBody, String[] emailAddresses) {
		// The CC address is read from Remote Config at send time, on every call.
		String ccEmailAddress = remoteConfig.getString(RemoteConfigKeys.CC_EMAIL);

		// ACTION_SENDTO with a bare "mailto:" limits handlers to email apps, and EXTRA_EMAIL takes
		// a String array. For jobId 123 the subject reads "Job Application(123)". The HTML body
		// becomes styled text through Html.fromHtml. With no email app, a toast is shown only
		// while isAdded() holds.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
		emailIntent.putExtra(Intent.EXTRA_CC, new String[]{ccEmailAddress});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Job Application(" + jobId + ")");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			if (isAdded() )
				Toast.makeText(getActivity(), getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each tap checks hasCallPermission again and then fills the dialer with the chosen number
	 * through ACTION_DIAL, leaving the call itself to the user.
	 */
	private void showPhoneNumberPicker(final CharSequence[] phoneNumbers) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.pick_number));
		builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (hasCallPermission()) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumbers[which]));
					startActivity(callIntent);
				} else {
					handleDeniedPermission(AppConstants.REQUEST_CALL_PHONE);
				}
			}
		});

		builder.create().show();
	}

	private void openAttachment(String fileNameReplaced, String extension) {
		// MimeTypeMap lookups use lowercase extensions, so "PDF" is lowered first; an unknown
		// extension yields a null type. If no app accepts the intent, the employer website is
		// opened instead. FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
		extension = extension.toLowerCase();
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String newMimeType = myMime.getMimeTypeFromExtension(extension);

		// The path returned by urlChecker.getLinkPath becomes a file uri whose type comes from the
		// extension.
		File pdfFile = new File(fileNameReplaced);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pdfFile), newMimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException activityNotFoundException) {
			openEmployerWebsite();
		}
	}

	private void handleDeniedPermission(int requestCode) {
		if (isAdded()) {
			boolean logoAvailable = getActivity() instanceof HomeActivity;
		}
	}

	private void copyToClipboard(String copyLink) {
		// Share messages are format strings, and the apply link fills the first %s. A template
		// without a placeholder drops the link, since String.format ignores extra arguments.
		String applyLink = String.format(copyLink, AppUtils.getApplyLink(getActivity()));
		if (getActivity() != null) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", applyLink);

			if (clipboard != null) {
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(getActivity(), getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The template is formatted with the apply link before the install check, so "Apply: %s" with
	 * link L sends "Apply: L". getPackageInfo throws NameNotFoundException when WhatsApp is
	 * missing, which skips straight to the toast without starting anything.
	 */
	private void shareToWhatsApp(String shareWhatsAppMessageValue) {
		String applyLink = AppUtils.getApplyLink(getActivity());
		if (getActivity() != null) {
			PackageManager pm = getActivity().getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");

				String textToBeSent = String.format(shareWhatsAppMessageValue, applyLink);

				pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
				//Check if package exists or not. If not then code
				//in catch block will be called
				waIntent.setPackage("com.whatsapp");

				waIntent.putExtra(Intent.EXTRA_TEXT, textToBeSent);
				startActivity(Intent.createChooser(waIntent, getString(R.string.share_with)));
				trackWhatsAppShare();

			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(getActivity(), getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The text is formatted the same way as for WhatsApp, and the query uses this same intent, so
	 * only apps that accept a text/plain ACTION_SEND are considered.
	 */
	private void shareToFacebook(String shareFacebookMessageValue) {
		String applyLink = AppUtils.getApplyLink(getActivity());

		String textToBeSent = String.format(shareFacebookMessageValue, applyLink);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, textToBeSent);

		if (getActivity() != null) {
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> appsList = pm.queryIntentActivities(sendIntent, 0);

			Boolean facebookAppFound = false;
			// Takes the first ACTION_SEND handler whose activity class name contains "facebook"
			// and starts it directly by component. If none matches, a toast is shown.
			for (ResolveInfo info : appsList) {
				if (info == null) {
					continue;
				}

				if (info.activityInfo != null && info.activityInfo.name != null) {
					if (info.activityInfo.name.contains("facebook")) {
						facebookAppFound = true;
						ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
						sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// The flags start the app in its own task, and the component pins the
						// intent to the matched activity, so no chooser appears.
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						sendIntent.setComponent(componentName);
						getActivity().startActivity(sendIntent);
						break;
					}
				}
			}

			if (!facebookAppFound) {
				Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available), Toast.LENGTH_LONG).show();
			}
		}
	}

	//Check if the Email id is Valid or not
	private boolean isValidEmail(String EmailID) {
		String emailPatternString = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern emailPattern = Pattern.compile(emailPatternString);
		Matcher matcher = emailPattern.matcher(EmailID);
		return matcher.matches();
	}

	/**
	 * Cancel only closes the dialog and saves nothing; the stored address changes only through a
	 * Send with a valid address.
	 */
	private void showChangeEmailDialog() {
		if (getActivity() != null) {
			// requestWindowFeature has to come before setContentView, which is why
			// FEATURE_NO_TITLE is requested first.
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.change_user_entered_email);

			Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
			Button send = (Button) dialog.findViewById(R.id.btnSend);
			final EditText mailId = (EditText) dialog.findViewById(R.id.txtMail);

			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userMail = mailId.getText().toString();
					// Empty input and a bad format get separate errors, and the dialog stays open
					// on either. A valid address is saved first, so showMailAttachmentsDialog
					// offers it next time.
					if (!TextUtils.isEmpty(userMail)) {
						if (isValidEmail(userMail) == true) {
							AppUtils.setEnteredEmail(getActivity(), userMail);
							// Send attachment to the specified mail id
							JobApplier jobApplier = new JobApplier(getActivity());
							// This is the same JobApplier call as the Yes button in
							// showMailAttachmentsDialog, made only after the new address has been
							// stored.
							jobApplier.applyToJob(attachmentId, jobId);
							dialog.dismiss();
						} else {
							mailId.setError(getResources().getString(R.string.enter_valid_email));
						}
					} else {
						mailId.setError(getResources().getString(R.string.empty_email));
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Builds an HTML body in this order: the greeting, then jobSendMailTxt formatted with the job
	 * name, then the signature, then jobSendMailExtraInfoTxt as is. jobSendMailTxt falls back to
	 * send_message_txt when empty. optString gives "" for an absent key, so missing extra text
	 * adds nothing. The template must hold one placeholder for the job name.
	 */
	private String buildEmailBody() {
		StringBuilder emailBodyBuilder = new StringBuilder();
		emailBodyBuilder
				.append(String.format(getString(R.string.hi_txt), greetingName))
				.append("<br><br>");

		String jobName = walkInData.getText().toString();

		JSONObject configJson = getConfigJson(getActivity());
		String jobSendMailTxt = configJson.optString("jobSendMailTxt");
		String jobSendMailExtraInfoTxt = configJson.optString("jobSendMailExtraInfoTxt");

		if (TextUtils.isEmpty(jobSendMailTxt)) {
			jobSendMailTxt = getString(R.string.send_message_txt);
		}
		// jobName is whatever text walkInData holds, which is the name bound by bindJobDetails
		// once the detail response has arrived.
		emailBodyBuilder.append(String.format(jobSendMailTxt, jobName));

		emailBodyBuilder
				.append("<br><br>")
				.append("Regards<br>")
				.append(AppUtils.getUserName(getActivity()))
				.append("<br><br>");

		emailBodyBuilder.append(jobSendMailExtraInfoTxt);

		return emailBodyBuilder.toString();
	}

	//load job ads
	private void loadJobAds() {
		if (isAdded()) {
			// The fragment passes itself as TaskListener, so results arrive in onRequestStarted,
			// showJobDetails and showError. showJobDetails then requests the details.
			new JobAdsLoader(getActivity(), this, String.valueOf(jobId));
		}
	}

	//Request job detail
	private void requestJobDetails(){
		setLoading(true);
		Map<String, String> postParams = new HashMap<>();
		postParams.put("jobId", jobIdText);
		sendRequest(endpoints.getJobDetailsUrl(), postParams);
	}

	// Handles the interested button according to the job's action type
	private void onInterestedClicked() {
		// Any value other than the three cases below does nothing.
		switch (currentAction) {
			case "viewwebsite": {
				String url = employerWebsiteUrl;
				if (!TextUtils.isEmpty(url) && url.contains("&url=")) {
					url = url.split("&url=")[1];
				}
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				// Link type 1 opens the file path given by urlChecker, with the extension taken
				// after the last dot ("x/doc.pdf" gives "pdf"). Every other type goes to the
				// in-app web view.
				int linkType = urlChecker.getLinkCount(url);
				if (linkType == 1) {
					String filePath = urlChecker.getLinkPath(url);
					// Open it in external viewer / browser
					String extension = url.substring(url.lastIndexOf(".") + 1);
					openAttachment(filePath, extension);
				} else {
					openEmployerWebsite();
				}
				break;
			}

			case "callnow":
				if (hasCallPermission()) {
					// Nothing happens for an empty number or for INVALID_PHONE. Numbers joined by
					// PHONE_SEPARATOR open the picker instead of dialing.
					if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals(AppConstants2.INVALID_PHONE)) {
						// Check if the phone number contains a separator
						if (phoneNumber.contains(AppConstants2.PHONE_SEPARATOR)) {
							// Launch a dialog to choose a number to call
							showPhoneNumberPicker(phoneNumber.split(AppConstants2.PHONE_SEPARATOR));
						} else {
							// A single number goes straight to the dialer through ACTION_DIAL,
							// without the logging that the phone text view does.
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
						}
					}
				} else {
					handleDeniedPermission(AppConstants.REQUEST_CALL_PHONE);
				}
				break;

			case "sendemail": {
				// The address is read from the text view, so whichever of bindJobDetails or
				// showJobDetails wrote it last is the one used.
				String emailId = employerEmailText.getText().toString();
				if (!TextUtils.isEmpty(emailId)) {
					sendEmailToAddresses(buildEmailBody(), findEmailsFor(emailId));
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Order matters here: jobId is parsed first because loadJobAds and the later intents use it.
	 * findViews must run before applyTypeface and loadJobAds, and loadJobAds starts the chain that
	 * ends in bindJobDetails.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_job_data_detail_regional, container, false);
		LocaleHelper.setLocale(getResources(), AppUtils.getPreference(getActivity(), "locale"));
		Bundle arguments = getArguments();
		if (arguments != null) {
			jobIdText = arguments.getString("jobId");
		}
		// The arguments must carry a numeric "jobId" string, because Integer.parseInt throws
		// NumberFormatException on null or non-numeric text. jobIdText is also posted as is by
		// requestJobDetails.
		jobId = Integer.parseInt(jobIdText);
		findViews();
		applyTypeface();
		// loadJobAds checks isAdded itself, and here the host activity must also be present.
		if (getActivity() != null) {
			loadJobAds();
		}
		// urlChecker is created after loadJobAds, and it is read only from click handlers, which
		// run after this method has returned.
		initUrlChecker();
		return rootView;
	}

	// Listener function
	@Override
	public void onRequestStarted() {
		// The progress dialog appears when the ads load begins, and it is dismissed later by
		// showError, onRequestSuccess or setLoading(false).
		showProgress();
	}

	@Override
	public void showJobDetails(JobDetails jobResponse) {
		// Runs only when a response arrived and isAdded() holds. Share messages are replaced only by
		// non-empty values, so the constructor defaults stay otherwise. requestJobDetails sits
		// outside the try, so the detail request is still sent if binding here throws.
		if (jobResponse != null && isAdded()) {
			try {
				if (!TextUtils.isEmpty(jobResponse.getShrMsgCLTCB())) {
					shareClipboardMessageValue = jobResponse.getShrMsgCLTCB();
				}
				if (!TextUtils.isEmpty(jobResponse.getShrMsgWA())) {
					shareWhatsAppMessageValue = jobResponse.getShrMsgWA();
				}
				if (!TextUtils.isEmpty(jobResponse.getShrMsgFB())) {
					shareFacebookMessageValue = jobResponse.getShrMsgFB();
				}
				TextUtils.isEmpty(jobResponse.getShrMsgAS());

				// With no attachment list, both attachment areas are hidden and attachmentId keeps
				// its previous value.
				if (jobResponse.getAttachments() == null) {
					attachmentsLayout.setVisibility(View.GONE);
					attachmentLayout.setVisibility(View.GONE);
				} else {
					List<JobDetails.Attachment> attachment = jobResponse.getAttachments();

					StringBuilder attachmentData = new StringBuilder();
					// Maps each rendered attachment name to the extras that the web view receives
					// for it.
					Map<String, Map<String, String>> attachmentsParam = new HashMap<>();
					StringBuilder attachmentIdData = new StringBuilder();

					// Each attachment becomes an anchor followed by two line breaks. The anchor
					// text is the attachment name, which makeSpanClickable uses to look up
					// attachmentId and Id for the web view; it is keyed as Html renders it.
					for (JobDetails.Attachment att : attachment) {
						Map<String, String> attParam = new HashMap<>();
						// Every attachment must carry an id, since toString is called on it.
						attParam.put("attachmentId", att.getId().toString());
						attParam.put("Id", String.valueOf(jobId));
						attachmentsParam.put(Html.fromHtml(att.getName()).toString(), attParam);

						attachmentData.append("<a href=\"");
						// The anchor's href comes from att.getUrl(endpoints), so a tap opens that
						// url in SkillMapJobWebView with the attachment's extras.
						attachmentData.append(att.getUrl(endpoints));
						attachmentData.append("\">");
						attachmentData.append(att.getName());
						attachmentData.append("</a>");
						attachmentData.append("<br>");
						attachmentData.append("<br>");

						attachmentIdData.append(",");
						attachmentIdData.append(att.getId().toString());
					}

					String attIdData = attachmentIdData.toString();
					// Drops the leading comma the loop adds before every id. One attachment with
					// id 42 gives ",42" and then "42", which parses into the single Integer
					// attachmentId. With no attachment or several, attachmentId stays null, and
					// the attachment mail then covers all of the job's attachments.
					attIdData = attIdData.isEmpty() ? attIdData : attIdData.substring(1);
					if (!TextUtils.isEmpty(attIdData) && !attIdData.contains(",")) {
						attachmentId = Integer.parseInt(attIdData);
					}

					setHtmlWithLinks(attachmentsText, attachmentData.toString(), attachmentsParam);
				}


				// A missing email can arrive as null, as an empty string or as the text "null";
				// all three hide the row.
				if (jobResponse.getEmp_email() == null || jobResponse.getEmp_email().isEmpty() ||
						jobResponse.getEmp_email().equals("null")) {
					employerEmailText.setVisibility(View.GONE);
					employerEmailLabel.setVisibility(View.GONE);
				} else {
					// bindJobDetails runs later, after the detail request, and overwrites this
					// text with the response's email when that email is non-empty.
					employerEmailText.setText(jobResponse.getEmp_email());
					employerEmailText.setTextColor(getResources().getColor(R.color.blue));
					Linkify.addLinks(employerEmailText, Linkify.EMAIL_ADDRESSES);
				}

				if (jobResponse.getEmp_phone() == null || jobResponse.getEmp_phone().isEmpty() ||
						jobResponse.getEmp_phone().equals("null")) {
					employerPhoneText.setVisibility(View.GONE);
				} else {
					// phoneNumber is set only here. contactNumber from the detail response only
					// fills the text view, so the callnow action depends on this value.
					phoneNumber = jobResponse.getEmp_phone();
					employerPhoneText.setText(phoneNumber);
					employerPhoneText.setTextColor(getResources().getColor(R.color.app_theme_color));
					// Allow click functionality.
					if(phoneNumber != null && phoneNumber.contains(",")){
						final CharSequence[] phoneNumbers = phoneNumber.split(AppConstants2.PHONE_SEPARATOR);
						employerPhoneText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Show a dialog to choose a number to call
								showPhoneNumberPicker(phoneNumbers);
							}
						});
					}else{
						// A single number logs the call through urlChecker, with the user id and
						// job id, before the dialer opens. The picker path dials without logging.
						employerPhoneText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(hasCallPermission()){
									urlChecker.logCall(phoneNumber, AppUtils.getUserId(getActivity()),
											String.valueOf(jobId));
									Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
									startActivity(callIntent);
								}else{
									handleDeniedPermission(AppConstants.REQUEST_CALL_PHONE);
								}
							}
						});
					}


				}


			} catch(Exception e){
				// Any exception while binding is logged and the rest of the try block is skipped.
				// For example, a failing attachment step leaves the email and phone unbound.
				Log.e(RegionalJobDetailFragment.class.getSimpleName(), "Error occurred " + e.getMessage());
			}

			//Make a request to show the job details
			requestJobDetails();
		}
	}

    @Override
    public void onRequestError(VolleyError error, String url){
        // A request error replaces the content with the network message and hides the action
        // button. Refresh visibility is left unchanged.
        setLoading(false);
        detailScrollView.setVisibility(View.GONE);
        networkIssueLayout.setVisibility(View.VISIBLE);
        interestedButton.setVisibility(View.GONE);
        networkIssueText.setVisibility(View.VISIBLE);
    }

	@Override
	public void showError(Exception e) {
		if(isAdded()){
			dismissProgressDialog();
			if(e == null) {
			    AppConstants2.log("Exception is null");
                return;
            }
			// IOException and NoConnectionError failures show the network message with refresh
			// hidden. TimeoutError failures hide the content and the message and offer only
			// refresh. Other types are just logged. The dialog is dismissed in every case while isAdded() holds.
			if(e instanceof IOException || e instanceof NoConnectionError){
				detailScrollView.setVisibility(View.GONE);
				networkIssueLayout.setVisibility(View.VISIBLE);
				networkIssueText.setVisibility(View.VISIBLE);
				interestedButton.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
			}else if (e instanceof TimeoutError){
				detailScrollView.setVisibility(View.GONE);
				networkIssueLayout.setVisibility(View.GONE);
				networkIssueText.setVisibility(View.GONE);
				interestedButton.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			}else{
                AppConstants2.log("Error is not from above:- " + e.getMessage());
			}

		}

	}

	@Override
	public void onRequestSuccess(String response, String requestUrl) {
		// Only the job-detail endpoint is handled; responses for other URLs are ignored.
		if(requestUrl.equals(endpoints.getJobDetailsUrl())){
			dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);

				JSONObject jObj = jsonObject.optJSONObject("response");

				// optString returns "" for absent keys, so missing fields reach the isEmpty checks
				// in bindJobDetails and their rows are hidden. A missing actionType leaves the
				// button's label from the layout.
				String actionType = jObj.optString("actionType");

				String walkInItemName = jObj.optString("name");
				String companyName = jObj.optString("company");
				String minExperience = jObj.optString("minExperience");
				String maxExperience = jObj.optString("maxExperience");
				String openings = jObj.optString("openings");
				String rawCompensation = jObj.optString("rawCompensation");
				String qualification = jObj.optString("qualification");
				String description = jObj.optString("description");
				String address = jObj.optString("address");
				String contactPerson = jObj.optString("contactPerson");
				String contactNumber = jObj.optString("contactNumber");
				String endDate = jObj.optString("endDate");
				String companyProfile = jObj.optString("companyProfile");
				String emailAddress = jObj.optString("email");
				String website = jObj.optString("employerWebsite");

				JSONArray cityCollectionJsonArray = jObj.optJSONArray("citiesColl");

				// The "stateName" values are joined with commas: entries "A" and "B" build ",A,B",
				// which is trimmed to "A,B". A missing or empty array leaves cityNames empty, and
				// the location row is hidden.
				String cityNames = "";
				String cities = "";
				if(cityCollectionJsonArray == null || cityCollectionJsonArray.length() == 0)
					cities = "";
				else {
					for (int j = 0; j < cityCollectionJsonArray.length(); j++) {
						JSONObject cityObject = cityCollectionJsonArray.optJSONObject(j);
						cityNames = cityObject.optString("stateName");
						cities += "," + cityNames;
					}

					cityNames = cities.substring(1); //to remove the initial ","
				}

				// Set up attachments

				JSONArray attachmentsArray = jObj.optJSONArray("attachments");
				// optJSONObject(0) returns null on an empty array, as does a missing array, which
				// leaves filename and url empty so the attachment row is hidden. Only the first
				// attachment is bound here.
				JSONObject attachmentItem = attachmentsArray == null ? null : attachmentsArray.optJSONObject(0);
				String filename = AppConstants2.EMPTY_STRING;
				String url = AppConstants2.EMPTY_STRING;
				if (attachmentItem != null) {
					filename = attachmentItem.optString("name");
					url = attachmentItem.optString("url");
				}

				bindJobDetails(actionType, walkInItemName, companyName, minExperience, maxExperience, openings, rawCompensation,
						qualification, description, address, contactPerson, contactNumber, endDate, companyProfile, cityNames,
						filename, url, emailAddress, website);
				// The content and the action button appear only after the response has been parsed
				// and bound; a JSONException leaves them as they were.
				setLoading(false);
				detailScrollView.setVisibility(View.VISIBLE);
				networkIssueLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				interestedButton.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The progress dialog is dismissed whenever the fragment leaves the foreground and again when
	 * it returns, so a dialog left over from an unfinished load is closed on return.
	 */
	@Override
	public void onPause() {
		dismissProgressDialog();
		super.onPause();
		if(isAdded()){
			boolean logoAvailable = getActivity() instanceof HomeActivity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissProgressDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sendEmailToAddresses reads remoteConfig, which stays null until this override has run.
		remoteConfig = FirebaseRemoteConfig.getInstance();
	}

	/**
	 * Backs the base loading hook with the progress dialog: true goes through showProgress, which
	 * never stacks dialogs, and false dismisses the dialog.
	 */
	@Override
	public void setLoading(boolean loading) {
		if (loading) {
			showProgress();
		} else {
			dismissProgressDialog();
		}
	}

    /**
     * Dispatches every control wired in setClickListeners, plus the interview address row.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.attachment_mail:
                showMailAttachmentsDialog();
                break;

            case R.id.attachment_more:
                // showJobDetails hides attachmentsLayout when there are no attachments, so
                // this toggle starts from the hidden state in that case.
                if (attachmentsLayout.getVisibility() == View.GONE) {
                    attachmentsLayout.setVisibility(View.VISIBLE);
                    attachmentMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    attachmentsLayout.setVisibility(View.GONE);
                    attachmentMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            case R.id.btn_interested:
                onInterestedClicked();
                break;

            // This id reaches onClick only after bindJobDetails has bound an address.
            case R.id.interview_address_section:
                showDirectionsDialog();
                break;

            // Both refresh views repeat the detail request.
            case R.id.llRefresh:
            case R.id.txtRefresh:
                requestJobDetails();
                break;

            // The whole openings row and its "more" text run the same toggle, which keeps the
            // label in step with the section.
            case R.id.llWholeOpeningDetailsMore:
                if (openingDetailsLayout.getVisibility() == View.GONE) {
                    openingDetailsLayout.setVisibility(View.VISIBLE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    openingDetailsLayout.setVisibility(View.GONE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            case R.id.txtOpeningDetailsMore:
                if (openingDetailsLayout.getVisibility() == View.GONE) {
                    openingDetailsLayout.setVisibility(View.VISIBLE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    openingDetailsLayout.setVisibility(View.GONE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            // Hide collapses companyDetailsLayout and brings back the "more" text, while
            // txt_comp_more toggles companyDetailsSection and swaps its own label.
            case R.id.txt_comp_hide:
                companyDetailsLayout.setVisibility(View.GONE);
                companyMoreText.setVisibility(View.VISIBLE);
                companyHideText.setVisibility(View.GONE);
                break;

            case R.id.txt_comp_more:
                if (companyDetailsSection.getVisibility() == View.GONE) {
                    companyDetailsSection.setVisibility(View.VISIBLE);
                    companyMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    companyDetailsSection.setVisibility(View.GONE);
                    companyMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            // The three share actions pass the templates stored by showJobDetails.
            case R.id.txt_copy:
                copyToClipboard(shareClipboardMessageValue);
                break;

            case R.id.txt_fb:
                shareToFacebook(shareFacebookMessageValue);
                break;

            case R.id.txt_interview_addMore:
                if (interviewAddressLayout.getVisibility() == View.GONE) {
                    interviewAddressLayout.setVisibility(View.VISIBLE);
                    interviewAddMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    interviewAddressLayout.setVisibility(View.GONE);
                    interviewAddMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            case R.id.txt_whatsapp:
                shareToWhatsApp(shareWhatsAppMessageValue);
                break;

            default:
                break;
        }

    }

}
