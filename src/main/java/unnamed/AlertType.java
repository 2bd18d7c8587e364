/*
 * Three alert kinds compared by identity; the private constructor allows no others.
 */
package unnamed;

/**
 * Kind of a TimedAlert.
 */
public final class AlertType {

    public static final AlertType INFO = new AlertType();

    public static final AlertType WARNING = new AlertType();

    public static final AlertType ERROR = new AlertType();

    private AlertType() {
    }
}
