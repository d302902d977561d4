/* Stand-in for the Android-wheel widget's ArrayWheelAdapter (kankan.wheel.widget.adapters),
 * written for this project: shows the elements of an array, by their toString(). */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        // A null element gives empty text here, while the library adapter calls toString() on it.
        return item == null ? "" : item.toString();
    }
}
