/*
 * Builds the java.security.cert parameter objects for building and validating a certification path
 * from three inputs: a trust anchor set, a certificate collection and a maximum path length, all
 * set beforehand through the setters or addCert. createPKIXBuilderParameters searches the
 * collection for a path to the certificate matched by the selector. createPKIXParameters validates
 * a path against the same anchors. Neither checks revocation. Every failure is logged with its own
 * error and rethrown as PrecalException, so callers handle only that one exception type.
 */
package svc.webAdmin.precal;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.errors.SVCErrorLogger;

/**
 * Paramètres de validation : crée les PKIXBuilderParameters et les PKIXParameters à partir des
 * AC de confiance et de la collection de certificats du domaine.
 */
public class Parameter
{
    private static Logger logger = Logger.getLogger(Parameter.class);

    /**
     * Longueur max du chemin, -1 : pas de limite
     */
    private int pathLength = -1;
    private HashSet<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
    private Vector<X509Certificate> certCollection = new Vector<X509Certificate>();

    public void setPathLength(int pathLength)
    {
        this.pathLength = pathLength;
    }

    public void setTrustAnchors(HashSet<TrustAnchor> trustAnchors)
    {
        // The field takes the caller's set itself, so later changes the caller makes to that set
        // show up in the parameters built here.
        this.trustAnchors = trustAnchors;
    }

    public void setCertCollection(Vector<X509Certificate> certCollection)
    {
        this.certCollection = certCollection;
    }

    public void addCert(X509Certificate cert)
    {
        // Adds to whichever vector is current, including one passed to setCertCollection, and so
        // changes the caller's vector too.
        certCollection.add(cert);
    }

    /**
     * La révocation n'est pas vérifiée au précalcul, mais à la validation du certificat.
     */
    public PKIXBuilderParameters createPKIXBuilderParameters(X509CertSelector target)
        throws PrecalException
    {
        try
        {
            // The library refuses an empty trust anchor set with an exception, so a domain without
            // trusted CAs ends here in PRECAL_PKIXBUILDERPARAMETERS_ERR.
            PKIXBuilderParameters pbp = new PKIXBuilderParameters(trustAnchors, target);
            pbp.addCertStore(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(certCollection)));
            // With the default -1 there is no limit on the number of intermediate certificates; a
            // caller that sets 0 allows only paths without intermediates.
            pbp.setMaxPathLength(pathLength);
            pbp.setRevocationEnabled(false);
            return pbp;
        }
        catch (Exception e)
        {
            SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_PKIXBUILDERPARAMETERS_ERR, logger, e);
            throw new PrecalException(e);
        }
    }

    public PKIXParameters createPKIXParameters() throws PrecalException
    {
        try
        {
            // The same empty-anchor rule applies here and leads to PRECAL_PKIXPARAMETERS_ERR.
            PKIXParameters pp = new PKIXParameters(trustAnchors);
            pp.setRevocationEnabled(false);
            return pp;
        }
        catch (Exception e)
        {
            SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_PKIXPARAMETERS_ERR, logger, e);
            throw new PrecalException(e);
        }
    }

    /**
     * Charge un certificat X509 d'un fichier PEM ou DER
     */
    public static X509Certificate loadCert(String file) throws PrecalException
    {
        try (InputStream in = new FileInputStream(file))
        {
            // The X.509 factory reads either DER bytes or Base64 text between PEM header lines.
            // Only the first certificate in the file is returned.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        catch (Exception e)
        {
            SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_LOADCERT_ERR, logger, e);
            throw new PrecalException(e);
        }
    }
}
