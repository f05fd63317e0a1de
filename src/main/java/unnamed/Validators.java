/*
 * Only lower-case hex is accepted, and matches needs the whole string to fit, so surrounding
 * spaces fail.
 */
package unnamed;

public final class Validators {
    /**
     * The lower-case UUID form, e.g. "123e4567-e89b-42d3-a456-426614174000".
     */
    public static boolean isValidId(String id) {
        return id != null && id.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}");
    }
}
