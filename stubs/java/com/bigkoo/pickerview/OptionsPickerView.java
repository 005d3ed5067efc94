// Replacement for Android-PickerView's OptionsPickerView: written from the app's callers.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with up to three option columns and an OK button that reports the chosen indexes. Linked,
 * the second column lists the entries for the first column's choice and the third for the second's.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog dialog;
    private final NumberPicker[] columns = new NumberPicker[3];
    private final boolean[] cyclic = new boolean[3];
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private ArrayList<ArrayList<ArrayList<T>>> options3;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            columns[i] = new NumberPicker(context);
            columns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        columns[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) fillFrom(1, 0, 0);
            }
        });
        columns[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) fillFrom(2, 0, 0);
            }
        });

        // Only a confirm button is shown; unlike Android-PickerView's picker, there is no title or
        // cancel button, so the back key or a touch outside closes the dialog with no callback.
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(), columns[2].getValue());
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row);
        root.addView(ok);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        fill(0, options1, 0);
        fillFrom(1, 0, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        for (int i = 0; i < 3; i++) columns[i].setWrapSelectorWheel(cyclic[i]);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        columns[0].setValue(option1);
        fillFrom(1, option2, option3);
    }

    public void show() {
        dialog.show();
    }

    /** Refills the columns from `column` on, for the choices of the columns before it. */
    private void fillFrom(int column, int select2, int select3) {
        int choice1 = linkage ? columns[0].getValue() : 0;
        if (column == 1) fill(1, options2 == null || options2.isEmpty() ? null : options2.get(choice1), select2);
        int choice2 = linkage ? columns[1].getValue() : 0;
        fill(2, options3 == null || options3.isEmpty() ? null : options3.get(choice1).get(choice2), select3);
    }

    private void fill(int column, List<T> items, int selected) {
        NumberPicker picker = columns[column];
        picker.setVisibility(items == null ? View.GONE : View.VISIBLE);
        String[] labels = new String[items == null || items.isEmpty() ? 1 : items.size()];
        labels[0] = "";
        if (items != null) for (int i = 0; i < items.size(); i++) labels[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(selected, labels.length - 1));
        picker.setWrapSelectorWheel(cyclic[column]);
    }
}
