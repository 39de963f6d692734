/*
 * Stands in for the SafeKeyboard widget (an in-app keyboard for password fields; no registry
 * serves it). The system keyboard is kept away from the bound EditText; touching the field shows
 * the layout given into the given LinearLayout, and a key grid built here into its view
 * keyboardId types into the field: digits, letters with a capital key, symbols, space, delete, done.
 */
package keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SafeKeyboard {
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm", "!@#$%^&*()", "-_=+.,?/:;"};

    private final Context context;
    private final LinearLayout container;
    private final EditText editText;
    private final List<Button> letterKeys = new ArrayList<>();
    private final ImageView capitalKey, deleteKey;
    private Drawable capitalDefault, capitalSelected;
    private boolean capital;
    private View.OnClickListener keyboardClickListener;

    public SafeKeyboard(Context context, LinearLayout container, EditText editText, int layoutId, int keyboardId) {
        this.context = context;
        this.container = container;
        this.editText = editText;
        LayoutInflater.from(context).inflate(layoutId, container, true);
        LinearLayout keys = container.findViewById(keyboardId);
        keys.setOrientation(LinearLayout.VERTICAL);
        capitalKey = new ImageView(context);
        deleteKey = new ImageView(context);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(context);
            if (row.startsWith("z")) {
                addKey(line, capitalKey, 1.5f);
            }
            for (char c : row.toCharArray()) {
                Button key = textKey(line, String.valueOf(c), 1);
                if (Character.isLetter(c)) {
                    letterKeys.add(key);
                }
            }
            if (row.startsWith("z")) {
                addKey(line, deleteKey, 1.5f);
            }
            keys.addView(line);
        }
        LinearLayout last = new LinearLayout(context);
        textKey(last, " ", 4);
        textKey(last, "Done", 2);
        keys.addView(last);
        capitalKey.setOnClickListener(v -> {
            capital = !capital;
            for (Button key : letterKeys) {
                String t = key.getText().toString();
                key.setText(capital ? t.toUpperCase() : t.toLowerCase());
            }
            capitalKey.setImageDrawable(capital ? capitalSelected : capitalDefault);
            clicked(v);
        });
        deleteKey.setOnClickListener(v -> {
            Editable text = editText.getText();
            int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
            clicked(v);
        });
        container.setVisibility(View.GONE);
        editText.setShowSoftInputOnFocus(false);
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                show();
            }
            return false;
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hide();
            }
        });
    }

    private void addKey(LinearLayout line, View key, float weight) {
        line.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
    }

    private Button textKey(LinearLayout line, String label, float weight) {
        Button key = new Button(context);
        key.setText(label);
        key.setAllCaps(false);
        key.setMinWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(v -> {
            if ("Done".equals(label)) {
                hide();
            } else {
                Editable text = editText.getText();
                int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
                text.replace(Math.max(0, Math.min(start, end)), Math.max(0, Math.max(start, end)), key.getText());
            }
            clicked(v);
        });
        addKey(line, key, weight);
        return key;
    }

    private void clicked(View v) {
        if (keyboardClickListener != null) {
            keyboardClickListener.onClick(v);
        }
    }

    public void show() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        container.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void setDeleteDrawable(Drawable drawable) {
        deleteKey.setImageDrawable(drawable);
    }

    public void setCapitalDefaultDrawable(Drawable drawable) {
        capitalDefault = drawable;
        if (!capital) {
            capitalKey.setImageDrawable(drawable);
        }
    }

    public void setCapitalSelectedDrawable(Drawable drawable) {
        capitalSelected = drawable;
        if (capital) {
            capitalKey.setImageDrawable(drawable);
        }
    }

    public void setOnKeyboardClickListener(View.OnClickListener listener) {
        keyboardClickListener = listener;
    }
}
