/*
 * Linked chain of key/value bindings; lookup walks from this scope through its parents and returns
 * the first match, so inner bindings shadow outer ones.
 */
package unnamed;

public class Scope
{

    public static final Scope EMPTY = new Scope(null, "", "");
    String key;
    String value;
    Scope parent;

    public Scope(Scope parent, String key, String value)
    {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public String lookup(String key)
    {
        Scope scope = this;
        do
        {
            if(key.equals(scope.key))
                return scope.value;
            scope = scope.parent;
        } while(scope != null);
        // Null when no scope in the chain holds the key.
        return null;
    }

}
