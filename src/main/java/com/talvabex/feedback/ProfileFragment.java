/*
 * Profile tab shown inside HomeActivity: it routes taps on menu rows to the profile, language and
 * feedback screens, store pages, a referral share dialog and a resume upload. For an upload, the
 * button opens a file picker with request code 1024. The picked file makes HomeActivity's floating
 * action button visible and binds it to that file. Tapping the floating button shows a progress
 * dialog and sends a Retrofit multipart request, whose callback posts its view updates to the main
 * thread. Most actions do nothing unless the host is a HomeActivity, and apiClient must exist (set
 * in onActivityCreated) before an upload starts.
 */
package com.talvabex.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skillMap.onlineJobs.R;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.talvabex.activities.ChangeLanguage;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.ProfileActivity;
import com.talvabex.base.BaseFragment;
import com.talvabex.constants.AppConstants;
import com.talvabex.helpers.FontAwesomeWithAutoResize;
import com.talvabex.services.ApiClient;
import com.talvabex.services.UploadService;
import com.talvabex.util.AppUtils;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    private TextView personalText, referText, feedbackText, languageText, uploadResumeText;
    private ImageButton videoButton, resumeButton;
    private Button uploadResumeButton;
    private FontAwesomeWithAutoResize personalIcon, referIcon, feedbackIcon, languageIcon;
    /**
     * Holds only the most recently shown dialog, because each showProgressDialog call replaces the
     * reference; dismissProgressDialog can close only that one.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until onActivityCreated runs.
     */
    private ApiClient apiClient;

    /**
     * Each menu row's text and its icon share one onClick case, so both open the same screen.
     */
    private  void setClickListeners(){
        personalText.setOnClickListener(this);
        referText.setOnClickListener(this);
        languageText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);

        personalIcon.setOnClickListener(this);
        referIcon.setOnClickListener(this);
        languageIcon.setOnClickListener(this);
        feedbackIcon.setOnClickListener(this);

        uploadResumeButton.setOnClickListener(this);

        resumeButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    private void shareViaFacebook(){
        // The referral code from HomeActivity.loadSavedLocation goes at the end of the share link,
        // followed by the path segment 6 (the WhatsApp share uses 3).
        if(getActivity() instanceof HomeActivity) {
            String referenceCode = ((HomeActivity) getActivity()).loadSavedLocation();
            String shareMessage = "Check this interesting " + getString(R.string.app_name) + " :\t "
                    + "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" on mobile having 600+ companies. Download the App, sounds cool: "
                    + "http://referral.example/a/u/" + referenceCode + "/6";
            PackageManager pm = getActivity().getPackageManager();
            boolean facebookAppFound = false;


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");


            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            // Lists every activity that takes plain-text ACTION_SEND and launches the first whose
            // class name contains "facebook"; the break ensures at most one launch, and a toast is
            // shown if none match.
            List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.name.contains("facebook")) {
                    ActivityInfo activityInfo = info.activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // An explicit component sends the intent straight to the matched activity,
                    // with no chooser.
                    shareIntent.setComponent(name);
                    getActivity().startActivity(shareIntent);
                    facebookAppFound = true;
                    break;
                }
            }

            if (!facebookAppFound) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available), Toast.LENGTH_LONG).show();

            }
        }
    }



    private void showProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so the user can close the dialog while the upload keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void uploadResume(com.vincent.filepicker.filter.entity.NormalFile resume){
        UploadService service = apiClient.create(UploadService.class);

        File file = new File(resume.getPath());

        String path = "android" + "/" + file.getName();
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), file);
        okhttp3.MultipartBody.Part filePart = okhttp3.MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        okhttp3.RequestBody uploadType = okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), "resume-uploads");
        okhttp3.RequestBody fileName = okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), path);

        retrofit2.Call<okhttp3.ResponseBody> call = service.upload(uploadType, fileName, filePart);
        // enqueue runs the request off the main thread, so both callbacks post through a
        // main-looper Handler before they touch views.
        call.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // The success UI runs only when response.body() is non-null. Otherwise (an error
                // status) the failure UI runs.
                if(response.body()!=null){
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dismissProgressDialog();
                        uploadResumeText.setText("YOUR RESUME HAS BEEN UPLOADED SUCCESSFULLY!");
                        uploadResumeButton.setVisibility(View.INVISIBLE);
                        // Persists the upload state, then hides the shortcut that triggered the
                        // upload. The view's context still serves once the fragment is detached.
                        AppUtils.setResumeUploaded(uploadResumeText.getContext(), true);
                        updateUploadShortcut(false, null);
                    });
                } else {
                    // Reuses the failure path for error statuses; a 500 reply, for instance, shows
                    // the toast "Error occurred HTTP 500".
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                // On failure the floating button stays visible and keeps its listener, so tapping
                // it again retries the same file.
                new Handler(Looper.getMainLooper()).post(() -> {
                    dismissProgressDialog();
                    uploadResumeText.setText("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN.");
                    Toast.makeText(uploadResumeText.getContext(), "Error occurred "+t.getMessage(),Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * false with a null file hides the floating button; true with a file shows it with the upload
     * icon and binds its click to that file. Any other combination does nothing. Each show
     * replaces the listener, so the latest picked file is the one uploaded.
     */
    private void updateUploadShortcut(final boolean visibility, final com.vincent.filepicker.filter.entity.NormalFile file){
            if(!visibility){
                if(getActivity() instanceof HomeActivity && file == null){
                    ((HomeActivity) getActivity()).fabAction.setVisibility(View.GONE);
                }
            }else{
                if((getActivity() instanceof HomeActivity) && file != null) {
                    ((HomeActivity) getActivity()).fabAction.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).fabAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_upload));
                    ((HomeActivity) getActivity()).fabAction.setOnClickListener(v -> {
                        showProgressDialog();
                        uploadResume(file);
                    });
                }
            }


    }

    /**
     * Must run before setClickListeners, which dereferences every one of these fields.
     */
    private void bindViews(View view){
        uploadResumeText = view.findViewById(R.id.tv_upload_resume);
        personalText = view.findViewById(R.id.tv_profile_personal);
        referText = view.findViewById(R.id.tv_profile_refer);
        languageText = view.findViewById(R.id.tv_profile_language);
        feedbackText = view.findViewById(R.id.tv_profile_feedback);

        uploadResumeButton= view.findViewById(R.id.btn_resume_upload);
        personalIcon = view.findViewById(R.id.fawr_personal);
        referIcon = view.findViewById(R.id.fawr_refer);
        languageIcon = view.findViewById(R.id.fawr_language);
        feedbackIcon = view.findViewById(R.id.fawr_feedback);

        resumeButton= view.findViewById(R.id.ib_resume);
        videoButton= view.findViewById(R.id.ib_video);

    }

    /**
     * "video" or "resume", matched case-insensitively, opens the store page for the matching
     * package constant; any other value returns without starting anything.
     */
    private void openAppPage(String type){
        Intent appStoreIntent = null;
        if(type.equalsIgnoreCase("video")){
            appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.VIDEO_APP_PACKAGE));
        }else if(type.equalsIgnoreCase("resume")){
            appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.RESUME_APP_PACKAGE));
        }else{
            return;
        }
        startActivity(appStoreIntent);
    }

    private void updateProfileMenu(){
        if(getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateMenuVisibility("profile");
        }
    }

    private void dismissProgressDialog(){
        // isAdded guards the case where the upload callback arrives after the fragment has left
        // its activity.
        if(progressDialog!=null && progressDialog.isShowing() && isAdded()){
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews(view);
        setClickListeners();
        // Hides the activity's floating button each time this view is created, so a shortcut only
        // appears after a file is picked on this visit.
        updateUploadShortcut(false, null);
        // Tells HomeActivity to switch its menu to the profile state.
        updateProfileMenu();
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Created before the super call; uploadResume depends on this client.
        apiClient = new ApiClient(getActivity());
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onRequestError(com.android.volley.VolleyError error, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }



    private void pickResumeFile(){
        // Limits the picker to one file with a doc, docx or pdf suffix; request code 1024 is the
        // one onActivityResult matches.
        Intent intent = new Intent(getActivity(), NormalFilePickActivity.class);
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("Suffix", new String[] {"doc", "docx", "pdf"});
        startActivityForResult(intent, 1024);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request 1024 is handled, and its picked files come under the "ResultPickFILE"
        // extra.
        switch (requestCode) {
            case 1024:
                if(resultCode == Activity.RESULT_OK){
                    if(data != null && (getActivity() instanceof HomeActivity)){
                        ArrayList<com.vincent.filepicker.filter.entity.NormalFile> files = data.getParcelableArrayListExtra("ResultPickFILE");
                        // With MaxNumber 1 there is normally one file. If there are several, the
                        // button text and the shortcut end up with the last one. Picking cv.pdf
                        // sets the button text to "cv.pdf  X".
                        for (int i = 0; i < files.size(); i++) {
                            com.vincent.filepicker.filter.entity.NormalFile resume = files.get(i);
                            uploadResumeButton.setText(resume.getName()+"  X");
                            updateUploadShortcut(true, resume);
                        }
                    }
                }
                break;
        }
    }

    private void shareViaWhatsApp() {
        if(getActivity() instanceof HomeActivity) {
            String referenceCode = ((HomeActivity) getActivity()).loadSavedLocation();
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            PackageManager pm = getActivity().getPackageManager();
            try {
                whatsappIntent.setType("text/plain");
                String text = "Check this interesting " + getString(R.string.app_name) + " :\t "
                        + "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" on mobile having 600+ companies. Download the App, sounds cool: http://referral.example/a/u/a/" + referenceCode + "/3";
                // Throws NameNotFoundException when the package is absent, which skips straight to
                // the toast.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                //Check if package exists or not. If not then code in catch block will be called
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
                // setPackage limits the chooser to targets inside that one package.
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the referral code with two share buttons, and each share method reads the code again
     * itself. The dialog stays open after a share is launched.
     */
    private void showReferDialog(){
        if(getActivity() instanceof HomeActivity) {
            String referenceCode = ((HomeActivity) getActivity()).loadSavedLocation();
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.feedbackdialog);
            LinearLayout facebook_btn = (LinearLayout) dialog.findViewById(R.id.lin_fb);
            LinearLayout whatsapp = (LinearLayout) dialog.findViewById(R.id.lin_whatsapp);
            TextView referralCode = (TextView) dialog.findViewById(R.id.referCode);
            referralCode.setText(referenceCode);
            facebook_btn.setOnClickListener(view -> {
                shareViaFacebook();
            });
            whatsapp.setOnClickListener(view -> {
                shareViaWhatsApp();

            });
            dialog.show();
            Window window = dialog.getWindow();
            // getWindow can return null, hence the check before resizing to full width and content
            // height.
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The personal and language rows start separate activities, feedback swaps the fragment
        // inside HomeActivity, and the two image buttons open store pages.
        switch (view.getId()){
            case R.id.btn_resume_upload:
                pickResumeFile();
                break;
            case R.id.tv_profile_refer:
            case R.id.fawr_refer:
                showReferDialog();
                break;
            case R.id.tv_profile_personal:
            case R.id.fawr_personal:
                Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.tv_profile_feedback:
            case R.id.fawr_feedback:
                // getContext here returns the same HomeActivity that the instanceof test checked.
                if (getActivity() instanceof HomeActivity && getContext() != null ) {
                    ((HomeActivity) getContext()).replaceFragment(new FeedbackFragment());
                }
                break;

            case R.id.tv_profile_language:
            case R.id.fawr_language:
                Intent intent = new Intent(getContext(), ChangeLanguage.class);
                startActivity(intent);
                break;
            case R.id.ib_video:
                openAppPage("video");
                break;
            case R.id.ib_resume:
                openAppPage("resume");
                break;
        }
    }
}
