// Stand-in for the SmartFoxServer 2X client user variable.
package sfs2x.client.entities.variables;

public interface UserVariable {
    String getName();

    Object getValue();

    Integer getIntValue();

    Double getDoubleValue();
}
