/*
 * Shows the certification review layout, with no behaviour beyond what BaseActivity provides.
 */
package com.caltatia.ttx.activities;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_certification_review)
public class CertificationReviewActivity extends BaseActivity {
}
