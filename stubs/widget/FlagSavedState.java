// Stands in for an androidx widget's AbsSavedState subclass that saves one flag.
package widget;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

public class FlagSavedState extends AbsSavedState {
    public boolean flag;

    public FlagSavedState(Parcel source) {
        super(source, null);
    }
}
