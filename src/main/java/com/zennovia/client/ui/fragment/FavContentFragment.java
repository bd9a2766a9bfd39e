package com.zennovia.client.ui.fragment;

import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiUrls;

/**
 * Content picker page listing the items of one type the signed-in user has collected.
 */
public class FavContentFragment extends MyContentFragment {
    // contain/listByUid.php numbers the types 3 ting, 1 article, 2 timeline, 4 music
    private static final int[] CONTAIN_TYPES = {3, 1, 2, 4};

    public FavContentFragment() {
    }

    public FavContentFragment(int type) {
        super(type);
    }

    @Override
    protected void loadContent(RequestParams params) {
        params.put("type", CONTAIN_TYPES[type]);
        load(ApiUrls.containListByUidUrl, params);
    }
}
