// Stands in for an androidx view's AbsSavedState subclass that saves one int.
package customview;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

public class IntSavedState extends AbsSavedState {
    public int value;

    public IntSavedState(Parcel source) {
        super(source, null);
    }
}
