package com.dd369.doying.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestion list for an AutoCompleteTextView; ArrayAdapter's filter matches the typed prefix.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
    }
}
