// Stands in for JsonPath's FilterCompiler as the compiler copy drives it: a is the filter text
// positioned at the opening parenthesis; f compiles the expression through JsonPath's own
// FilterCompiler and moves a past it.
package p4;

import com.jayway.jsonpath.internal.filter.FilterCompiler;

public final class e {
    public c9.y_2 a;

    public c_2 f() {
        String expression = a.n.subSequence(a.l, a.m + 1).toString();
        c_2 compiled = new c_2(FilterCompiler.compile("[?" + expression + "]"));
        a.l = a.m + 1;
        return compiled;
    }
}
