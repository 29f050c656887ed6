/*
 * Shows a fixed screen from ActivityPrivacyBinding, applies the insets listener to its root view,
 * and closes itself when the close button is pressed.
 */
package com.pelmetia.stamp.activity;

import databinding.ActivityPrivacyBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

import ui.InsetsListener;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

public final class PrivacyActivity extends AppCompatActivity {

    public final Lazy binding;

    public PrivacyActivity() {
        super();
        // Inflation waits for the first getValue in onCreate, when the layout inflater is
        // available.
        this.binding = LazyKt.lazy(() -> ActivityPrivacyBinding.inflate(getLayoutInflater()));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(((ActivityPrivacyBinding) this.binding.getValue()).root);
        ViewCompat.setOnApplyWindowInsetsListener(((ActivityPrivacyBinding) this.binding.getValue()).root, new InsetsListener(4));
        ((ActivityPrivacyBinding) this.binding.getValue()).closeButton.setOnClickListener(v -> finish());
    }
}
