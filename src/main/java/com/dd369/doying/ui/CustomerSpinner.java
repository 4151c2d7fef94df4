/*
 * Replaces the Spinner's own popup with an AlertDialog that lists the strings from setList and
 * checks the current selection. Picking an entry sets the Spinner's selection to that index and
 * closes the dialog. Because setSelection indexes into the Spinner's adapter, the list should
 * match that adapter item for item.
 */
package com.dd369.doying.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Spinner that offers its choices in a single-choice dialog built from the list given by setList.
 */
public class CustomerSpinner extends Spinner {

    private ArrayList<String> list = new ArrayList<String>();

    public CustomerSpinner(Context context) {
        super(context);
    }

    public CustomerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public boolean performClick() {
        // The built-in dropdown never opens, because super.performClick is not called.
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(list.toArray(new String[0]), getSelectedItemPosition(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSelection(which);
                                dialog.dismiss();
                            }
                        })
                .show();
        // True reports the click as handled.
        return true;
    }
}
