// Stand-in for the SmartFoxServer 2X client user model, kept current by sfs2x.client.SmartFox.
package sfs2x.client.entities;

import sfs2x.client.entities.variables.UserVariable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SFSUser implements User {
    private final int id;
    private final String name;
    private final Map<String, UserVariable> variables = new ConcurrentHashMap<String, UserVariable>();

    public SFSUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserVariable getVariable(String varName) {
        return variables.get(varName);
    }

    public void setVariable(UserVariable variable) {
        if (variable.getValue() == null) {
            variables.remove(variable.getName());
        } else {
            variables.put(variable.getName(), variable);
        }
    }

    public boolean containsVariable(String varName) {
        return variables.containsKey(varName);
    }

    @Override
    public String toString() {
        return "[User " + name + " id " + id + " " + variables.values() + "]";
    }
}
