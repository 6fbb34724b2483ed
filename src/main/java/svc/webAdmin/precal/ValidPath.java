package svc.webAdmin.precal;

import java.io.Serializable;

/**
 * Représentation d'une ligne de la table validpath
 */
public class ValidPath implements Serializable
{

  /**
   * One instance is one link of a path: idobject is certified by idissuer, and the path ends at
   * idrootca. The root row has all three ids equal and pathorder 0.
   */
  private String idvp = null;
  private int version = 0;
  private String idtrustdom = null;
  private int idrootca = 0;
  private int idissuer = 0;
  private int idobject = 0;
  private int pathorder = 0;
  /**
   * DN as returned by getSubjectDN().toString(), the same form used as the key in the CA table.
   */
  private String dnobject = null;
  
  /**
   * Constructeur
   */
   public ValidPath(String idvp, int version, String idtrustdom, int idrootca, int idissuer, int idobject, int pathorder, String dnobject)
	{
		this.idvp = idvp;
		this.version = version;  
		this.idtrustdom = idtrustdom;
		this.idrootca = idrootca;
		this.idissuer = idissuer;
    this.idobject = idobject;
    this.pathorder = pathorder;
    this.dnobject = dnobject;
	}
  
  /**
   * Retourne l'id de la politique de validation du chemin
   * @return l'id de la pv
   */
  public String getIdvp()
  {
    return idvp;
  }
  
  /**
   * Retourne le numéro de version de la politique de validation du chemin
   * @return le numéro de version
   */
  public int getVersion()
  {
    return this.version;
  }
  
  /**
   * Retourne l'id du domaine de confiance du chemin
   * @return l'id du domaine de confiance
   */
  public String getIdtrustdom()
  {
    return idtrustdom;
  }
  
  /**
   * Retourne l'id de l'AC racine du chemin
   * @return l'id de l'AC racine
   */
  public int getIdrootca()
  {
    return idrootca;
  }

  /**
   * Retourne l'id de l'AC émettrice d'un certificat d'AC du chemin
   * @return l'id de l'AC émettrice
   */
  public int getIdissuer()
  {
    return idissuer;
  }
  
  /**
   * Retourne l'id du certificat du chemin
   * @return l'id du certificat
   */
  public int getIdobject()
  {
    return idobject;
  }
  
  /**
   * Retourne l'ordre du chemin
   * @return l'ordre du chemin
   */
  public int getPathorder()
  {
    return pathorder;
  }
  
  /**
   * Retourne le DN du certificat du chemin
   * @return le DN du certificat du chemin
   */
  public String getDnobject()
  {
    return dnobject;
  }

  
  /**
   * Positionne l'id de la politique de validation du chemin
   * @param idvp l'id de la politique de validation
   */
  public void setIdvp(String idvp)
  {
    this.idvp = idvp;
  }

  /**
   * Positionne l'id du domaine de confiance du chemin
   * @param idtrustdom l'id du domaine de confiance
   */
  public void setIdtrustdom(String idtrustdom)
  {
    this.idtrustdom = idtrustdom;
  }
  
  /**
   * Positionne le numéro de version de la politique de validation du chemin
   * @param version le numéro de version
   */
  public void setVersion(int version)
  {
    this.version = version;
  }
  
  /**
   * Positionne l'id de l'AC racine du chemin
   * @param idrootca l'id de l'AC racine
   */
  public void setIdrootca(int idrootca)
  {
    this.idrootca = idrootca;
  }
  
  /**
   * Positionne l'id de l'AC émettrice du certificat du chemin
   * @param idissuer l'id de l'AC émettrice
   */
  public void setIdissuer(int idissuer)
  {
    this.idissuer = idissuer;
  }
  
  /**
   * Positionne l'id du certificat du chemin
   * @param idobject l'id du certificat
   */
  public void setIdobject(int idobject)
  {
    this.idobject = idobject;
  }
  
  /**
   * Positionne l'ordre du chemin
   * @param pathorder l'ordre du chemin
   */
  public void setPathorder(int pathorder)
  {
    this.pathorder = pathorder;
  }
  
  /**
   * Positionne le DN du certificat du chemin
   * @param dnobject le DN du certificat
   */
  public void setDnobject(String dnobject)
  {
    this.dnobject = dnobject;
  }

  
  /**
   * Transforme l'objet en sa chaîne de caractères représentative
   * @return la chaîne de caractères représentant l'objet
   */
  public String toString()
  {
    // Pipe-separated one-line form, used only for logging; a null field prints as "null".
    StringBuffer sb = new StringBuffer();

    sb.append("idvp: ");
    sb.append(this.idvp);
    sb.append(" |");
    sb.append("version: ");
    sb.append(this.version);
    sb.append(" |");
    sb.append("idtrustdom: ");
    sb.append(this.idtrustdom);
    sb.append(" |");
    sb.append("idrootca: ");
    sb.append(this.idrootca);
    sb.append(" |");
    sb.append("idissuer: ");
    sb.append(this.idissuer);    
    sb.append(" |");
    sb.append("idobject: ");
    sb.append(this.idobject);
    sb.append(" |");
    sb.append("pathorder: ");
    sb.append(this.pathorder);
    sb.append(" |");
    sb.append("dnobject: ");
    sb.append(this.dnobject);
    return sb.toString();
  }

}
