package svc.webAdmin.precal;

/**
 * Exception spécifique au précalcul
 *
 */
public class PrecalException extends Exception
{
    /**
     * Constructeur
     */
    public PrecalException()
    {
    }

    /**
     * Constructeur
     * @param message le message de l'erreur
     */
    public PrecalException(String message)
    {
        // The message is shown as is; buildValidPath passes the French functional messages here.
        super(message);
    }

    /**
     * Constructeur
     * @param cause la cause de l'erreur
     */
    public PrecalException(Throwable cause)
    {
        // Used to wrap a technical exception so the caller sees a single type.
        super(cause);
    }

    /**
     * Constructeur
     * @param message le message de l'erreur
     * @param cause la cause de l'erreur
     */
    public PrecalException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
