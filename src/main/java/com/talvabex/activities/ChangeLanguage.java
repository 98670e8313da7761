/*
 * Lets the user choose English or Hindi before moving on. Radio taps only update the checked
 * button and the continue label through selectLanguage. The continue button applies the locale,
 * stores the language and a selected flag, and starts a background sync when the stored locale
 * preference is "hi". It then hands off to LoginHelper to open the next screen. The screen starts
 * with English selected.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.constants.AppConstants;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppUtils;
import com.talvabex.util.LoginHelper;

import com.android.volley.VolleyError;

public class ChangeLanguage extends BaseActivity implements View.OnClickListener {

    private Button continueButton;
    private RadioButton englishRadio, hindiRadio;
    private LoginHelper userDataSyncHelper;

    private void startDataSync() {
        Intent intentBackgroundService = new Intent(this, ServiceClassSendDataInBackgroundForStats.class);
        // The service is started with a flag asking it to fetch the user data config.
        intentBackgroundService.putExtra("intent_to_must_get_user_data_config", Boolean.TRUE);

        startService(intentBackgroundService);
    }

    private void bindViews() {
        englishRadio = (RadioButton) findViewById(R.id.rb_english);
        hindiRadio = (RadioButton) findViewById(R.id.rb_hindi);
        continueButton = (Button) findViewById(R.id.language_btn_continue);

        englishRadio.setOnClickListener(this);
        hindiRadio.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    private void saveLanguage() {
        // English is the default, so it is saved even when neither radio button is checked.
        String language = AppConstants.Language.ENGLISH.getCode();

        if (englishRadio.isChecked()) {
            language = AppConstants.Language.ENGLISH.getCode();
        } else if (hindiRadio.isChecked()) {
            language = AppConstants.Language.HINDI.getCode();
        }

        // The locale is applied to the base context's resources first and then saved, so the app
        // uses the new language on the next screen.
        LocaleHelper.setLocale(getBaseContext().getResources(), language);
        AppUtils.setLanguage(this, language);
        AppUtils.setLanguageSelected(this, Boolean.TRUE);

        // The stored "locale" preference is read after setLanguage, and only Hindi triggers the
        // background sync.
        if (AppUtils.getPreference(this, "locale").equalsIgnoreCase("hi")) {
            startDataSync();
        }

        // LoginHelper chooses and opens the next screen once the language choice has been saved.
        userDataSyncHelper.openNextScreen(this);
    }

    private void selectLanguage(String languageCode) {
        // The code is turned back into the enum, so the switch runs on the enum value.
        AppConstants.Language language = AppConstants.Language.fromCode(languageCode);

        // Codes other than Hindi select English.
        switch (language) {
            case HINDI:
                hindiRadio.setChecked(true);
                continueButton.setText("\u0906\u0917\u0947 \u092c\u095c\u0947");
                break;
            case ENGLISH:
                englishRadio.setChecked(true);
                continueButton.setText("Continue");
                break;
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void onClick(View view) {
        // Radio taps set the language and fall through to selectLanguage; the continue button
        // saves and returns, and any other view is ignored.
        AppConstants.Language language = null;

        switch (view.getId()) {
            case R.id.rb_english:
                language = AppConstants.Language.ENGLISH;
                break;
            case R.id.rb_hindi:
                language = AppConstants.Language.HINDI;
                break;
            case R.id.language_btn_continue:
                saveLanguage();
                return;
            default:
                return;
        }

        selectLanguage(language.getCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen
        // decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
        }

        setContentView(R.layout.activity_change_language);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        bindViews();

        // The helper is used only when the continue button is pressed.
        userDataSyncHelper = new LoginHelper();

        // English is checked and the button shows its English label until the user picks another
        // language.
        selectLanguage(AppConstants.Language.ENGLISH.getCode());
    }
}
