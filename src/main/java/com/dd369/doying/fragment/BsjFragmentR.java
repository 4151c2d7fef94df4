/*
 * Empty support Fragment subclass with no view or behavior of its own.
 */
package com.dd369.doying.fragment;

import android.support.v4.app.Fragment;

public class BsjFragmentR extends Fragment {

}
