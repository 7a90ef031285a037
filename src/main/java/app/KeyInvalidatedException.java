package app;

/**
 * La clef du coffre a été invalidée (nouvelle empreinte, verrouillage retiré) : le coffre est
 * détruit et l'appelant le signale une fois à la page.
 */
public final class KeyInvalidatedException extends Exception {
    /**
     * Carries no message, so callers tell it apart by its type alone.
     */
    public KeyInvalidatedException() {
        super();
    }
}
