package com.pelmetia.stamp.activity;

import binding.PrivacyBinding;

import callback.ActivityBindingFactory;

import lazy.LazyValue;

import ui.ActionClickListener;
import ui.InsetsListener;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

/**
 * Screen with a close button and inset handling.
 */
public final class PrivacyActivity extends AppCompatActivity {

    public final LazyValue binding;

    public PrivacyActivity() {
        super();
        // The binding is created lazily on first access, which happens in onCreate.
        this.binding = new LazyValue(new ActivityBindingFactory(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getValue here inflates the binding and the later calls reuse it.
        setContentView(((PrivacyBinding) this.binding.getValue()).root);
        ViewCompat.setOnApplyWindowInsetsListener(((PrivacyBinding) this.binding.getValue()).root, new InsetsListener(4));
        ((PrivacyBinding) this.binding.getValue()).closeButton.setOnClickListener(new ActionClickListener(4, this));
    }
}
