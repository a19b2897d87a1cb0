// Stands in for java.util.regex.Pattern's private reference to a named group: the group index.
package q3;

public class NamedGroupNode {
    public Integer groupIndex;
}
