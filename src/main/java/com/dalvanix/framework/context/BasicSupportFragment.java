package com.dalvanix.framework.context;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class BasicSupportFragment extends Fragment {
}
