/*
 * Shows the privacy screen from its lazily inflated binding and finishes the activity when its
 * close button is tapped.
 */
package com.pelmetia.stamp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivityPrivacyBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PrivacyActivity extends AppCompatActivity {
    public final Lazy binding = LazyKt.lazy(() -> ActivityPrivacyBinding.inflate(getLayoutInflater()));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lazy inflates once, so the view set here is the same one whose close button gets the
        // listener below.
        setContentView(((ActivityPrivacyBinding) binding.getValue()).root);
        ((ActivityPrivacyBinding) binding.getValue()).closeButton.setOnClickListener(v -> finish());
    }

    public static final int DEFAULT_VALUE = 0;
}
