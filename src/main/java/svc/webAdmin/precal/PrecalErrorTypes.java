/*
 * Defines the precalculation error catalogue as shared SVCError constants. Each constant pairs a
 * numeric code with a French message, a one-character kind and the module name "Precal". Codes
 * -801 to -814 carry kind 'T' and cover parameter building, certificate loading, database lookups
 * and validpath storage. Codes 801 to 805 carry kind 'F' and describe trust-domain or policy
 * conditions.
 */
package svc.webAdmin.precal;

import svc.common.errors.SVCError;

/**
 * Holds only static constants. Every code is distinct, so a new entry should take the next free
 * number in its sign's range.
 */
public final class PrecalErrorTypes
{
  public final static SVCError PRECAL_PKIXPARAMETERS_ERR = new SVCError(-801, "Erreur de création de PKIXParameters", 'T' , "Precal");
  public final static SVCError PRECAL_PKIXBUILDERPARAMETERS_ERR = new SVCError(-802, "Erreur de création de PKIXBuilderParameters", 'T' , "Precal");
  public final static SVCError PRECAL_LOADCERT_ERR = new SVCError(-803, "Erreur de création de certificat X509 à partir de fichier", 'T' , "Precal");
  public final static SVCError PRECAL_LISTCAROOTFROMDB_ERR = new SVCError(-804, "Erreur de recherche de la liste des AC de confiance dans la base", 'T' , "Precal");
  public final static SVCError PRECAL_LISTCAFROMDB_ERR = new SVCError(-805, "Erreur de recherche de la liste des AC non confiance dans la base", 'T', "Precal");  
  /**
   * The build (-806) and validate (-807) failures are kept apart so logs show which PKIX step
   * failed. Their functional counterparts 801 and 802 follow the same split.
   */
  public final static SVCError PRECAL_PATHBUILD_ERR = new SVCError(-806, "Erreur de construction du chemin de certification", 'T', "Precal");  
  public final static SVCError PRECAL_PATHVALIDATE_ERR = new SVCError(-807, "Erreur de validation du chemin de certification", 'T', "Precal");  
  public final static SVCError PRECAL_FINDDEFAULTVP_ERR = new SVCError(-808, "Erreur de recherche de la PV par défaut dans la base", 'T', "Precal");  
  public final static SVCError PRECAL_FINDVP_ERR = new SVCError(-809, "Erreur de recherche de la PV dans la base", 'T', "Precal");  
  public final static SVCError PRECAL_VALIDPATHEXIST_ERR = new SVCError(-810, "Erreur de recherche de chemin dans la table validpath", 'T', "Precal");  
  public final static SVCError PRECAL_VALIDPATHINSERT_ERR = new SVCError(-811, "Erreur d'insertion dans la table validpath ", 'T', "Precal");  
  public final static SVCError PRECAL_VALIDPATHSTORE_ERR = new SVCError(-812, "Erreur d'archivage des chemins dans la table validpath", 'T', "Precal");  
  /**
   * Same table and step as -812, but a separate code so the XSQL storage route can be told apart
   * in logs.
   */
  public final static SVCError PRECAL_VALIDPATHSTOREX_ERR = new SVCError(-813, "Erreur d'archivage des chemins dans la table validpath avec XSQL", 'T', "Precal");
  public final static SVCError PRECAL_VALIDPATHCOPY_ERR = new SVCError(-814, "Erreur de copie des chemins dans la table validpath", 'T', "Precal");

  public final static SVCError PRECAL_PATHBUILD_ERR_FONC = new SVCError(801, "Erreur lors du précalcul: le domaine de confiance ne contient pas toutes les AC de la chaîne, ou la limite de PathLengthConstraint a été atteinte sans trouver l'AC racine", 'F', "Precal");  
  public final static SVCError PRECAL_PATHVALIDATE_ERR_FONC = new SVCError(802, "Erreur lors du précalcul: le domaine de confiance ne contient pas l'AC racine", 'F', "Precal");  
  /**
   * Same text as the PrecalException that buildValidPath throws when no policy was found. Codes
   * 804 and 805 also match that method's messages, so change both places together.
   */
  public final static SVCError PRECAL_ABSENCEPV_ERR_FONC = new SVCError(803, "Erreur lors du précalcul: absence de politique de validation", 'F', "Precal");  
  public final static SVCError PRECAL_ABSENCEAC_ERR_FONC = new SVCError(804, "Erreur lors du précalcul: aucune AC n'est associée au domaine de confiance", 'F', "Precal");  
  public final static SVCError PRECAL_PVNONVERCAC_ERR_FONC = new SVCError(805, "Erreur lors du précalcul: la politique de validation ne concerne pas vercac", 'F', "Precal");  
  
 
  /**
   * Constructeur privé : la classe n'est pas instanciable
   */
  private PrecalErrorTypes(){}
}
