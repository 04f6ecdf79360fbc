package com.lorsatia.tbird.core.components.provider;

import android.net.Uri;

public interface UriCallback {
    void onUriChanged(Uri uri);
}
