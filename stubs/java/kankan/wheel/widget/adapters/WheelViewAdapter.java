/* Stand-in for the Android-wheel widget's WheelViewAdapter (kankan.wheel.widget.adapters), written
 * for this project: the items a WheelView shows, as text. */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The text of the item, or null for an index out of range. */
    CharSequence getItemText(int index);
}
