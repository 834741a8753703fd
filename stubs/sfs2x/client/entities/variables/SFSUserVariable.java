// Stand-in for the SmartFoxServer 2X client user variable: a name and a Boolean, Number or String value.
package sfs2x.client.entities.variables;

public class SFSUserVariable implements UserVariable {
    private final String name;
    private final Object value;

    public SFSUserVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Integer getIntValue() {
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    public Double getDoubleValue() {
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
