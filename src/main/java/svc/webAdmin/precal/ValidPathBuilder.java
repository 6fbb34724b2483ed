package svc.webAdmin.precal;

import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.errors.SVCErrorLogger;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.tools.ClientBasicConfigurator;
import svc.common.tools.DBSource;

/**
 * Gère la construction des chemins de validation de chaque certificat client
 */

public class ValidPathBuilder
    {
    	/**
    	 * Connexion SQL
    	 */
        private Connection aSqlConnection = null;
        
        /**
        * L'identifiant du domaine de confiance
        */
        private String idtrustdom = null;
    
        /**
         * L'identifiant de la politique de validation
         */
        private String idvp = null;
        
        /**
         * le numéro de version de la politique
         */
        private int version = 0;
        
        /**
         * Politique de validation
         */
        private ValidationPolicy vp = null;
     
        /**
         * Gère les paramètres de validation pour créer les PKIXBuilderParameters et les PKIXParameters
         */
        private Parameter param = null;
        
        /**
         * Liste des AC du domaine
         * Table de hachage : les clés sont les DN des AC et contiennent l'ID des AC dans la table ca
         * (à partir de la classe ParameterDomain)
         */
        private Hashtable caList = null;
        
        
        /**
         * Objet de log
         */
        private static Logger logger = Logger.getLogger(ValidPathBuilder.class);
        
        /**
     	 * Debug activé
     	 */
        private final static boolean DEBUG = logger.isDebugEnabled();
    
        
        /**
         * Constructeur 1
         * Cree un ValidPathBuilder avec la politique par defaut (si elle existe)
         */
        public ValidPathBuilder(Connection aSqlConnection, String idtrustdom)
        {
          // Order matters: findDefaultValidationPolicy reads idtrustdom, and initParam reads vp.
          this.aSqlConnection = aSqlConnection;
          this.idtrustdom = idtrustdom;
          this.vp = findDefaultValidationPolicy();     
          initParam();
        }
        
        
        /**
         * Constructeur 2
         * Cree un ValidPathBuilder avec une politique de validation composee d'un idvp et d'un numero de version
         */
        public ValidPathBuilder(Connection aSqlConnection, String idtrustdom, String idvp, int version)
        {
          // idvp and version must be set before findValidationPolicy, which binds them as query
          // parameters.
          this.aSqlConnection = aSqlConnection;
          this.idtrustdom = idtrustdom;
          this.idvp = idvp;
          this.version = version;
          
          this.vp = findValidationPolicy();
          initParam();
        }
        
    	/**
    	 * Retourne la politique de validation
    	 * @return la politique de validation
    	 */
        public ValidationPolicy getValidationPolicy() {
          return this.vp;
        }
        
        /**
         * Retourne une reference sur le hashtable contenant la liste des AC du domaine de confiance
         * @return la reference sur le hashtable
         */
        public Hashtable getCaList() {
          return this.caList;
        }
    
        
        /**
         * Retourne la politique de validation par défaut d'un domaine de confiance
         * @return ValidationPolicy, null si aucune politique par defaut
         */
        private ValidationPolicy findDefaultValidationPolicy()
        {
          ValidationPolicy vp = null;
    
          String sql = null;
          PreparedStatement st = null;
          ResultSet rs = null;
            
          try
          {
            // If several default policies are linked to the domain, only the first row returned is
            // used. A SQLException is logged and gives null; it is not thrown.
            sql = "SELECT * FROM validationpolicy WHERE idvp in (SELECT idvp FROM vptrustdom WHERE idtrustdom=?" 
              + " AND upper(isdefault)='Y')";
    
            st = aSqlConnection.prepareStatement(sql);
            st.setString(1, this.idtrustdom);
            rs = st.executeQuery();
            if(rs.next())
            {
              String idvp = rs.getString("idvp");
              int version = rs.getInt("version");
              this.idvp = idvp;
              this.version = version;
              vp = new ValidationPolicy(idvp, version);
              vp.setName(rs.getString("name"));
              vp.setIsvalid(rs.getString("isvalid"));
              vp.setIsactive(rs.getString("isactive"));
              vp.setVercer(rs.getString("vercer"));
              vp.setValrev(rs.getString("valrev"));            
              vp.setVercac(rs.getString("vercac"));                                    
              vp.setSigrep(rs.getString("sigrep"));            
            }
          }
          catch (SQLException e)
          {
            SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_FINDDEFAULTVP_ERR, logger, e);
          }
          finally
          {
            DBSource.close(rs);
            DBSource.close(st);
          }
          
          return vp;
        }
    
    
        /**
         * Retourne la politique de validation (idvp, version) si elle est associee au domaine de confiance
         * @return ValidationPolicy, null si aucune politique ne correspond
         */
        private ValidationPolicy findValidationPolicy()
        {
          PreparedStatement st = null;
          ResultSet rs = null;
            
          try
          {
            // --- requete --------------------------------------
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT * FROM validationpolicy ");
            sql.append("WHERE idvp=? ");
            sql.append("AND version=? ");
            // The subquery checks that the policy is linked to the trust domain. If the link is
            // missing the comparison is false and no row comes back. If the subquery returns more
            // than one row, the database raises an error, which is logged and turns into a null
            // result.
            sql.append("AND 'FIND'=");
            sql.append("(SELECT 'FIND' FROM vptrustdom ");
            sql.append("WHERE idtrustdom=? ");
            sql.append("AND idvp=?)");
                      
            if (DEBUG)
              logger.debug("sql:" + sql.toString());
                
            st = aSqlConnection.prepareStatement(sql.toString());
            st.setString(1, this.idvp);
            st.setInt(2, this.version);
            st.setString(3, this.idtrustdom);
            st.setString(4, this.idvp);
            rs = st.executeQuery();
            // Assigns the vp field directly, not a local variable; the constructor then assigns
            // the same value again.
            if(rs.next())
            {
              String idvp = rs.getString("idvp");
              int version = rs.getInt("version");
              vp = new ValidationPolicy(idvp, version);
              vp.setName(rs.getString("name"));
              vp.setIsvalid(rs.getString("isvalid"));
              vp.setIsactive(rs.getString("isactive"));
              vp.setVercer(rs.getString("vercer"));
              vp.setValrev(rs.getString("valrev"));            
              vp.setVercac(rs.getString("vercac"));                                    
              vp.setSigrep(rs.getString("sigrep"));            
            }
          }
          catch (SQLException e)
          {
            SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_FINDVP_ERR, logger, e);
          }
          finally
          {
            DBSource.close(rs);      
           DBSource.close(st);
          }
          
          return vp;
        }
        
        
        /**
         * Initialiser la valeur pathLengthConstraint pour le parametre des politiques de validations
         * prend en compte la politique de validation par defaut...
         */
        private void initParam()
        {
            this.param = new Parameter();
            
            // initialisation de la longueur max du chemin...
            if (vp != null) {
              // The pathLengthConstraint parameter is optional. A missing or non-numeric value
              // becomes -1, which PKIX treats as no limit. When vp is null the default of
              // Parameter is kept.
              String plc = this.vp.getPolParam("pathLengthConstraint");
              try {
                int lc = Integer.parseInt(plc);
                param.setPathLength(lc);
              }
              catch (NumberFormatException e) {
                param.setPathLength(-1);
              }
            }
            
            // initialisation des trustanchor : racines du domaine de confiance + liste des certificats
            logger.debug("idtrustdom pour recuperation dAC dans la base : " + idtrustdom);
            ParameterDomain pd = new ParameterDomain(aSqlConnection, idtrustdom);
            
            // caList maps a CA DN (getSubjectDN().toString() form) to its id as a String. Every
            // later lookup depends on DNs being written exactly the same way.
            this.caList = pd.getCAList();
            HashSet trustAnchors = pd.getTrustAnchors();
            Vector certCollection = pd.getCertCollection();
            param.setTrustAnchors(trustAnchors);            
            param.setCertCollection(certCollection);            
        }
        
    
        /**
         * Methode principale : precalcul un chemin de validation pour le certificat passe en entree
         * @param cert le certificat dont on cherche à precalculer le chemin
         * @return un vecteur contenant le(s) chemin(s) de validation au format interne a l'application
         */
      public Vector buildValidPath(X509Certificate cert)
        throws PrecalException
      {
        Vector vpath = new Vector();
          
        // The checks run in this order so that each failure matches one functional message:
        // missing policy, then missing CA list, then vercac disabled.
        if (this.vp == null)
        {
          throw new PrecalException("Erreur lors du précalcul: absence de politique de validation");
        }
        // Q. Y a t-il dans ce cas une liste de CA ?
        if (this.caList == null)
        {
          throw new PrecalException("Erreur lors du précalcul: aucune AC n'est associée au domaine de confiance");
        }
        // getVercac() must not be null here, otherwise a NullPointerException is thrown.
        if (!this.vp.getVercac().equalsIgnoreCase("Y"))
        {
          throw new PrecalException("Erreur lors du précalcul: la politique de validation ne concerne pas vercac");
        }
        
        boolean ca = false;
        boolean selfissued = false;
        // getBasicConstraints() returns -1 for an end-entity certificate and the path length (0 or
        // more) for a CA certificate.
        if(cert.getBasicConstraints() != -1) // le certificat est un certificat d'AC
        {
          ca = true;
          
          // verifier la ressemblance issuer et subject
          String issuer = cert.getIssuerDN().toString();
          String subject = cert.getSubjectDN().toString();
          // Self-issued is judged only by comparing the DN strings, ignoring case; the signature
          // is not checked. Such a certificate is treated as its own root.
          if(issuer.equalsIgnoreCase(subject))
          {
            selfissued = true;
          }
        }
        
        ValidPath vpt = null;
        int racine = 0;
        int order = 0;
        int lastca = 0;
        
        // si c'est un certificat d'AC auto-signe, on n'a pas besoin de rechercher l'AC racine 
        // c'est l'AC elle-meme
        if(!selfissued)
        {
          // The target is added to the certificate store so the builder can find it from its
          // public key alone.
          param.addCert(cert);
          // public key dans le target
          PublicKey targetpublickey = cert.getPublicKey();
          X509CertSelector targetcertselector = new X509CertSelector();
          targetcertselector.setSubjectPublicKey(targetpublickey);
          
          PKIXBuilderParameters pbp = param.createPKIXBuilderParameters(targetcertselector);
      
          // analyse du chemin de certification
          PathBuilder pathBuilder = new PathBuilder();
          CertPath certpath = null;
          certpath = pathBuilder.certPathBuild(pbp);
      
          // validation du chemin des certificats pour le client
          PKIXParameters pkixValidationParam = param.createPKIXParameters();
          PKIXCertPathValidatorResult certPathValidateResult = null;         
          certPathValidateResult = pathBuilder.certPathValidate (pkixValidationParam, certpath);
          
          // A null result means validation failed: no root row is written, racine stays 0, and the
          // CA rows below are still added using 0 as their root.
          if(certPathValidateResult != null)
          {
            // chemin de certification valide          
            // recuperer le dn de l'AC racine
            String rootDn = certPathValidateResult.getTrustAnchor().getTrustedCert().getSubjectDN().toString();
            String rootIdString = (String) caList.get(rootDn);
            if (DEBUG)
              logger.debug("chemin ok, Root DN= " + rootDn + " id= " + rootIdString);

            // If the root DN is missing from caList, parseInt(null) throws NumberFormatException,
            // which is not a PrecalException.
            racine = Integer.parseInt(rootIdString);
            vpt = new ValidPath(this.idvp, this.version, this.idtrustdom, racine, racine, racine, order, rootDn);
            vpath.add(vpt);
          }
          lastca = racine;

          
          // recuperer le chemin
          if(certpath != null)
          {
            List certs = null;
            certs = certpath.getCertificates();
            int certSize = certs.size();
            int idAC = 0;
            // Tested after certs.size() has already been called, so a null list would have failed
            // before reaching this check.
            if(certs != null)
            {
              int i = 0;
              // attention au sens...
              for (i = certSize - 1; i > 0; i--)
              {
                X509Certificate certUser = (X509Certificate) certs.get(i);
                // Recuperer le idAC associe a ce certificat (cet AC)
                String acTarget = certUser.getSubjectDN().toString();
                String idtarget = (String) caList.get(acTarget);
                if (DEBUG)
                  logger.debug("AC DN: " + acTarget + " id= " + idtarget);
                  
                idAC = Integer.parseInt(idtarget);
                order++;
                vpt = new ValidPath(this.idvp, this.version, this.idtrustdom, racine, lastca, idAC, order, acTarget);
                vpath.add(vpt);
                lastca = idAC;
              }
            }
          }
        }
        
        if (ca) // si le certificat est un certificat d'AC
        {
          String dnca = cert.getSubjectDN().toString();
          String dnIssuer = cert.getIssuerDN().toString();

          logger.debug("precalcul certificat AC : dnCA : " + dnca);
          logger.debug("precalcul certificat AC : dn de lissuer : " + dnIssuer);

          // The CA certificate itself is added as the last link; its DN must already be in caList,
          // otherwise the domain parameters do not include it.
          String idcaString = (String) caList.get(dnca);
          logger.debug("precalcul cerficicat AC idca : " + idcaString);

          if (idcaString == null)
          {
            //pas de non dans caList => le params du domaine de confiance n'a pas ete calcule correctement.
            throw new PrecalException("Erreur lors du précalcul : tentative de calcul d'après le certificat d'une AC non créée");
          }
          
          int idca = Integer.parseInt(idcaString);
          // le chemin du certificat d'AC = le chemin du certificat client
          // sauf que l'objet = dmain cible !
          if(selfissued==true)
          {
            vpt = new ValidPath(this.idvp, this.version, this.idtrustdom, idca, idca, idca, 0, dnca);
            vpath.add(vpt);
          }
          else
          {
            // order+1 puts the CA right after the last intermediate. lastca is the root when the
            // path is empty.
            vpt = new ValidPath(this.idvp, this.version, this.idtrustdom, racine, lastca, idca, order+1, dnca);
            vpath.add(vpt);
          }
        }
        
        return vpath;
      }
    
    
        /**
         * Test rapide de la classe
         * args[0] : fichier contenant le certificat de l'utilisateur
         * @param args
         */
        public static void main(String[] args)
        {
            // passer par un ClientBasicConfigurator simplifie suffit.
            ClientBasicConfigurator.configure("svc");
            // Les fichiers .properties rel sont cherches dans jboss.server.home.dir !
            System.setProperty("jboss.server.home.dir", "C:/usr/server/jboss-3.2.3/server/default");
            
            try
            {
                // recuperer la connexion au back office
                Connection sqlcnx = DBSource.getBackOfficeConnection();
                // Fixed sample identifiers for the manual test; args[0] is the path of the
                // certificate file.
                String idtrustdom = "1.2.250.1.131.1.5.4.7.1.26"; // domaine de confiance
                String idvp = "1.2.250.1.131.1.5.4.6.1.60"; // politique de validation
                int version = 1;
                
                ValidPathBuilder vpb = new ValidPathBuilder(sqlcnx, idtrustdom, idvp, version);
                X509Certificate cert = Parameter.loadCert(args[0]);
                Vector vec = vpb.buildValidPath(cert);
                if (vec != null)
                {
                  ValidPath vp = null;
                  logger.info("resultat de buildValidPath : -----");
                  Enumeration e = vec.elements();
                  while (e.hasMoreElements())
                  {
                    vp = (ValidPath) e.nextElement();
                    logger.info("validpath: " + vp.toString());
                  }
                }
                else
                  logger.info("chemin non trouvé");
                  
                sqlcnx.close();
            }
            catch (Exception e)
            {
                logger.error("main", e);
            }
        }
}
