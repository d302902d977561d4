/* Stand-in for the Android-wheel widget's OnWheelClickedListener (kankan.wheel.widget), written
 * for this project: told when an item of a WheelView is tapped. */
package kankan.wheel.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
