// Stands in for retrofit's Converter as the optional-body converter copy implements it.
package app.convert;

import java.io.IOException;

public interface Converter {
    Object convert(Object input) throws IOException;
}
