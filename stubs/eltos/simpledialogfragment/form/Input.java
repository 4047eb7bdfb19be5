// Stand-in for SimpleDialogFragments' Input (eltos.simpledialogfragment.form, 3.x): a text field
// whose text goes into the result extras as a String; a required one refuses to be empty.
package eltos.simpledialogfragment.form;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class Input extends FormElement<Input> {
    private int hintResourceId;
    private String text;
    private int inputType = InputType.TYPE_CLASS_TEXT;

    private Input(String key) {
        super(key);
    }

    public static Input plain(String key) {
        return new Input(key);
    }

    public Input hint(int hintResourceId) {
        this.hintResourceId = hintResourceId;
        return this;
    }

    public Input text(String text) {
        this.text = text;
        return this;
    }

    public Input inputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    @Override
    View createView(Context context) {
        EditText editText = new EditText(context);
        editText.setInputType(inputType);
        if (hintResourceId != 0) editText.setHint(hintResourceId);
        editText.setText(text);
        return editText;
    }

    /**
     * Checks only that a required field is not blank; the library's Input also enforces the
     * minimum and maximum lengths it can be given.
     */
    @Override
    boolean validate(View view) {
        EditText editText = (EditText) view;
        if (required && editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    @Override
    void putResult(View view, Bundle extras) {
        extras.putString(resultKey, ((EditText) view).getText().toString());
    }
}
