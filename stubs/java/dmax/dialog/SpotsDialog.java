/*
 * Stand-in for dmax.dialog.SpotsDialog (the served 0.7 has no Builder): the Builder that the app
 * calls, building a plain AlertDialog that shows the loading message.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private boolean cancelable = true;
        private int themeId;
        private String message;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(context, themeId)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
