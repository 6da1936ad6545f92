/*
 * Stand-in for in.galaxyofandroid.spinerdialog (not served): a dialog that lists the items and
 * reports the chosen one; its note button calls back.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

public class SpinnerDialog {

    public interface OnSpinerItemClick {
        void onClick(String item, int position);
    }

    public interface OnNoteClick {
        void onClick();
    }

    private final Activity context;
    private final ArrayList<String> items;
    private final String title;
    private final String closeTitle;
    private OnSpinerItemClick onSpinerItemClick;
    private OnNoteClick onNoteClick;

    public SpinnerDialog(Activity context, ArrayList<String> items, String title, String closeTitle) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.closeTitle = closeTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void setOnNoteClick(OnNoteClick onNoteClick) {
        this.onNoteClick = onNoteClick;
    }

    /**
     * With showNote, a "Can't find your city?" button calls the note listener.
     */
    public void showSpinnerDialog(boolean showNote) {
        // This stub shows a plain AlertDialog item list with no search field, unlike the library's
        // dialog, which filters its items through a search box.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    if (onSpinerItemClick != null) {
                        onSpinerItemClick.onClick(items.get(which), which);
                    }
                })
                .setNegativeButton(closeTitle, null);
        if (showNote && onNoteClick != null) {
            builder.setNeutralButton("Can't find your city?", (dialog, which) -> onNoteClick.onClick());
        }
        builder.show();
    }
}
