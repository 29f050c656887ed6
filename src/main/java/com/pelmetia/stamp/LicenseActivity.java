/*
 * Shows the license layout through a view binding that is inflated lazily, the first time onCreate
 * reads it.
 */
package com.pelmetia.stamp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import databinding.LicenseBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The single button closes the screen.
 */
public final class LicenseActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    public final Lazy binding = LazyKt.lazy(() -> LicenseBinding.inflate(getLayoutInflater()));

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding root must be set as the content view before the button handler is attached.
        setContentView(((LicenseBinding) binding.getValue()).root);

        ((LicenseBinding) binding.getValue()).button.setOnClickListener(v -> finish());
    }
}
