// Stand-in for SimpleDialogFragments' Spinner (eltos.simpledialogfragment.form, 3.x): a choice
// among items whose chosen index goes into the result extras as an int (-1 for none).
package eltos.simpledialogfragment.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

public class Spinner extends FormElement<Spinner> {
    private String placeholder;
    private String[] items = new String[0];

    private Spinner(String key) {
        super(key);
    }

    public static Spinner plain(String key) {
        return new Spinner(key);
    }

    public Spinner placeholder(String text) {
        this.placeholder = text;
        return this;
    }

    public Spinner items(String... items) {
        this.items = items;
        return this;
    }

    @Override
    View createView(Context context) {
        android.widget.Spinner spinner = new android.widget.Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt(placeholder);
        return spinner;
    }

    @Override
    void putResult(View view, Bundle extras) {
        // A plain android.widget.Spinner selects position 0 once its adapter has any items, so
        // this stores -1 only when items is empty.
        extras.putInt(resultKey, ((android.widget.Spinner) view).getSelectedItemPosition());
    }
}
