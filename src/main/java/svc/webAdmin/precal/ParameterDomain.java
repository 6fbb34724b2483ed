/*
 * Reads the CAs of one trust domain from the database with two queries over the same join of
 * catrustdom and ca. Rows whose istrusted is 'Y', in either case, become TrustAnchors without name
 * constraints. All other rows, including those with a null flag, go into the certificate
 * collection. Both queries also fill caList, which maps each certificate's subject DN to its idca
 * across both groups. The connection belongs to the caller and is not closed here. A failure is
 * logged with the error of that query and keeps the certificates read before it, so the
 * constructor never throws.
 */
package svc.webAdmin.precal;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.errors.SVCError;
import svc.common.errors.SVCErrorLogger;
import svc.common.tools.DBSource;

/**
 * Les AC d'un domaine de confiance, lues dans la base : les AC de confiance (istrusted 'Y')
 * deviennent les TrustAnchor, les autres la collection de certificats.
 */
public class ParameterDomain
{
    private static Logger logger = Logger.getLogger(ParameterDomain.class);

    /**
     * The text ends with "AND " so that each caller appends its own condition. The conditions are
     * fixed strings, and only the domain id is bound as a parameter.
     */
    private static final String SQL = "SELECT ca.idca, ca.certificate FROM catrustdom, ca"
        + " WHERE catrustdom.idca=ca.idca AND catrustdom.idtrustdom=? AND ";

    private HashSet<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
    private Vector<X509Certificate> certCollection = new Vector<X509Certificate>();
    private Hashtable<String, String> caList = new Hashtable<String, String>();

    public ParameterDomain(Connection aSqlConnection, String idtrustdom)
    {
        for (X509Certificate cert : readCAs(aSqlConnection, idtrustdom,
            "upper(catrustdom.istrusted)='Y'", PrecalErrorTypes.PRECAL_LISTCAROOTFROMDB_ERR))
            trustAnchors.add(new TrustAnchor(cert, null));
        // This condition is the complement of the first. IS NULL is needed because
        // upper(NULL)<>'Y' is unknown in SQL and would otherwise drop rows with no flag.
        certCollection.addAll(readCAs(aSqlConnection, idtrustdom,
            "(catrustdom.istrusted IS NULL OR upper(catrustdom.istrusted)<>'Y')",
            PrecalErrorTypes.PRECAL_LISTCAFROMDB_ERR));
    }

    /**
     * Lit les certificats des AC du domaine qui satisfont la condition et les ajoute a caList
     */
    private Vector<X509Certificate> readCAs(Connection conn, String idtrustdom, String condition,
        SVCError error)
    {
        Vector<X509Certificate> certs = new Vector<X509Certificate>();
        PreparedStatement st = null;
        ResultSet rs = null;
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            st = conn.prepareStatement(SQL + condition);
            st.setString(1, idtrustdom);
            rs = st.executeQuery();
            while (rs.next())
            {
                try (InputStream in = rs.getBinaryStream("certificate"))
                {
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                    certs.add(cert);
                    // Two CAs with the same subject DN share one key, so only the idca read last
                    // is kept.
                    caList.put(cert.getSubjectDN().toString(), rs.getString("idca"));
                }
            }
        }
        catch (Exception e)
        {
            // A bad certificate or failing column stops the loop at that row. Certificates and
            // caList entries added earlier stay in place.
            SVCErrorLogger.logError(error, logger, e);
        }
        finally
        {
            DBSource.close(rs);
            DBSource.close(st);
        }
        return certs;
    }

    public HashSet<TrustAnchor> getTrustAnchors()
    {
        return trustAnchors;
    }

    public Vector<X509Certificate> getCertCollection()
    {
        return certCollection;
    }

    /**
     * @return DN de chaque AC (forme getSubjectDN().toString()) vers son idca, null si le domaine
     *         n'a aucune AC
     */
    public Hashtable<String, String> getCAList()
    {
        // Callers get null rather than an empty table, so they must test for null to detect a
        // domain with no CA.
        return caList.isEmpty() ? null : caList;
    }
}
