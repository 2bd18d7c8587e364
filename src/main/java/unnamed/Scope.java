package unnamed;

/**
 * Immutable chain of key/value bindings; inner scopes shadow outer ones.
 */
public class Scope
{

    public static final Scope EMPTY = new Scope(null, "", "");
    String key;
    String value;
    Scope parent;

    public Scope(Scope scope, String s, String s1)
    {
        parent = scope;
        key = s;
        value = s1;
    }

    /**
     * Walks outward and returns the nearest match, or null if none matches. A null key throws.
     */
    public String lookup(String s)
    {
        Scope scope = this;
        do
        {
            if(s.equals(scope.key))
                return scope.value;
            scope = scope.parent;
        } while(scope != null);
        return null;
    }

}
