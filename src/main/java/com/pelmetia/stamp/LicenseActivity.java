package com.pelmetia.stamp;

import android.os.Bundle;

import androidx.lifecycle.j0_2;

import base.BaseActivity;

import com.google.android.material.datepicker.n;

import common.Lazy;

import databinding.LicenseBinding;

import util.Helpers;

/**
 * The single button's listener is given this activity along with the value 4.
 */
public final class LicenseActivity extends BaseActivity {
    public static final int DEFAULT_VALUE;
    public final Lazy binding = Helpers.lazy(new j0_2(this, 2));

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LicenseBinding) binding.getValue()).root);

        ((LicenseBinding) binding.getValue()).button.setOnClickListener(new n(4, this));
    }
}
