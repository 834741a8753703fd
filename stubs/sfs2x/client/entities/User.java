// Stand-in for the SmartFoxServer 2X client user: a user as the client knows it, with its variables.
package sfs2x.client.entities;

import sfs2x.client.entities.variables.UserVariable;

public interface User {
    int getId();

    String getName();

    UserVariable getVariable(String name);

    /** Local only; SetUserVariablesRequest tells the server. */
    void setVariable(UserVariable variable);

    boolean containsVariable(String name);
}
