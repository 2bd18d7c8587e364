package unnamed;

/**
 * An internal class representing the null value.
 */
final class NullValue {
    private NullValue() {
    }

    public boolean equals(Object o) {
        // Equal to null and to itself, so it can stand in for null in containers that reject null.
        return (o == null || o == this);
    }

    public String toString() {
        return "null";
    }
}
