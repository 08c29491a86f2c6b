// Stand-in for me.srodrigo androidhintspinner's HintSpinner (not served): shows the adapter's hint
// until an item is chosen, and passes chosen items to the callback.
package me.srodrigo.androidhintspinner;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class HintSpinner<T> {
    private final Spinner spinner;
    private final HintAdapter<T> adapter;
    private final Callback<T> callback;

    public interface Callback<T> {
        void onItemSelected(int position, T itemAtPosition);
    }

    public HintSpinner(Spinner spinner, HintAdapter<T> adapter, Callback<T> callback) {
        this.spinner = spinner;
        this.adapter = adapter;
        this.callback = callback;
    }

    public void init() {
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getHintPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != adapter.getHintPosition()) callback.onItemSelected(position, adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
