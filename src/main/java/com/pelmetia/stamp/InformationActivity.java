/*
 * Shows the information layout through a view binding created lazily on first use. Each of its
 * three buttons gets an ActionClickListener built from this activity and its own index, 0, 1 or 2.
 */
package com.pelmetia.stamp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import core.ActionClickListener;

import databinding.InformationBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class InformationActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    /**
     * Inflation waits for the first getValue call in onCreate, when the layout inflater is
     * available.
     */
    public final Lazy binding = LazyKt.lazy(() -> InformationBinding.inflate(getLayoutInflater()));

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((InformationBinding) binding.getValue()).root);

        ((InformationBinding) binding.getValue()).firstButton.setOnClickListener(new ActionClickListener(this, 0));
        ((InformationBinding) binding.getValue()).secondButton.setOnClickListener(new ActionClickListener(this, 1));
        ((InformationBinding) binding.getValue()).thirdButton.setOnClickListener(new ActionClickListener(this, 2));
    }
}
