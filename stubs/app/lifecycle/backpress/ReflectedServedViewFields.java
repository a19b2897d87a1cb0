// Stands in for androidx.activity's private ImmLeaksCleaner.ValidCleaner: the reflected handler,
// served-view and next-served-view fields of InputMethodManager.
package app.lifecycle.backpress;

import java.lang.reflect.Field;

public final class ReflectedServedViewFields extends ServedViewFields {
    public final Field handlerField;
    public final Field servedViewField;
    public final Field nextServedViewField;

    public ReflectedServedViewFields(Field handlerField, Field servedViewField, Field nextServedViewField) {
        this.handlerField = handlerField;
        this.servedViewField = servedViewField;
        this.nextServedViewField = nextServedViewField;
    }
}
