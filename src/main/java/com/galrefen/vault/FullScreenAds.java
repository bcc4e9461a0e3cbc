package com.galrefen.vault;

import android.os.Bundle;
import android.view.ViewGroup;

public class FullScreenAds extends MainFragment {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Over MainFragment's screen: replacing it would drop the container its HomeFragment goes in.
        addContentView(getLayoutInflater().inflate(R.layout.loading, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
