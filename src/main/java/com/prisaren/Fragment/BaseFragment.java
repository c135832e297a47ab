/*
 * Keeps the Context the fragment attaches to, for subclasses to use from onAttach on; before that
 * it is null.
 */
package com.prisaren.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
