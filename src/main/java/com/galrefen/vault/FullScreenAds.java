package com.galrefen.vault;

import android.os.Bundle;

public class FullScreenAds extends MainFragment {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
    }
}
