/*
 * Runs the standard PKIX builder and validator of java.security.cert. A caller first builds a path
 * with certPathBuild from PKIXBuilderParameters, then may check it with certPathValidate using
 * PKIXParameters. Both send every failure through fail. Builder and validator exceptions map to
 * the functional ('_FONC') errors, and any other exception, such as a missing algorithm, maps to
 * the technical ones.
 */
package svc.webAdmin.precal;

import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;

import org.apache.log4j.Logger;

import svc.common.errors.SVCError;
import svc.common.errors.SVCErrorLogger;

/**
 * Construction et validation PKIX d'un chemin de certification
 */
public class PathBuilder
{
    private static Logger logger = Logger.getLogger(PathBuilder.class);

    /**
     * @return le chemin trouvé par le CertPathBuilder PKIX
     */
    public CertPath certPathBuild(PKIXBuilderParameters pbp) throws PrecalException
    {
        try
        {
            return CertPathBuilder.getInstance("PKIX").build(pbp).getCertPath();
        }
        catch (CertPathBuilderException e)
        {
            throw fail(PrecalErrorTypes.PRECAL_PATHBUILD_ERR_FONC, e);
        }
        catch (Exception e)
        {
            throw fail(PrecalErrorTypes.PRECAL_PATHBUILD_ERR, e);
        }
    }

    /**
     * @return le résultat du CertPathValidator PKIX
     */
    public PKIXCertPathValidatorResult certPathValidate(PKIXParameters pp, CertPath certPath)
        throws PrecalException
    {
        try
        {
            // The cast holds because the PKIX validator returns a PKIXCertPathValidatorResult.
            return (PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX").validate(certPath, pp);
        }
        catch (CertPathValidatorException e)
        {
            throw fail(PrecalErrorTypes.PRECAL_PATHVALIDATE_ERR_FONC, e);
        }
        catch (Exception e)
        {
            throw fail(PrecalErrorTypes.PRECAL_PATHVALIDATE_ERR, e);
        }
    }

    /**
     * Trace l'erreur ; une erreur fonctionnelle donne son message à l'appelant
     */
    private static PrecalException fail(SVCError error, Exception e)
    {
        SVCErrorLogger.logError(error, logger, e);
        // For a functional error, the exception carries the error's own message, which callers
        // such as ValidPathBuilderTest compare directly. Technical errors keep only the cause.
        if (error.getType() == 'F')
            return new PrecalException(error.getMessage(), e);
        return new PrecalException(e);
    }
}
