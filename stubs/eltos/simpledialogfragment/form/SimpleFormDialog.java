// Stand-in for SimpleDialogFragments' SimpleFormDialog (eltos.simpledialogfragment.form, 3.x): a
// dialog showing its fields, each under its label; the positive button is refused while a field
// is invalid (a required Input left empty), else the field values go by key to onResult.
package eltos.simpledialogfragment.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import eltos.simpledialogfragment.SimpleDialog;

public class SimpleFormDialog extends SimpleDialog<SimpleFormDialog> {
    private FormElement[] fields = new FormElement[0];
    private final List<View> fieldViews = new ArrayList<>();

    public static SimpleFormDialog build() {
        return new SimpleFormDialog();
    }

    public SimpleFormDialog fields(FormElement... fields) {
        this.fields = fields;
        return this;
    }

    @Override
    protected View onCreateContentView(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        fieldViews.clear();
        for (FormElement field : fields) {
            if (field.getLabel() != null) {
                TextView label = new TextView(context);
                label.setText(field.getLabel());
                layout.addView(label);
            }
            View view = field.createView(context);
            fieldViews.add(view);
            layout.addView(view);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    protected boolean acceptsPositiveButtonPress() {
        boolean valid = true;
        for (int i = 0; i < fields.length; i++) {
            valid &= fields[i].validate(fieldViews.get(i));
        }
        return valid;
    }

    @Override
    protected Bundle onResult(int which) {
        Bundle extras = new Bundle();
        for (int i = 0; i < fields.length; i++) {
            fields[i].putResult(fieldViews.get(i), extras);
        }
        return extras;
    }
}
