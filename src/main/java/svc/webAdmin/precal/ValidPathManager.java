package svc.webAdmin.precal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;
import svc.common.errors.SVCErrorLogger;
import svc.common.tools.DBSource;

import valcer.valrev.xml.XSQL.XSQLDBCli;

/**
 * Classe utile pour la manipulation des Validpath. Composé de méthodes spécifiques utiles pour
 * l'insertion et la récupération de données dans la base. Ces données se trouvent dans la table
 * validpath.
 * 
 */
public final class ValidPathManager {

  private static Logger logger = Logger.getLogger(ValidPathManager.class);
  /**
   * Read once when the class loads, so changing the log level later does not change which debug
   * messages are built.
   */
  private static final boolean DEBUG = logger.isDebugEnabled();

  /**
   * Constructeur privé. La classe ne fait que des appels static.
   */
  private ValidPathManager() {
    super();
  }

  /**
   * Vérifier l'existence d'un validpath dans la base.
   * 
   * @param conn
   *          Une connexion à la bdd.
   * @param path
   *          Le validpath à vérifier.
   * @return true si le validpath a été trouvé. false sinon.
   * @throws PrecalException
   *           Cas d'erreur.
   */
  public static boolean isValidPathExist(Connection conn, ValidPath path) throws PrecalException {
    StringBuffer sql = null;
    PreparedStatement sqlStat = null;
    int nb = 0;
    ResultSet rs = null;
    boolean ret = false;

    try {
      // Version and the three integer ids are appended as numbers, while idvp and idtrustdom are
      // bound as parameters; a match needs all seven columns equal.
      sql = new StringBuffer(
          "select count(idrootca) from validpath where idvp=?");
      sql.append(" and version=");
      sql.append(path.getVersion());
      sql.append(" and idtrustdom=?");
      sql.append(" and idrootca=");
      sql.append(path.getIdrootca());
      sql.append(" and idissuer=");
      sql.append(path.getIdissuer());
      sql.append(" and idobject=");
      sql.append(path.getIdobject());
      sql.append(" and pathorder=");
      sql.append(path.getPathorder());

      sqlStat = conn.prepareStatement(sql.toString());
      sqlStat.setString(1, path.getIdvp());
      sqlStat.setString(2, path.getIdtrustdom());
      // Envoi de la requête sql.
      rs = sqlStat.executeQuery();
      if (rs.next()) {
        nb = rs.getInt(1);
      }

    } catch (SQLException e) {
      SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_VALIDPATHEXIST_ERR,
          logger, e);
      throw new PrecalException("erreur dans isPathExist()");
    } finally {
      DBSource.close(rs);
      DBSource.close(sqlStat);
    }

    // The result is true as soon as one or more rows match, so duplicate rows are not reported.
    if (nb > 0) {
      ret = true;
    }

    return ret;
  }

  /**
   * Insérer un nouveau validpath dans la bdd SI ce dernier n'existait pas.
   * 
   * @param conn
   *          Une connexion à la bdd.
   * @param path
   *          Le validpath à insérer.
   * @return true si le validpath a bien été insérer ou existait déjà.
   * @throws PrecalException
   *           Cas d'erreur.
   */
  protected static boolean insertValidPath(Connection conn,
      ValidPath path) throws PrecalException {
    PreparedStatement sqlStat = null;
    boolean ret = false;

    try {
      // An existing identical row counts as success, so this method returns true or throws and
      // never returns false.
      if (isValidPathExist(conn, path)) {
        logger.debug("validpath existe deja");
        ret = true;
      } else {
        sqlStat = conn
          .prepareStatement("Insert into validpath (idvp, version, idtrustdom, idrootca, idissuer, idobject, pathorder, creationdate) values (?,?,?,?,?,?,?,?)");
        sqlStat.setString(1, path.getIdvp());
        sqlStat.setInt(2, path.getVersion());
        sqlStat.setString(3, path.getIdtrustdom());
        sqlStat.setInt(4, path.getIdrootca());
        sqlStat.setInt(5, path.getIdissuer());
        sqlStat.setInt(6, path.getIdobject());
        sqlStat.setInt(7, path.getPathorder());
        // The creation date is the JVM time at insert, not a database timestamp.
        java.util.Date date = new java.util.Date();
        sqlStat.setTimestamp(8, new Timestamp(date.getTime()));
        sqlStat.executeUpdate();
        ret = true;
      }
    } catch (SQLException e) {
      SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_VALIDPATHINSERT_ERR,
          logger, e);
      throw new PrecalException("erreur dans insertValidPath()");
    } finally {
      DBSource.close(sqlStat);
    }

    return ret;
  }

  /**
   * Methode permettant d'enregistrer la liste des validpath dans la bdd.
   * 
   * @param conn
   *          Une conexion à la bdd.
   * @param vpList
   *          La liste des validpath à inserer dans la bdd.
   * @return true si la liste des validpath a été inséré dans la bdd.
   */
  public static boolean storeListValidPath(Connection conn, Vector vpList) {
    boolean ret = false;

    logger.debug("store resultat de buildValidPath : -----");
    try {
      ValidPath path = null;
      Enumeration ienu = null;
      ienu = vpList.elements();
      // Entries are inserted one by one and each insert checks for existence first, so a duplicate
      // in the list or an existing row is skipped, not an error.
      while (ienu.hasMoreElements()) {
        path = (ValidPath) ienu.nextElement();
        insertValidPath(conn, path);
        if (DEBUG) {
          logger.debug("validpath: " + path.toString());
        }
      }
      ret = true;
    } catch (PrecalException e) {
      SVCErrorLogger.logError(
          PrecalErrorTypes.PRECAL_VALIDPATHSTORE_ERR, logger, e);
    }

    return ret;
  }

  private static String createInsertValidPath(Connection conn,
      ValidPath path, String idTrustdom, String idVp) throws PrecalException {
    StringBuffer pathInsert = new StringBuffer("");
    String creationDate = null;
    java.util.Date date = new java.util.Date();
    // Every row of one call shares this single timestamp, written as day/month/year with a 24-hour
    // clock.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    creationDate = sdf.format(date);

    // si le validpath n'existe pas on le crée
    if (!isValidPathExist(conn, path)) {
      pathInsert.append("<row><idvp>" + path.getIdvp());
      pathInsert.append("</idvp><version>" + path.getVersion());
      pathInsert.append("</version><idtrustdom>" + path.getIdtrustdom());
      pathInsert.append("</idtrustdom><idrootca>" + path.getIdrootca());
      pathInsert.append("</idrootca><idissuer>" + path.getIdissuer());
      pathInsert.append("</idissuer><idobject>" + path.getIdobject());
      pathInsert.append("</idobject><pathorder>" + path.getPathorder());
      pathInsert.append("</pathorder><creationdate>" + creationDate);
      pathInsert.append("</creationdate></row>");
    }

    // Dans tous les cas il faut créer un autre validpath pour le domaine de confiance et l'idvp donnés, en version 1.
    path.setIdtrustdom(idTrustdom);
    path.setIdvp(idVp);
    path.setVersion(1);
    // This check runs against the database before anything in this batch is sent, so two list
    // entries that map to the same version-1 key are both appended.
    if (!isValidPathExist(conn, path)) {
      pathInsert.append("<row><idvp>" + path.getIdvp());
      pathInsert.append("</idvp><version>" + path.getVersion());
      pathInsert.append("</version><idtrustdom>" + path.getIdtrustdom());
      pathInsert.append("</idtrustdom><idrootca>" + path.getIdrootca());
      pathInsert.append("</idrootca><idissuer>" + path.getIdissuer());
      pathInsert.append("</idissuer><idobject>" + path.getIdobject());
      pathInsert.append("</idobject><pathorder>" + path.getPathorder());
      pathInsert.append("</pathorder><creationdate>" + creationDate);
      pathInsert.append("</creationdate></row>");
    }

    return pathInsert.toString();
  }

  /**
   * Methode permettant d'enregistrer la liste des validpath dans la bdd via la cli.
   * 
   * @param conn
   *          Une conexion à la bdd.
   * @param vpList
   *          La liste des validpath à inserer dans la bdd.
   * @return true si la liste des validpath a été inséré dans la bdd.
   */
  public static boolean storeListValidPathByXsql(Connection conn,
      Vector vpList) {
    boolean result = true;

    logger.debug("Début méthode storeListValidPathByXsql: --- ");
    try {
      // Every path is also copied into this domain and idvp as version 1, on top of the row for
      // its own key.
      String idTrustdom = Environment.getInstance().getIdTrustdomSvc();
      String idVp = Environment.getInstance().getIdPvSvcVercac();

      // Creation des lignes pour créer les validpath.
      StringBuffer data = new StringBuffer("<rowset>");
      ValidPath path = null;
      Enumeration ienu = null;
      ienu = vpList.elements();
      while (ienu.hasMoreElements()) {
        path = (ValidPath) ienu.nextElement();
        data.append(createInsertValidPath(conn, path, idTrustdom, idVp));
      }
      // The rowset is sent only when at least one row was appended; an empty or fully existing
      // list makes no call and keeps the result true.
      if (!data.toString().equalsIgnoreCase("<rowset>")) {
        // Envoi de la données.
        String xsqlUrl = Environment.getInstance().getXsqlUrl();
        XSQLDBCli cli = new XSQLDBCli(xsqlUrl);
        String resXml = null;
        data.append("</rowset>");
        if (DEBUG) {
          logger.debug("data: " + data.toString());
        }
        cli.setRequest("insert_validpath.xsql");
        cli.put("data", data.toString());
        // resultat
        resXml = cli.process();
        logger.debug("resultat xml de ajout dans validpath : " + resXml);

        // The service reports failure inside its XML reply, so any occurrence of the text
        // "Exception" counts as an error; a null reply counts as success.
        if ((resXml != null) && (resXml.indexOf("Exception") >= 0)) {
          SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_VALIDPATHSTOREX_ERR,
            logger);
          result = false;
        }
      }
    } catch (Exception e) {
      SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_VALIDPATHSTOREX_ERR,
        logger, e);
      result = false;
    }
    logger.debug("Fin méthode storeListValidPathByXsql OK= " + result);
    return result;
  }

  /**
   * Vérifier l'existence d'un validpath dans la base.
   * 
   * @param conn
   *          Une connexion à la bdd.
   * @param idtrustdom
   *          L'idtrustdom du validpath à vérifier.
   * @param idvp
   *          L'idvp du validpath à vérifier.
   * @param version
   *          La version du cadre de validation à vérifier.
   * @return true si le validpath existe avec les paramétres suivants, sinon false.
   * @throws PrecalException
   *           Cas d'erreur.
   */
  public static boolean isValidPathExist(Connection conn,
      String idtrustdom, String idvp, int version) throws PrecalException {
    StringBuffer sql = null;
    PreparedStatement sqlStat = null;
    int nb = 0;
    ResultSet rs = null;
    boolean ret = false;

    try {
      // Unlike the seven-column check, this matches any row of the given idvp, version and
      // trustdom, whatever its CA, issuer, object or order.
      sql = new StringBuffer(
          "select count(idrootca) from validpath where idvp=?");
      sql.append(" and version=");
      sql.append(version);
      sql.append(" and idtrustdom=? ");

      sqlStat = conn.prepareStatement(sql.toString());
      sqlStat.setString(1, idvp);
      sqlStat.setString(2, idtrustdom);
      // Envoi de la requête sql.
      rs = sqlStat.executeQuery();
      if (rs.next()) {
        nb = rs.getInt(1);
      }
    } catch (SQLException e) {
      SVCErrorLogger.logError(PrecalErrorTypes.PRECAL_VALIDPATHEXIST_ERR,
          logger, e);
      throw new PrecalException("erreur dans isPathExist()");
    } finally {
      DBSource.close(rs);
      DBSource.close(sqlStat);
    }

    if (nb > 0) {
      ret = true;
    }

    return ret;
  }

  /**
   * Copier les paramètres d'un validpath d'une version à une autre s'il existe.
   * 
   * @param conn
   *          Une connexion à la bdd.
   * @param idtrustdom
   *          L'idtrustdom du validpath à copier.
   * @param idvp
   *          L'idvp du validpath à copier.
   * @param oldVersion
   *          La version à copier.
   * @param newVersion
   *          La version sur laquelle on vient copier.
   * @return true si la copie a réussi.
   */
  public static boolean copyValidPath(Connection conn, String idtrustdom,
      String idvp, int oldVersion, int newVersion) {
    PreparedStatement sqlStat = null;
    PreparedStatement sqlStatDel = null;
    String sql = null;
    boolean result = false;

    try {
      // Rows of the target version are deleted first, so running the copy twice does not duplicate
      // rows; this delete is kept even if the copy step that follows fails.
      sql = "delete from validpath where idvp=? and version=? and idtrustdom=?";
      sqlStatDel = conn.prepareStatement(sql);
      sqlStatDel.setString(1, idvp);
      sqlStatDel.setInt(2, newVersion);
      sqlStatDel.setString(3, idtrustdom);
      sqlStatDel.executeUpdate();

      // Construction de la requête de copie du validpath.
      sql = new StringBuilder()
        .append("Insert into validpath (")
        .append("idvp, version, idtrustdom, idrootca, idissuer, ")
        .append("idobject, pathorder, creationdate)  ")
        .append("select idvp,").append(newVersion)
        .append(",idtrustdom,idrootca,idissuer,idobject,pathorder,sysdate from validpath ")
        .append(" where idvp=?")
        .append(" and version =").append(oldVersion)
        .append(" and idtrustdom=?").toString();

      sqlStat = conn.prepareStatement(sql);
      sqlStat.setString(1, idvp);
      sqlStat.setString(2, idtrustdom);
      // Envoi de la requête sql.
      sqlStat.executeUpdate();
      result = true;
    } catch (SQLException e) {
      SVCErrorLogger.logError(
        PrecalErrorTypes.PRECAL_VALIDPATHCOPY_ERR, logger, e);
    } finally {
      DBSource.close(sqlStatDel);
      DBSource.close(sqlStat);
    }
    return result;
  }
}
