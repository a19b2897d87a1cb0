// Stands in for JsonPath's FunctionPathToken: the function name and its parameters.
package u4;

import java.util.List;

public final class e {
    public final String functionName;
    public final List<?> parameters;

    public e(String functionName, List<?> parameters) {
        this.functionName = functionName;
        this.parameters = parameters;
    }
}
