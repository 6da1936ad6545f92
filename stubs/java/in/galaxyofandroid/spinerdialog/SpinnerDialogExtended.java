/*
 * Stand-in for in.galaxyofandroid.spinerdialog (not served): lists the main items, then the chosen
 * item's sub-items, and reports both positions.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.List;

public class SpinnerDialogExtended {

    public interface OnSelectionListener {
        void onSelected(int position, int subPosition);
    }

    private final Activity context;
    private final boolean searchable;
    private final List<SpinnerData> data;
    private final String title;
    private final String subTitle;
    private final int themeId;
    private OnSelectionListener listener;

    /**
     * A searchable dialog has a field above the main list that filters it.
     */
    public SpinnerDialogExtended(Activity context, boolean searchable, List<SpinnerData> data,
                                 String title, String subTitle, int themeId) {
        this.context = context;
        this.searchable = searchable;
        this.data = data;
        this.title = title;
        this.subTitle = subTitle;
        this.themeId = themeId;
    }

    public void onSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public void showSpinnerDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        for (SpinnerData item : data) {
            adapter.add(item.item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> showSubItems(indexOf(adapter.getItem(which))))
                .setNegativeButton("Close", null);
        if (searchable) {
            EditText search = new EditText(context);
            search.setHint(title);
            search.addTextChangedListener(new android.text.TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                public void afterTextChanged(android.text.Editable s) {
                }
            });
            builder.setCustomTitle(search);
        }
        builder.show();
    }

    private int indexOf(String item) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).item.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private void showSubItems(int position) {
        List<String> subItems = data.get(position).subItems;
        new AlertDialog.Builder(context, themeId)
                .setTitle(subTitle)
                .setItems(subItems.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelected(position, which);
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }
}
