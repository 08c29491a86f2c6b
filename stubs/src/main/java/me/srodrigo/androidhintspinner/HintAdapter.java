// Stand-in for me.srodrigo androidhintspinner's HintAdapter (not served): the items at their own
// positions, and one more position after them that shows the hint.
package me.srodrigo.androidhintspinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HintAdapter<T> extends ArrayAdapter<T> {
    private final String hint;

    public HintAdapter(Context context, String hint, List<T> data) {
        super(context, android.R.layout.simple_spinner_item, data);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.hint = hint;
    }

    int getHintPosition() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public T getItem(int position) {
        return position == getHintPosition() ? null : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != getHintPosition()) return super.getView(position, convertView, parent);
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText("");
        view.setHint(hint);
        return view;
    }

    /** The hint is not offered in the list. */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == getHintPosition()) return new View(getContext());
        return super.getDropDownView(position, convertView instanceof TextView ? convertView : null, parent);
    }
}
