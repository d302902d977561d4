/* Stand-in for the Android-wheel widget's OnWheelChangedListener (kankan.wheel.widget), written
 * for this project: told when a WheelView's current item changes. */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
