/*
 * Shows a blocking explanation screen before a runtime permission request. The message text is
 * chosen by the permission type passed in the launching intent, and the stored user name fills the
 * greeting. The caller reads the outcome from the activity result: RESULT_OK with a "value" extra
 * of "yes" when the user agrees, and RESULT_CANCELED otherwise. Back is swallowed, so the two
 * buttons are the only way to leave.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

public class PermissionHelperScreen extends BaseActivity {

    /**
     * The BaseActivity network and permission callbacks are left empty because this screen sends
     * no requests and asks for no permissions itself.
     */
    @Override
    public void onRequestError(VolleyError error, String tag) {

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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.permission_screen);
        final TextView txtUserName = (TextView) this.findViewById(R.id.mTxtUserName);
        TextView txtMessage = (TextView) this.findViewById(R.id.mTxtMessage);
        String userName = AppUtils.getUserName(this);
        // An invalid-name marker from storage is swapped for the default text so the marker itself
        // never appears in the greeting.
        if (userName.equals(AppConstants2.INVALID_USER_NAME)) {
            userName = AppConstants2.DEFAULT_TEXT;
        }

        String usernameMessage = AppConstants2.DEFAULT_TEXT;
        Intent intent = this.getIntent();
        // A missing extra reads as 0. A type that matches none of the branches below leaves the
        // message view as laid out and the greeting at the default text.
        int permissionType = intent.getIntExtra("intent_run_time_permission_id", 0);
        // Call, camera-plus-storage and both email types use the "hi" greeting; only storage uses
        // the "welcome" greeting.
        if (permissionType == AppConstants.PERMISSION_CALL) {
            txtMessage.setText(this.getString(R.string.message_call));
            usernameMessage = String.format(this.getString(R.string.hi_user_name), userName);
        } else {
            if (permissionType == AppConstants.PERMISSION_STORAGE) {
                txtMessage.setText(this.getString(R.string.message_storage));
                usernameMessage = String.format(this.getString(R.string.welcome_user_name), userName);
            } else if (permissionType == AppConstants.PERMISSION_CAMERA_STORAGE) {
                txtMessage.setText(this.getString(R.string.allow_camera_and_storage_permission));
                usernameMessage = String.format(this.getString(R.string.hi_user_name), userName);
            } else if (permissionType == AppConstants.PERMISSION_EMAIL_ACCESS) {
                txtMessage.setText(this.getString(R.string.email_access_permission));
                usernameMessage = String.format(this.getString(R.string.hi_user_name), userName);
            } else if (permissionType == AppConstants.PERMISSION_EMAIL_WRITE) {
                txtMessage.setText(this.getString(R.string.email_write_permission));
                usernameMessage = String.format(this.getString(R.string.hi_user_name), userName);
            }
        }

        txtUserName.setText("" + usernameMessage);
        // Hides the greeting line when the resolved name is empty, so a greeting with a blank name
        // is never shown.
        if (TextUtils.isEmpty(userName)) {
            txtUserName.setVisibility(View.GONE);
        }

        Button btYes = (Button) this.findViewById(R.id.mBtnOk);
        Button btNo = (Button) this.findViewById(R.id.mBtnCancel);
        // Agreeing returns RESULT_OK with the extra "value" = "yes" and closes the screen.
        btYes.setOnClickListener((view)-> {
                Intent intent1 = new Intent();
                intent1.putExtra("value", "yes");
                PermissionHelperScreen.this.setResult(RESULT_OK, intent1);
                PermissionHelperScreen.this.finish();
        });
        // Declining returns RESULT_CANCELED with an empty intent and closes the screen.
        btNo.setOnClickListener((view)-> {
                PermissionHelperScreen.this.setResult(RESULT_CANCELED, new Intent());
                PermissionHelperScreen.this.finish();
        });
    }

    /**
     * Left empty so the back key does nothing; the result is only ever set by the two buttons.
     */
    public void onBackPressed() {
    }
}
