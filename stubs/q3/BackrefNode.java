// Stands in for java.util.regex.Pattern's private back-reference node: the group index it refers to.
package q3;

public class BackrefNode {
    public Integer groupIndex;
}
