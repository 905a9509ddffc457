/*
 * Shows a branding page built from the broker logo, employer logo and text that sign-in stored in
 * SecurePrefs, then after four seconds replaces itself with BaseActivity. When launched from
 * sign-in it passes on USER_ID and the sign-in flags; otherwise it sends only the refresh flag.
 * The delayed step is posted on a Handler field, and onDestroy removes it so that a screen already
 * closed does not start BaseActivity. Logos are loaded with Glide through loadImage.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.recode.woodruff.R;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class PoweredByActivity extends ScreenTimerActivity {
    private TextView poweredByTextView;
    private ImageView brokerLogoView, employerLogoView;
    private String brokerLogoUrl, employerLogoUrl, pageText;
    private String userId;
    /**
     * Stays false unless the intent carries an "is_from_sign_in" extra.
     */
    private boolean isFromSignIn;
    /**
     * Kept as a field so onDestroy can cancel the pending navigation.
     */
    private Handler handler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powered_by);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Expects the intent to carry extras; USER_ID is read only when the sign-in key is
        // present.
        Bundle b = getIntent().getExtras();
        if(b.containsKey("is_from_sign_in")){
            isFromSignIn = b.getBoolean("is_from_sign_in");
            userId = b.getString("USER_ID");
        }

        poweredByTextView = findViewById(R.id.powered_by_text);
        brokerLogoView = findViewById(R.id.broker_logo);
        employerLogoView = findViewById(R.id.employer_logo);

        // Branding is filled in before the four-second timer starts, so it is visible for the
        // whole delay.
        applyBranding();

        handler = new Handler();
        handler.postDelayed(new Runnable() {
                  public void run() {
                      // The sign-in path rebuilds the same extras that
                      // NewUpdatePinActivity.openBaseActivity sent here.
                      if(isFromSignIn) {

                          Bundle b = new Bundle();
                          b.putString("USER_ID", userId);
                          b.putBoolean("refresh", true);
                          b.putBoolean("is_from_sign_in", true);

                          Intent i = new Intent(PoweredByActivity.this, BaseActivity.class);
                          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          i.putExtras(b);
                          startActivity(i);
                          finish();
                      }else{
                          Intent i = new Intent(PoweredByActivity.this, BaseActivity.class);
                          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          i.putExtra("refresh", true);
                          startActivity(i);
                          finish();
                      }
                      // Logged after finish() has been requested, with the idle time supplied by
                      // ScreenTimerActivity.
                      AnalyticsEvents.logNavigate(PoweredByActivity.this, "LoginScreen", "PoweredByScreen", "NA", getIdleDuration());
                  }
              },
                4000 );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTimerActivity.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending navigation, so leaving before four seconds do not start
            // BaseActivity afterwards.
            handler.removeCallbacksAndMessages(null);
        }
        // Clears the shared reference only if no other screen has registered itself in onResume
        // since.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }


    /**
     * The branches are tried in order and the first match wins; if none matches, the views keep
     * their layout state. Null and "" are tested separately, so they can choose different
     * branches.
     */
    private void applyBranding() {
        SecurePrefs.getInstance().getBoolean("page_status", Boolean.FALSE);

        // A null default lets an absent key be told apart from a stored "".
        brokerLogoUrl = SecurePrefs.getInstance().getString("broker_logo", null);
        employerLogoUrl = SecurePrefs.getInstance().getString("employer_logo", null);
        pageText = SecurePrefs.getInstance().getString("page_text", null);

        if ((pageText != null && !pageText.isEmpty()) && (employerLogoUrl != null && !employerLogoUrl.isEmpty() && brokerLogoUrl != null && !brokerLogoUrl.isEmpty())) {
            //1 show pageText and both logo.
            poweredByTextView.setText(pageText);
            loadImage(employerLogoUrl, employerLogoView);
            loadImage(brokerLogoUrl, brokerLogoView);

        } else if (((pageText == null || pageText.isEmpty()) && (employerLogoUrl != null && !employerLogoUrl.isEmpty() && (brokerLogoUrl != null && !brokerLogoUrl.isEmpty())))) {
            //2 text hide, so show both logo.
            loadImage(employerLogoUrl, employerLogoView);
            loadImage(brokerLogoUrl, brokerLogoView);
        } else if ((pageText == null || pageText.isEmpty()) && ((employerLogoUrl == null || employerLogoUrl.isEmpty()) && (brokerLogoUrl != null && !brokerLogoUrl.isEmpty()))) {
            //3 show only broker logo
            employerLogoView.setVisibility(View.GONE);
            loadImage(brokerLogoUrl, brokerLogoView);
        } else if ((pageText != null && !pageText.isEmpty()) && ((employerLogoUrl == null || employerLogoUrl.isEmpty()) && (brokerLogoUrl != null && !brokerLogoUrl.isEmpty()))) {
            //4 show pagetext and only logo
            employerLogoView.setVisibility(View.GONE);
            poweredByTextView.setText(pageText);
            loadImage(brokerLogoUrl, brokerLogoView);
        } else if (pageText!=null && (employerLogoUrl == null || employerLogoUrl.isEmpty()) && (brokerLogoUrl == null || brokerLogoUrl.isEmpty())) {
            //5 show only page text and both logo hide
            poweredByTextView.setText(pageText);
            employerLogoView.setVisibility(View.GONE);
            brokerLogoView.setVisibility(View.GONE);
        } else if (pageText == null && employerLogoUrl != null && !employerLogoUrl.isEmpty() && (brokerLogoUrl == null || brokerLogoUrl.isEmpty())) {
            //6 show only employer logo
            employerLogoView.setVisibility(View.GONE);
            loadImage(employerLogoUrl, brokerLogoView);
        } else if ((pageText!=null && !pageText.isEmpty() ) && ((employerLogoUrl!=null || !employerLogoUrl.isEmpty()) && brokerLogoUrl ==null) ) {
            //7 show pagetext and employer logo only
            poweredByTextView.setText(pageText);
            employerLogoView.setVisibility(View.GONE);
            loadImage(employerLogoUrl, brokerLogoView);
        }else if (brokerLogoUrl != null && brokerLogoUrl.isEmpty()) {
            //8 show pagetext and employer logo only
            poweredByTextView.setText(pageText);
            employerLogoView.setVisibility(View.GONE);
            loadImage(employerLogoUrl, brokerLogoView);
        }
    }
    /**
     * Shows a spinning placeholder until the image arrives, skips Glide's memory cache and passes
     * the URL through AppUtils2.upgradeToHttps; any exception is logged, not thrown.
     */
    private void loadImage(String imageURL, final ImageView imageView) {
        try {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            // The placeholder drawable is started so it animates while the image loads.
            circularProgressDrawable.start();
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(circularProgressDrawable);
            requestOptions.skipMemoryCache(true);
            requestOptions.fitCenter();
            Glide.with(this).asBitmap().load(AppUtils2.upgradeToHttps(imageURL)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            AnalyticsEvents.logException(this, e);
        }
    }
}
