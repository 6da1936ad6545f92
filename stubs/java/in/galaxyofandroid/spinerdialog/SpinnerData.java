/*
 * Stand-in for in.galaxyofandroid.spinerdialog (not served): a main item and its sub-items.
 */
package in.galaxyofandroid.spinerdialog;

import java.util.List;

public class SpinnerData {
    final String item;
    final List<String> subItems;

    public SpinnerData(String item, List<String> subItems) {
        this.item = item;
        this.subItems = subItems;
    }
}
