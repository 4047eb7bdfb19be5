// Stand-in for SimpleDialogFragments' FormElement (eltos.simpledialogfragment.form, 3.x): a field
// of the form dialog, whose value goes into onResult's extras under its result key.
package eltos.simpledialogfragment.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class FormElement<T extends FormElement<T>> {
    protected String resultKey;
    protected boolean required = false;
    private String label;

    protected FormElement(String resultKey) {
        this.resultKey = resultKey;
    }

    public T required() {
        this.required = true;
        return self();
    }

    public T label(String text) {
        this.label = text;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    String getLabel() {
        return label;
    }

    /** The view that edits this field. */
    abstract View createView(Context context);

    /** Whether the view's value may be handed on; shows why not on the view. */
    boolean validate(View view) {
        return true;
    }

    /** Puts the view's value into the result extras under the result key. */
    abstract void putResult(View view, Bundle extras);
}
